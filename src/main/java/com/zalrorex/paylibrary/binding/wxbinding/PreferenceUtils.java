/*
 * Saves and reads string, boolean and int values in the app-private shared-preferences file named
 * "config". Every method opens that same file, so keys written by any caller share one namespace.
 * Writes use commit, which saves synchronously on the calling thread, and its success result is
 * ignored.
 */
package com.zalrorex.paylibrary.binding.wxbinding;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static void putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        settings.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, so a stored "" and an absent key look the same
        // to callers.
        return getString(context, key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        settings.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        settings.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Reading a key that was stored with putString or putBoolean throws ClassCastException
        // rather than returning the default.
        return settings.getInt(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as -1, so callers cannot tell an absent key from a stored -1.
        return getInt(context, key, -1);
    }

}
