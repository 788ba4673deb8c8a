/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideo.base;

import android.content.Context;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;

public class Constants {
    public static class SDCardConstants {
        /** The folder that recordings go to, with a trailing separator. */
        public static String getDir(Context context) {
            File dir = new File(StorageUtils.getCacheDirectory(context), "record");
            dir.mkdirs();
            return dir.getAbsolutePath() + File.separator;
        }
    }
}
