/*
 * Debounces taps with one static timestamp shared by all callers: a call counts as too fast if it
 * comes within the window after the last accepted call.
 */
package com.zalrorex.paylibrary.phono;

public class CommonUtils {
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    public static boolean isFastClick(long time) {
        long currentTime = System.currentTimeMillis();
        boolean tooFast;
        // The timestamp moves only on accepted calls; the first call always passes because
        // lastClickTime starts at 0.
        if (currentTime - lastClickTime < time) {
            tooFast = true;
        } else {
            tooFast = false;
            lastClickTime = currentTime;
        }
        return tooFast;

    }
}
