/*
 * Shows a pull-to-refresh list of match rows fetched as JSON. onCreateView binds a MainAdapter to
 * a list the fragment owns and starts the first fetch, and each swipe calls getMatches again.
 * getMatches empties that list and sends one GET with session headers on a Volley queue it creates
 * the first time. On success it turns each entry of the "data" array into a MainModel, appends it
 * and notifies the adapter. The queue lasts as long as the view: onDestroyView cancels pending
 * requests, stops the queue and drops it, so the next view builds a new one.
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

public class ResultsFragment extends Fragment {

    ArrayList<MainModel> mainModelArrayList;
    ListView listview;
    MainAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created by the first fetch and reused by every refresh; set back to null in onDestroyView.
     */
    private RequestQueue requestQueue;

    public ResultsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free, container, false);

        mainModelArrayList = new ArrayList<>();
        listview = view.findViewById(R.id.liste);
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);

        // The adapter gets the same list instance that getMatches clears and refills, so new rows
        // show once notifyDataSetChanged runs.
        adapter = new MainAdapter(getContext(), R.layout.item_row_new, mainModelArrayList);
        listview.setAdapter(adapter);

        // The first load runs as soon as the view is built; the listener below only handles later
        // pulls.
        getMatches();

        swipeRefreshLayout.setOnRefreshListener(this::getMatches);
        return view;
    }

    /**
     * Clears the list, then fetches and refills it from the "data" array. Both callbacks call
     * requireContext(); onDestroyView cancels the request, so they run only while it is attached.
     */
    private void getMatches() {
        // Old rows are removed before the request so a refresh never appends to the previous
        // result; the adapter is notified only when something was removed.
        if (mainModelArrayList.size() != 0){
            mainModelArrayList.clear();
            adapter.notifyDataSetChanged();
        }

        // The spinner is switched on by hand because the first load is not started by a swipe;
        // each callback switches it off again.
        swipeRefreshLayout.setRefreshing(true);
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(requireContext());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.service-host.example/ResultsM", null, response -> {
            try {
                JSONArray mArray = response.getJSONArray("data");

                for (int i = 0; i < mArray.length(); i++){
                    JSONObject mObject = mArray.getJSONObject(i);

                    MainModel mainModel = new MainModel();

                    // The language picks the key set: "tr" reads leagueName, teamOne, teamTwo and
                    // info, and any other language, for example "de", reads the same keys with an
                    // "En" suffix; date, result and ratio are read for every language.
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

                    mainModelArrayList.add(mainModel);

                }
                adapter.notifyDataSetChanged();
            }
            catch (JSONException e){
                // getString throws when a key is missing, and getJSONArray throws when "data" is
                // absent; the user then gets an error toast and the whole host activity is
                // finished, not just this fragment.
                System.out.println(e.getMessage());
                Toast.makeText(requireContext(), requireContext().getString(R.string.error_activity), Toast.LENGTH_LONG).show();
                requireActivity().finish();
            }
            swipeRefreshLayout.setRefreshing(false);
        }, error -> {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(requireContext(), requireContext().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
        })
        {
            // Volley asks for the headers when it sends the request, so the stored id and auth
            // code are read at send time, not when getMatches ran.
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
        // The initial timeout is 0 ms with Volley's default retry count and multiplier. Each retry
        // adds the timeout times the multiplier to the timeout, so 0 + 0 × multiplier keeps every
        // attempt at 0 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The filter returns true for every request, so all pending requests are dropped. stop()
        // ends the queue's dispatchers, and clearing the field makes the next getMatches build a
        // new queue.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        requestQueue = null;
    }
}
