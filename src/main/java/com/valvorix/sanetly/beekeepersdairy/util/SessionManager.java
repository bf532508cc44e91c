package com.valvorix.sanetly.beekeepersdairy.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvorix.sanetly.beekeepersdairy.activity.LoginActivity;

import java.util.HashMap;

/**
 * Keeps the signed-in user's name and email in SharedPreferences. The email is the "userid"
 * that every screen sends to the server.
 */
public class SessionManager {
    private static final String PREF_NAME = "BeeKeepersDairyPref";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";

    private final SharedPreferences pref;
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String email) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        return user;
    }

    /**
     * Clears the session and opens the sign-in screen as a new task, so Back cannot return to
     * the screens of the signed-out user.
     */
    public void logoutUser() {
        pref.edit().clear().commit();
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
