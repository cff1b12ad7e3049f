/*
 * Reads and writes boolean flags in the app's default SharedPreferences, which every Context of
 * the app shares, so any screen sees the same values.
 */
package com.zaldalin.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean flags kept in the app's default preferences.
 */
public class PrefUtil {

    public static boolean getValue(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setValue(Context context, String key, boolean value) {
        // apply() saves to disk in the background, but a getValue call right after it already sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
