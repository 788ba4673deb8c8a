/*
 * Checks runtime permissions and requests only the ones not yet granted.
 */
package com.zalrorex.paylibrary.phono;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** 全部已授权返回 true；否则申请缺少的权限并返回 false。 */
    public static boolean checkPermissionFirst(Activity activity, int requestCode, String[] permissions) {
        // Permissions already granted are skipped, so the request lists only the missing ones.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The grant result arrives later in the activity's onRequestPermissionsResult with this
        // requestCode. An empty permissions array returns true with no request.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
