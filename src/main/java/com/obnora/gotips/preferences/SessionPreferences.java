/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance, so callers can
 * store and read string and boolean values by key, plus a signed-in flag under a fixed key. Writes
 * use apply(), which updates memory at once and saves to disk in the background.
 */
package com.obnora.gotips.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionPreferences {
    private static SessionPreferences sessionPreferences;
    private SharedPreferences.Editor spEditor;
    private SharedPreferences preferences;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is used
     * only on that first call and ignored afterwards.
     */
    public static synchronized SessionPreferences getInstance(Context context) {
        if (sessionPreferences == null) {
            sessionPreferences = new SessionPreferences(context);
        }
        return sessionPreferences;
    }

    public void setContext(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private SessionPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setUserPrefs(String key, String value) {
        spEditor = preferences.edit();
        spEditor.putString(key, value);
        spEditor.apply();
    }

    public void setUserBoolean(String key, boolean value) {
        spEditor = preferences.edit();
        spEditor.putBoolean(key, value);
        spEditor.apply();
    }

    public void setSigned(boolean value) {
        spEditor = preferences.edit();
        spEditor.putBoolean(AppKey.isSigned, value);
        spEditor.apply();
    }

    public void cleanPrefs() {
        // Removes every key, including the signed flag, so getSigned() then returns false.
        preferences.edit().clear().apply();
    }

    public String getStrings(String name){
        // A missing key yields an empty string rather than null.
        return preferences.getString(name, "");
    }

    public boolean getBooleans(String name){
        return preferences.getBoolean(name, false); // Default is false.
    }

    public boolean getSigned(){
        return preferences.getBoolean(AppKey.isSigned, false);
    }
}
