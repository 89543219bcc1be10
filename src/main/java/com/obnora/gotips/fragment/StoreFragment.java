/*
 * Shows the subscription store and passes completed subscription purchases on to the server.
 * onCreateView registers 24 subscription IDs with a BillingConnector and attaches a listener that
 * acts only on newly purchased products. It also wires six card buttons to subscripeTimes and one
 * button that opens CreditActivity. subscripeTimes offers four terms in a dialog and starts the
 * chosen subscription through the connector. Each purchase the connector reports goes to
 * postPurchase, which shows a progress dialog, POSTs the purchase with the stored email and auth
 * code, and then shows either the server's status or a failure message; confirming a status
 * message replaces this fragment with FreeFragment through MainActivity.
 */
package com.obnora.gotips.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obnora.gotips.CreditActivity;
import com.obnora.gotips.MainActivity;
import com.obnora.gotips.R;
import com.obnora.gotips.preferences.AppKey;
import com.obnora.gotips.preferences.SessionPreferences;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment {

    /**
     * Created and connected in onCreateView; subscripeTimes starts purchases on this same
     * instance, so card clicks depend on onCreateView having run first.
     */
    BillingConnector billingConnector;
    /**
     * Holds the dialog from the latest setProgressDialog call; unsetProgressDialog dismisses
     * whatever this field points to when it runs.
     */
    private ProgressDialog progressDialog;

    public StoreFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        // Each ID is package name + "_" + card string + "_" + term. For example, package
        // com.obnora.gotips, card string "c" and term month3 give
        // "com.obnora.gotips_c_month3". Six cards times four terms gives 24 IDs.
        // subscripeTimes builds IDs of the same shape.
        List<String> subscriptions = new ArrayList<>();
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_iyms) + "_month1");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_iyms) + "_month3");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_iyms) + "_month6");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_iyms) + "_year1");

        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100) + "_month1");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100) + "_month3");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100) + "_month6");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100) + "_year1");

        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100special) + "_month1");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100special) + "_month3");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100special) + "_month6");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_100special) + "_year1");

        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_altust) + "_month1");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_altust) + "_month3");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_altust) + "_month6");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_altust) + "_year1");

        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_special) + "_month1");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_special) + "_month3");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_special) + "_month6");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_special) + "_year1");

        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_all) + "_month1");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_all) + "_month3");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_all) + "_month6");
        subscriptions.add(requireActivity().getPackageName() + "_" + getString(R.string.subscription_all) + "_year1");

        // Only subscription IDs are registered, and the consumable and non-consumable lists are
        // passed as null. The license key is read from a string resource. connect() comes last in
        // the chain, so every setting is applied before the connection starts.
        billingConnector = new BillingConnector(requireActivity(), getString(R.string.app_license_key))
                .setConsumableIds(null)
                .setNonConsumableIds(null)
                .setSubscriptionIds(subscriptions)
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();

        // The listener is attached after connect(). Of its six callbacks only onProductsPurchased
        // acts; the other five ignore what they receive, including billing errors.
        billingConnector.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onProductsFetched(@NonNull List<SkuInfo> skuInfoList) {
            }

            @Override
            public void onPurchasedProductsFetched(@NonNull List<PurchaseInfo> purchases) {
            }

            @Override
            public void onProductsPurchased(@NonNull List<PurchaseInfo> purchases) {
                // Each reported purchase gets its own server call with its SKU, token and order
                // ID; a list of two purchases therefore runs postPurchase twice and sends two
                // separate requests.
                for (PurchaseInfo purchase : purchases) {
                    postPurchase(purchase.getSku(), purchase.getPurchaseToken(), purchase.getOrderId());
                }
            }

            @Override
            public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchase) {
            }

            @Override
            public void onPurchaseConsumed(@NonNull PurchaseInfo purchase) {
            }

            @Override
            public void onBillingError(@NonNull BillingConnector billingConnector, @NonNull BillingResponse response) {
            }
        });

        // This button opens CreditActivity directly and does not show the term dialog.
        view.findViewById(R.id.elmas).setOnClickListener(v -> startActivity(new Intent(requireActivity(), CreditActivity.class)));
        // Each card button passes a fixed name that subscripeTimes places between the package name
        // and the term suffix.
        view.findViewById(R.id.iyms).setOnClickListener(v -> subscripeTimes("iyms"));

        view.findViewById(R.id.altust).setOnClickListener(v -> subscripeTimes("altust"));
        view.findViewById(R.id.plus100).setOnClickListener(v -> subscripeTimes("plus100"));

        view.findViewById(R.id.specialviop).setOnClickListener(v -> subscripeTimes("specialviop"));
        view.findViewById(R.id.special100).setOnClickListener(v -> subscripeTimes("special100"));

        view.findViewById(R.id.vipall).setOnClickListener(v -> subscripeTimes("vipall"));

        return view;
    }

    /**
     * Sends one purchase as a flat JSON object with the keys email, authCode, sku, token and
     * order. The first two values come from SessionPreferences, the rest from the purchase. A new
     * Volley queue is created on every call, and this request is its only entry. The progress
     * dialog is shown before sending and dismissed first in either callback. A dialog that cannot
     * be cancelled follows, so the user has to press its button.
     */
    public void postPurchase(String sku, String token, String orderId){
        setProgressDialog();
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
        Map<String, String> postData = new HashMap<>();
        postData.put("email", SessionPreferences.getInstance(requireContext()).getStrings(AppKey.userLoggedEmail));
        postData.put("authCode", SessionPreferences.getInstance(requireContext()).getStrings(AppKey.userLoggedAuth));
        postData.put("sku", sku);
        postData.put("token", token);
        postData.put("order", orderId);

        JSONObject postObject = new JSONObject(postData);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.service-host.example/SaveSubscription", postObject, response -> {
            unsetProgressDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(getString(R.string.app_name));
            try {
                // The message is the server's "status" string exactly as sent; if that key is
                // missing, the exception is printed and the dialog shows only the title and the
                // button.
                builder.setMessage(response.getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.okis), (dialog, which) -> {
                dialog.dismiss();
                // The cast requires the host activity to be MainActivity. Pressing the button is
                // the only way from a successful save to FreeFragment.
                FreeFragment freeFragment = new FreeFragment();
                ((MainActivity)requireActivity()).loadFragment(freeFragment);
            });
            AlertDialog alert = builder.create();
            alert.show();
        }, error -> {
            // The failure path dismisses the progress dialog in the same way, but its button only
            // closes the dialog, so the user stays on the store.
            unsetProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.server_failed));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.okis), (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog alert = builder.create();
            alert.show();
        });
        // The request starts as soon as it is added. No retry policy is set here, so Volley's
        // default applies, unlike the zero-timeout policy the list fetches use.
        requestQueue.add(request);
    }

    /**
     * Premium users only get a toast. Everyone else gets a dialog with four term buttons and a
     * close button. Each term button dismisses the dialog first and then starts the subscription
     * whose ID is the package name, "_", cardName, "_" and the term. For example, cardName
     * "altust" with the second button gives the package name followed by "_altust_month3".
     */
    private void subscripeTimes(String cardName){
        // The premium flag is read again on every click, not cached.
        if (SessionPreferences.getInstance(requireActivity()).getBooleans(AppKey.userPremium)){
            Toast.makeText(requireActivity(), requireActivity().getString(R.string.vip_exist), Toast.LENGTH_LONG).show();
        }
        else {
            final Dialog alert = new Dialog(requireContext());
            alert.setContentView(R.layout.dialog_sub_times);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The dialog window's current attributes are copied so that only width and height
            // change; requireNonNull throws if the dialog has no window.
            params.copyFrom(Objects.requireNonNull(alert.getWindow()).getAttributes());
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // The buttons vipTime1 to vipTime4 map, in that order, to month1, month3, month6 and
            // year1.
            alert.findViewById(R.id.vipTime1).setOnClickListener(v -> {
                alert.dismiss();
                billingConnector.subscribe(requireActivity(), requireActivity().getPackageName() + "_" + cardName + "_month1");
            });

            alert.findViewById(R.id.vipTime2).setOnClickListener(v -> {
                alert.dismiss();
                billingConnector.subscribe(requireActivity(), requireActivity().getPackageName() + "_" + cardName + "_month3");
            });

            alert.findViewById(R.id.vipTime3).setOnClickListener(v -> {
                alert.dismiss();
                billingConnector.subscribe(requireActivity(), requireActivity().getPackageName() + "_" + cardName + "_month6");
            });

            alert.findViewById(R.id.vipTime4).setOnClickListener(v -> {
                alert.dismiss();
                billingConnector.subscribe(requireActivity(), requireActivity().getPackageName() + "_" + cardName + "_year1");
            });

            alert.findViewById(R.id.vipClose).setOnClickListener(v -> alert.dismiss());
            alert.show();
            // The size is applied after show(), to the window the dialog is now displaying, so the
            // dialog wraps its content in both directions.
            alert.getWindow().setAttributes(params);
        }
    }

    /**
     * Each call creates and shows a new dialog with an empty title and the please-wait text, and
     * stores it for unsetProgressDialog.
     */
    public void setProgressDialog() {
        this.progressDialog = new ProgressDialog(requireActivity());
        this.progressDialog.setTitle("");
        this.progressDialog.setMessage(getString(R.string.please_wait));
        this.progressDialog.show();
    }
    /**
     * Dismisses the stored dialog. If none was ever created, the generic error toast is shown
     * instead. The field is not cleared afterwards.
     */
    public void unsetProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        else {
            Toast.makeText(requireContext(), getString(R.string.error_activity), Toast.LENGTH_SHORT).show();
        }
    }
}
