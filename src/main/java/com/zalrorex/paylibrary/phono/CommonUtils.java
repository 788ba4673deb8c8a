package com.zalrorex.paylibrary.phono;

public class CommonUtils {
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    /**
     * True means too fast: within time ms of the last click that returned false. Rejected clicks
     * don't move the window.
     */
    public static boolean isFastClick(long time) {
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        if (currentTime - lastClickTime < time) {
            isAllowClick = true;
        } else {
            isAllowClick = false;
            lastClickTime = currentTime;
        }
        return isAllowClick;

    }
}
