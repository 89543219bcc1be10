/*
 * Shows the premium list of match rows when the stored premium flag is set, and a locked screen
 * otherwise. For premium users, onCreateView binds a MainAdapter to a list, fetches at once and
 * fetches again on each swipe. getMatches sends a GET with session headers on a Volley queue it
 * creates when needed, and parses the "data" array into MainModel rows. For other users the view
 * only holds a tap target that loads StoreFragment through MainActivity. onDestroyView tears the
 * queue down when one exists.
 */
package com.obnora.gotips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obnora.gotips.MainActivity;
import com.obnora.gotips.R;
import com.obnora.gotips.adapters.MainAdapter;
import com.obnora.gotips.adapters.MainModel;
import com.obnora.gotips.preferences.AppKey;
import com.obnora.gotips.preferences.SessionPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipFragment extends Fragment {

    /**
     * Created only in the premium branch; it stays null with the locked layout, where getMatches
     * is never called.
     */
    ArrayList<MainModel> kategori_listesi;
    ListView listview;
    MainAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue queue;

    public VipFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The flag is read once per view creation, so a change only shows the next time the view
        // is built.
        if (SessionPreferences.getInstance(requireContext()).getBooleans(AppKey.userPremium)){
            view = inflater.inflate(R.layout.fragment_free, container, false);

            kategori_listesi = new ArrayList<>();
            listview = view.findViewById(R.id.liste);
            swipeRefreshLayout = view.findViewById(R.id.swipeLayout);

            adapter = new MainAdapter(getContext(), R.layout.item_row_new, kategori_listesi);
            listview.setAdapter(adapter);

            getMatches();

            swipeRefreshLayout.setOnRefreshListener(this::getMatches);
        }
        else {
            view = inflater.inflate(R.layout.fragment_vip, container, false);

            // Requires the host to be MainActivity; each tap builds a new StoreFragment and swaps
            // it in.
            view.findViewById(R.id.vipLayout).setOnClickListener(v -> {
                final StoreFragment fragment = new StoreFragment();
                ((MainActivity)requireActivity()).loadFragment(fragment);
            });

        }
        return view;
    }

    private void getMatches() {
        // Clearing first keeps a refresh from stacking new rows on top of the previous result.
        if (kategori_listesi.size() != 0){
            kategori_listesi.clear();
            adapter.notifyDataSetChanged();
        }

        swipeRefreshLayout.setRefreshing(true);
        if (queue == null){
            queue = Volley.newRequestQueue(requireContext());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.service-host.example/VipM", null, response -> {
            try {
                JSONArray mArray = response.getJSONArray("data");

                for (int i = 0; i < mArray.length(); i++){
                    JSONObject mObject = mArray.getJSONObject(i);

                    MainModel mainModel = new MainModel();

                    // Same key choice as ResultsFragment: "tr" reads the plain keys, and any other
                    // language reads the keys with the "En" suffix.
                    if (Locale.getDefault().getLanguage().equals("tr")){
                        mainModel.setlig(mObject.getString("leagueName"));
                        mainModel.settakim1(mObject.getString("teamOne"));
                        mainModel.settakim2(mObject.getString("teamTwo"));
                        mainModel.settahmin(mObject.getString("info"));
                    }
                    else {
                        mainModel.setlig(mObject.getString("leagueNameEn"));
                        mainModel.settakim1(mObject.getString("teamOneEn"));
                        mainModel.settakim2(mObject.getString("teamTwoEn"));
                        mainModel.settahmin(mObject.getString("infoEn"));
                    }
                    mainModel.settarih(mObject.getString("date"));
                    mainModel.setdurum(mObject.getString("result"));
                    mainModel.setoran(mObject.getString("ratio"));

                    kategori_listesi.add(mainModel);

                }
                adapter.notifyDataSetChanged();
            }
            catch (JSONException e){
                // A parse error here only shows a toast; the activity keeps running, and the line
                // after the catch still stops the spinner.
                Toast.makeText(requireContext(), requireContext().getString(R.string.macyk), Toast.LENGTH_LONG).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        }, error -> {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(requireContext(), requireContext().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
        })
        {
            @NonNull
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("uuId", SessionPreferences.getInstance(requireContext()).getStrings(AppKey.userLoggedId));
                headers.put("authCode", SessionPreferences.getInstance(requireContext()).getStrings(AppKey.userLoggedAuth));
                return headers;
            }
        };
        // A 0 ms initial timeout with the default retry count and multiplier; because each retry
        // adds 0 × multiplier, every attempt also gets 0 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check is needed because the locked branch never fetches, so the queue may never
        // have been created.
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
            queue = null;
        }
    }
}
