/*
 * Keeps at most one blocking progress dialog per activity, tracked in a weak map.
 */
package com.zalrorex.meetinglibrary;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * 每个页面最多一个进度对话框。
 */
public class UITool {
    /**
     * Weak keys let a discarded activity drop out of the map without a hide call.
     */
    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void showProcessDialog(Activity activity, String text) {
        // Hiding first drops any earlier dialog, even when the activity is finishing and no new
        // dialog is shown.
        hideProcessDialog(activity);
        if (activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    public static void hideProcessDialog(Activity activity) {
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
