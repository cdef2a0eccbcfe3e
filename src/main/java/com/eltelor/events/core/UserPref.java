/*
 * Keeps the signed-in username and password in a private SharedPreferences file and loads them
 * back into static fields. setUserSessionData writes both keys, getUserSessionData copies them
 * into userName and password, and clearUserSession removes them. The static fields stay unset
 * until getUserSessionData runs.
 */
package com.eltelor.events.core;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPref {
    private static final String NAME = "USER_PREF";
    public static final String PREF_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    private static final String EVENT = "event";
    private static final String SUBEVENT = "subevent";

    public static String accessToken;
    public static String userName;
    public static String password;
    public static String event;
    public static String subEvent;

    public static SharedPreferences sharedPrefs(Context context) {
        return context.getSharedPreferences(UserPref.NAME, Context.MODE_PRIVATE);
    }

    public static void setUserSessionData(Context context, String username, String password){
        SharedPreferences.Editor editor = sharedPrefs(context).edit();
        editor.putString(UserPref.USERNAME, username);
        editor.putString(UserPref.PASSWORD, password);
        editor.apply();
    }

    public static void getUserSessionData(Context context) {
        final SharedPreferences prefs = sharedPrefs(context);
        // Missing keys read back as empty strings, so after clearUserSession the fields are empty
        // rather than null.
        userName = prefs.getString(USERNAME, "");
        password = prefs.getString(PASSWORD, "");
    }

    public static void clearUserSession(Context context) {
        final SharedPreferences prefs = sharedPrefs(context);
        prefs.edit().remove(USERNAME).apply();
        prefs.edit().remove(PASSWORD).apply();
    }
}
