package com.obnora.gotips;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obnora.gotips.fragment.FreeFragment;
import com.obnora.gotips.fragment.PaidFragment;
import com.obnora.gotips.fragment.ResultsFragment;
import com.obnora.gotips.fragment.StoreFragment;
import com.obnora.gotips.fragment.VipFragment;
import com.obnora.gotips.preferences.AppKey;
import com.obnora.gotips.preferences.SessionPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the five screens in one container, with a bar of buttons that switches between them.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.navFree).setOnClickListener(v -> loadFragment(new FreeFragment()));
        findViewById(R.id.navPaid).setOnClickListener(v -> loadFragment(new PaidFragment()));
        findViewById(R.id.navResults).setOnClickListener(v -> loadFragment(new ResultsFragment()));
        findViewById(R.id.navVip).setOnClickListener(v -> loadFragment(new VipFragment()));
        findViewById(R.id.navStore).setOnClickListener(v -> loadFragment(new StoreFragment()));

        if (savedInstanceState == null) {
            loadFragment(new FreeFragment());
        }
        if (SessionPreferences.getInstance(this).getSigned()) {
            getAuthedUser();
        }
    }

    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Refreshes the stored user (id, credit, premium flag) from the backend. A refusal text instead
     * of the user's JSON means the session is no longer valid, so it is cleared.
     */
    public void getAuthedUser() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.tips-backend.example/AuthedUser", response -> {
            SessionPreferences preferences = SessionPreferences.getInstance(this);
            try {
                JSONObject user = new JSONObject(response);
                preferences.setUserPrefs(AppKey.userLoggedId, user.getString("id"));
                preferences.setUserPrefs(AppKey.userCredit, user.getString("credit"));
                preferences.setUserBoolean(AppKey.userPremium, user.getBoolean("premium"));
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.should_login), Toast.LENGTH_LONG).show();
                preferences.cleanPrefs();
            }
        }, error -> Toast.makeText(this, getString(R.string.server_failed), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", SessionPreferences.getInstance(MainActivity.this).getStrings(AppKey.userLoggedEmail));
                params.put("auth", SessionPreferences.getInstance(MainActivity.this).getStrings(AppKey.userLoggedAuth));
                return params;
            }
        };
        requestQueue.add(request);
    }
}
