package com.obnora.gotips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.obnora.gotips.AppTestBase;
import com.obnora.gotips.MainActivity;
import com.obnora.gotips.R;
import com.obnora.gotips.preferences.AppKey;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StoreTest extends AppTestBase {

    static StoreFragment openStore(MainActivity activity) throws Exception {
        show(activity, R.id.navStore);
        return (StoreFragment) shown(activity);
    }

    /** The billing stand-in answers unpaid; only here is a purchase reported, as billing would. */
    static void reportPurchase(StoreFragment store, String sku) throws Exception {
        Field listener = BillingConnector.class.getDeclaredField("billingEventListener");
        listener.setAccessible(true);
        List<PurchaseInfo> purchases = List.of(new PurchaseInfo(sku, "token-1", "order-1"));
        ((BillingEventListener) listener.get(store.billingConnector)).onProductsPurchased(purchases);
    }

    static AlertDialog awaitAlert(String message) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachTermOfEachCardSubscribesARegisteredId() throws Exception {
        MainActivity activity = launch();
        StoreFragment store = openStore(activity);
        List<BillingResponse> answers = new ArrayList<>();
        store.billingConnector.setBillingEventListener(new BillingEventListener() {
            public void onProductsFetched(@NonNull List<SkuInfo> skuInfoList) { }
            public void onPurchasedProductsFetched(@NonNull List<PurchaseInfo> purchases) { }
            public void onProductsPurchased(@NonNull List<PurchaseInfo> purchases) { }
            public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchase) { }
            public void onPurchaseConsumed(@NonNull PurchaseInfo purchase) { }
            public void onBillingError(@NonNull BillingConnector connector, @NonNull BillingResponse response) {
                answers.add(response);
            }
        });
        int[] cards = {R.id.iyms, R.id.altust, R.id.plus100, R.id.specialviop, R.id.special100, R.id.vipall};
        String[] names = {"iyms", "altust", "plus100", "specialviop", "special100", "vipall"};
        int[] terms = {R.id.vipTime1, R.id.vipTime2, R.id.vipTime3, R.id.vipTime4};
        String[] termNames = {"month1", "month3", "month6", "year1"};
        for (int card = 0; card < cards.length; card++) {
            for (int term = 0; term < terms.length; term++) {
                activity.findViewById(cards[card]).performClick();
                Dialog picker = ShadowDialog.getLatestDialog();
                picker.findViewById(terms[term]).performClick();
                assertFalse(picker.isShowing());
                BillingResponse answer = answers.get(answers.size() - 1);
                assertEquals("com.obnora.gotips_" + names[card] + "_" + termNames[term], answer.getProductId());
                assertEquals(BillingResponse.ErrorType.BILLING_UNAVAILABLE, answer.getErrorType());
            }
        }
        activity.findViewById(R.id.iyms).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vipClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(24, answers.size());
    }

    @Test
    public void premiumUserGetsNoPicker() throws Exception {
        session().setUserBoolean(AppKey.userPremium, true);
        MainActivity activity = launch();
        openStore(activity);
        activity.findViewById(R.id.vipall).performClick();
        assertEquals("You already have a VIP subscription", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reportedPurchaseMakesTheUserPremiumThenOpensFreeTips() throws Exception {
        signIn("ayse@example.com", "ayse-code", "11");
        MainActivity activity = launch();
        reportPurchase(openStore(activity), "com.obnora.gotips_vipall_month1");
        AlertDialog alert = awaitAlert("Subscription com.obnora.gotips_vipall_month1 saved, order order-1");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(FreeFragment.class, shown(activity).getClass());

        activity.getAuthedUser();
        await(() -> session().getBooleans(AppKey.userPremium));
    }

    @Test
    public void purchaseWithoutBackendShowsServerFailedAndStaysInTheStore() throws Exception {
        MainActivity activity = launch();
        StoreFragment store = openStore(activity);
        stopBackend();
        reportPurchase(store, "com.obnora.gotips_iyms_month1");
        AlertDialog alert = awaitAlert("Could not reach the server");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertSame(store, shown(activity));
    }
}
