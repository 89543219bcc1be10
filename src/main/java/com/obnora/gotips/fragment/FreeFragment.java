/*
 * Loads the free match list from the server and shows it through a MainAdapter in a
 * pull-to-refresh ListView. onCreateView builds the list, adapter and view, then fetches once, and
 * each swipe calls getMatches again. getMatches empties the shared list and sends a GET with the
 * stored user id and auth code as headers. On success it fills the list with one MainModel per
 * entry of the "data" array, choosing Turkish or English fields from the device locale. The Volley
 * queue is created lazily and torn down in onDestroyView.
 */
package com.obnora.gotips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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

public class FreeFragment extends Fragment {

    ListView listview;
    /**
     * This is the same list object the adapter reads. Every change to it here is followed by
     * notifyDataSetChanged so the ListView stays in step.
     */
    ArrayList<MainModel> kategori_listesi;
    MainAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_free, container, false);
        kategori_listesi = new ArrayList<>();
        listview = v.findViewById(R.id.liste);
        swipeRefreshLayout = v.findViewById(R.id.swipeLayout);
        adapter = new MainAdapter(getContext(), R.layout.item_row_new, kategori_listesi);
        listview.setAdapter(adapter);

        getMatches();
        swipeRefreshLayout.setOnRefreshListener(this::getMatches);
        return v;
    }

    // Verileri sunucumuzdan almak icin kullandigimiz method
    private void getMatches() {
        // Old rows are cleared before the request, so a refresh never shows stale entries next to
        // new ones. When the list is already empty, the notify is skipped.
        if (kategori_listesi.size() != 0) {
            kategori_listesi.clear();
            adapter.notifyDataSetChanged();
        }

        swipeRefreshLayout.setRefreshing(true);
        // The queue is created only when absent. onDestroyView sets it to null, so a recreated
        // view gets a new queue.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(requireContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.tips-backend.example/FreeM", null, response -> {
            try {
                JSONArray dataArray = response.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObject = dataArray.getJSONObject(i);
                    MainModel model = new MainModel();

                    // If the locale language is "tr", the code reads leagueName, teamOne, teamTwo
                    // and info. Any other language reads the same keys with an En suffix.
                    if (Locale.getDefault().getLanguage().equals("tr")) {
                        model.setlig(jsonObject.getString("leagueName"));
                        model.settakim1(jsonObject.getString("teamOne"));
                        model.settakim2(jsonObject.getString("teamTwo"));
                        model.settahmin(jsonObject.getString("info"));
                    } else {
                        model.setlig(jsonObject.getString("leagueNameEn"));
                        model.settakim1(jsonObject.getString("teamOneEn"));
                        model.settakim2(jsonObject.getString("teamTwoEn"));
                        model.settahmin(jsonObject.getString("infoEn"));
                    }

                    // Date, result code and ratio use one key for both languages. getString throws
                    // JSONException for a missing key, which ends the loop; entries added before
                    // that point stay in the list.
                    model.settarih(jsonObject.getString("date"));
                    model.setdurum(jsonObject.getString("result"));
                    model.setoran(jsonObject.getString("ratio"));

                    kategori_listesi.add(model);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                System.out.println(e.getMessage());
                Toast.makeText(requireContext(), requireContext().getString(R.string.error_activity), Toast.LENGTH_LONG).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        }, error -> {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(requireContext(), requireContext().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("uuId", SessionPreferences.getInstance(requireContext()).getStrings(AppKey.userLoggedId));
                headers.put("authCode", SessionPreferences.getInstance(requireContext()).getStrings(AppKey.userLoggedAuth));
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every pending request is cancelled so that no callback touches this destroyed view's
        // list or refresh layout.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        requestQueue = null;
    }
}
