/*
 * Shows paid match entries in a list and hides the odds and prediction of each priced match until
 * the user unlocks it. For each row, getView decides whether it is locked from the model's price
 * and a per-match flag in SessionPreferences. Tapping a locked row's prediction area calls
 * PostSend, which posts to the server behind a progress dialog. On an "OK" reply, PostSend stores
 * the flag for that match and calls notifyDataSetChanged, so the next getView draws the row
 * unlocked.
 */
package com.obnora.gotips.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obnora.gotips.MainActivity;
import com.obnora.gotips.R;
import com.obnora.gotips.preferences.AppKey;
import com.obnora.gotips.preferences.SessionPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaidAdapter extends ArrayAdapter<MainModel> {
    private final int Resource;
    private final LayoutInflater vi;
    private final ArrayList<MainModel> mainModels;

    public PaidAdapter(Context context, int resource, ArrayList<MainModel> koleksiyon) {
        super(context, resource, koleksiyon);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        mainModels = koleksiyon;
    }

    /**
     * Plays the same role as MainAdapter's holder, with one addition: oranLyt, the odds container
     * that is hidden while a row is locked.
     */
    static class ViewHolder {
        TextView tarih;
        TextView takimlar;
        TextView oran;
        LinearLayout oranLyt;
        TextView tahmin;
        ImageView status_img;
        TextView ligtipi;
        RelativeLayout tahminrelative;
        RelativeLayout left;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.tarih = convertView.findViewById(R.id.tarih);
            holder.takimlar = convertView.findViewById(R.id.takimlar);
            holder.oran = convertView.findViewById(R.id.oran);
            holder.oranLyt = convertView.findViewById(R.id.oranLayout);
            holder.tahmin = convertView.findViewById(R.id.tahmin);
            holder.status_img = convertView.findViewById(R.id.status_img);
            holder.ligtipi = convertView.findViewById(R.id.ligtipi);
            holder.tahminrelative = convertView.findViewById(R.id.tahminrelative);
            holder.left = convertView.findViewById(R.id.left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The price is parsed as an int, so null or non-numeric text throws NumberFormatException.
        // A price of 0 never locks the row.
        int value = Integer.parseInt(mainModels.get(position).getPrice());
        // A row is locked when it is priced and the flag stored under AppKey.userOpenedId plus the
        // match id is not "true". For example, id "42" with price "5" stays locked until that key
        // holds "true".
        if (value != 0 && !SessionPreferences.getInstance(getContext()).getStrings(AppKey.userOpenedId + mainModels.get(position).getId()).equals("true")) {
            holder.oranLyt.setVisibility(View.INVISIBLE);
            holder.tarih.setText(mainModels.get(position).gettarih());
            holder.takimlar.setText(mainModels.get(position).gettakim1() + " - " + mainModels.get(position).gettakim2());
            // The odds are blanked, and the prediction is replaced by the locked_match2 string
            // formatted with the price.
            holder.oran.setText("");
            holder.tahmin.setText(String.format(getContext().getString(R.string.locked_match2), mainModels.get(position).getPrice()));
            holder.ligtipi.setText(mainModels.get(position).getlig());

            // The listener captures this row's position and holder. Each bind either sets it here
            // or clears it in the other branch, so a recycled row never keeps another match's
            // listener.
            holder.tahminrelative.setOnClickListener(v -> PostSend(mainModels.get(position).getId(), String.valueOf(value), getContext(), position, holder));

        } else {
            // A recycled row may still carry the locked state of another match
            holder.oranLyt.setVisibility(View.VISIBLE);
            holder.tahminrelative.setOnClickListener(null);
            holder.tarih.setText(mainModels.get(position).gettarih());
            holder.takimlar.setText(mainModels.get(position).gettakim1() + " - " + mainModels.get(position).gettakim2());
            holder.oran.setText(mainModels.get(position).getoran());
            holder.tahmin.setText(mainModels.get(position).gettahmin());
            holder.ligtipi.setText(mainModels.get(position).getlig());
        }
        // Uses the same result-code mapping as MainAdapter; any unmatched code leaves the previous
        // icon.
        if (mainModels.get(position).getdurum().equals("0")) {
            holder.status_img.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.waiting, null));
        } else if (mainModels.get(position).getdurum().equalsIgnoreCase("1")) {
            holder.status_img.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.wins, null));
        } else if (mainModels.get(position).getdurum().equalsIgnoreCase("2")) {
            holder.status_img.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.lose, null));
        }
        return convertView;
    }

    /**
     * Sends the unlock request for one match. matchId is used only to build the stored flag key;
     * the request body carries the email, the auth token and the price.
     */
    private void PostSend(final String matchId, final String price, final Context context, final int position, ViewHolder holder) {
        final ProgressDialog dialogLoading = new ProgressDialog(context);

        dialogLoading.setTitle("");
        dialogLoading.setMessage(context.getString(R.string.please_wait));
        dialogLoading.show();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.tips-backend.example/OpenMatch", response -> {
            dialogLoading.dismiss();
            // Only the exact reply "OK" unlocks the match. The checks after it use contains, so
            // they also match a longer reply that includes one of the server's messages.
            if (response.equals("OK")) {

                // Fills the odds on the held row at once. notifyDataSetChanged below then rebinds
                // the visible rows through getView, which now finds the flag and takes the
                // unlocked branch.
                holder.oran.setText(mainModels.get(position).getoran());
                ((MainActivity) getContext()).getAuthedUser();
                SessionPreferences.getInstance(getContext()).setUserPrefs(AppKey.userOpenedId + matchId, "true");
                notifyDataSetChanged();


            } else if (response.contains("Erişim Reddedildi")) {
                // Both of these server messages show should_login and clear the stored session
                // through cleanPrefs.
                Toast.makeText(context, context.getString(R.string.should_login), Toast.LENGTH_LONG).show();
                SessionPreferences.getInstance(context).cleanPrefs();

            } else if (response.contains("Kullanıcı bilgisi bulunamadı")) {
                Toast.makeText(context, context.getString(R.string.should_login), Toast.LENGTH_LONG).show();
                SessionPreferences.getInstance(context).cleanPrefs();

            } else if (response.contains("Kredi yetersiz")) {
                Toast.makeText(context, context.getString(R.string.credit_not_enough), Toast.LENGTH_LONG).show();
            } else {
                // Any other reply text is shown to the user unchanged.
                Toast.makeText(context, response, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            //This code is executed if there is an error.
            Toast.makeText(context, context.getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                // The body is sent as form parameters built in getParams: the stored login email,
                // the auth token and the price string.
                MyData.put("email", SessionPreferences.getInstance(context).getStrings(AppKey.userLoggedEmail));
                MyData.put("auth", SessionPreferences.getInstance(context).getStrings(AppKey.userLoggedAuth));
                MyData.put("price", price);
                return MyData;
            }
        };
        // Sets an initial timeout of 999999999 ms with the default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(999999999, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);

    }
}
