/*
 * Reads and writes strings and booleans, and removes keys, in the app's default SharedPreferences,
 * which are looked up from the app context on each call.
 */
package com.renvevex.zhyl.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvevex.zhyl.App;

public class PreferenceHelper {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously before returning, so a read straight after the call sees the
        // new value.
        getPreferences().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
