/*
 * Stand-in for the Qualerex video SDK's log helper (not served by any registry): writes to android.util.Log.
 */
package com.qualerex.tool;

import android.util.Log;

public class CRLog {
    private static final String TAG = "CRLog";

    public static void i(String text) {
        Log.i(TAG, text);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void d(String text) {
        Log.d(TAG, text);
    }
}
