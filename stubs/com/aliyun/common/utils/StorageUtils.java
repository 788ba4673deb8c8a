/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /** The app's external cache directory, or its internal one where there is none. */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
