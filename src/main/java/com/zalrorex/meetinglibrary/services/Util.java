/*
 * Checks, for three manufacturer names, whether the app may show screens from the background and
 * over the lock screen. If not, it shows a dialog that opens the app's details settings. It also
 * offers battery-optimization helpers. Permission reads either call AppOpsManager.checkOpNoThrow
 * through reflection or query a manufacturer permission content provider, and each read treats a
 * failure as not granted.
 */
package com.zalrorex.meetinglibrary.services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

@SuppressLint("Range")
public class Util {
    private static final String TAG = "Util";

    /**
     * The manufacturer is lowercased before matching; any other name does nothing. The context
     * must be able to host an AlertDialog.
     */
    public static void check(Context context) {
        String brand = Build.MANUFACTURER;
        Log.i(TAG, "check: brand= " + brand);
        switch (brand.toLowerCase()) {
            case "vivo":
                int bgStartPermission = getvivoBgStartActivityPermissionStatus(context);
                int lockPermission = getVivoLockStatus(context);
                Log.i(TAG, "getvivoBgStartActivityPermissionStatus: " + bgStartPermission);
                Log.i(TAG, "getVivoLockStatus: " + lockPermission);
                // Both provider values must be 0 to skip the dialog; any other value, including
                // the fallback 1, prompts the user.
                if (bgStartPermission != 0 || lockPermission != 0) {
                    new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("请打开锁屏显示以及后台弹出界面权限")
                            .setPositiveButton("设置", (dialog, which) -> {
                                // A package-scheme Uri with this app's name opens its own details
                                // page; NEW_TASK lets the start succeed from a context outside an
                                // activity.
                                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            })
                            .setNegativeButton("取消", (dialog, which) -> {
                            }).create().show();
                }
                break;
            case "xiaomi":
                boolean backPopPermission = isAllowedBackPopPermission(context);
                boolean showLockPermission = canShowLockView(context);
                Log.i(TAG, "isAllowedBackPopPermission: " + backPopPermission);
                Log.i(TAG, "canShowLockView: " + showLockPermission);
                // The dialog is shown unless both checks return true, and each check returns false
                // when the reflective call fails.
                if (!(showLockPermission && backPopPermission)) {
                    new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("请打开锁屏显示以及后台弹出界面权限")
                            .setPositiveButton("设置", (dialog, which) -> {
                                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            })
                            .setNegativeButton("取消", (dialog, which) -> {
                            }).create().show();
                }
                break;
            case "oppo":
                // Overlay permission exists only from API 23, so below that level the dialog is
                // never shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean canDrawOverlays = Settings.canDrawOverlays(context);
                    Log.i(TAG, "check: " + canDrawOverlays);
                    if (!canDrawOverlays) {
                        new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("请打开锁屏显示以及后台弹出界面权限")
                                .setPositiveButton("设置", (dialog, which) -> {
                                    final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    context.startActivity(intent);
                                })
                                .setNegativeButton("取消", (dialog, which) -> {
                                }).create().show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when the PowerManager service is unavailable.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        Log.i(TAG, "isIgnoringBatteryOptimizations: isIgnoring = " + isIgnoring);
        return isIgnoring;
    }

    // 忽略电池优化
    public static void requestIgnoreBatteryOptimizations(Context context) {
        // Any exception from starting the settings screen, such as no handler for the action, is
        // printed and ignored.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否允许后台弹出
    public static boolean isAllowedBackPopPermission(Context context) {
        // Reflection reaches the int-op overload of checkOpNoThrow; only MODE_ALLOWED counts as
        // granted, and any reflective failure returns false.
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int op = 10021;
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Integer result = (Integer) method.invoke(ops, op, Process.myUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e(TAG, "not support");
            return false;
        }
    }

    //是否允许锁屏显示
    public static boolean canShowLockView(Context context) {
        // Below API 19 the method returns false without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                int op = 10020;
                Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
                Integer result = (Integer) method.invoke(ops, op, Process.myUid(), context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //vivo后台启动activity权限
    public static int getvivoBgStartActivityPermissionStatus(Context context) {
        String pkgName = context.getPackageName();
        String authorityUrl = "content://com.vivo.permissionmanager.provider.permission/start_bg_activity";
        Uri uri = Uri.parse(authorityUrl);
        String selection = "pkgname = ?";
        String[] args = new String[]{pkgName};
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null);
            if (cursor == null) {
                return 1;
            } else if (cursor.moveToFirst()) {
                int currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                cursor.close();
                return currentState;
            } else {
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 1;
    }

    //vivo 锁屏显示权限
    public static int getVivoLockStatus(Context context) {
        String pkgName = context.getPackageName();
        String authorityUrl = "content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action";
        Uri uri = Uri.parse(authorityUrl);
        String selection = "pkgname = ?";
        String[] args = new String[]{pkgName};
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null);
            if (cursor == null) {
                return 1;
            } else if (cursor.moveToFirst()) {
                int currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                cursor.close();
                return currentState;
            } else {
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 1;
    }
}
