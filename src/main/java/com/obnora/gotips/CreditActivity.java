package com.obnora.gotips;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obnora.gotips.preferences.AppKey;
import com.obnora.gotips.preferences.SessionPreferences;

/**
 * Shows the user's credit as MainActivity.getAuthedUser last stored it.
 */
public class CreditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        String credit = SessionPreferences.getInstance(this).getStrings(AppKey.userCredit);
        ((TextView) findViewById(R.id.creditText)).setText(getString(R.string.your_credit, credit));
    }
}
