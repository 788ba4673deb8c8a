/*
 * Returns fixed paths in the app's internal files directory for the front and back photos, so a
 * later save of a side replaces the earlier one.
 */
package com.zalrorex.cameralibrary;

import android.content.Context;

import java.io.File;

/**
 * 身份证正反面照片在应用自有存储中的文件。
 */
public class FileUtil {

    public static File getSaveFileFront(Context context) {
        return new File(context.getFilesDir(), "pic_front.jpg");
    }

    public static File getSaveFileBack(Context context) {
        return new File(context.getFilesDir(), "pic_back.jpg");
    }
}
