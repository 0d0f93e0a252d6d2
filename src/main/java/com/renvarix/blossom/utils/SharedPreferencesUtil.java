/*
 * Every getter and setter opens the same private file named "blossom" through the application
 * context, so a value written from one screen is read by any other, and passing an activity does
 * not tie the preferences to it.
 */
package com.renvarix.blossom.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in one SharedPreferences file.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "blossom";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes the file in the background, so a get right
        // after sees the new value before it is saved.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        String value = prefs(context).getString(key, defValue);
        // Putting a null string removes the key, so a later read falls back to defValue; this
        // check returns defValue whenever the stored lookup yields null.
        return value == null ? defValue : value;
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A key stored under another type makes getInt throw ClassCastException rather than return
     * defValue; the same holds for the other getters.
     */
    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
