/*
 * Reports whether the device declares the camera-flash feature through the package manager.
 */
package com.zalrorex.paylibrary.phono;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtils {

    /** 设备是否有闪光灯 */
    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
