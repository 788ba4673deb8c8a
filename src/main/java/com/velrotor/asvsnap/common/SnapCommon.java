/*
 * Copies the AliyunDemo asset tree into the SDK's cache directory, walking directories recursively
 * and streaming each file. Any I/O failure stops the walk and is only logged.
 */
package com.velrotor.asvsnap.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把应用的 "AliyunDemo" 资源复制到短视频 SDK 的缓存目录
 */
public class SnapCommon {
    private static final String TAG = "SnapCommon";
    private static final String ASSET_ROOT = "AliyunDemo";

    public static void copyAll(Context context) {
        File target = new File(StorageUtils.getCacheDirectory(context), ASSET_ROOT);
        try {
            copy(context.getAssets(), ASSET_ROOT, target);
        } catch (IOException e) {
            Log.e(TAG, "copyAll: " + e.getMessage());
        }
    }

    /** 目录递归复制，文件逐个写出 */
    private static void copy(AssetManager assets, String path, File target) throws IOException {
        // An asset path with children is a directory; a path that lists nothing is treated as a
        // file and opened.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        // Parent folders are made here too, so a file reached on its own still has a place to go.
        target.getParentFile().mkdirs();
        // Both streams close even when a read or write throws, and an existing target file is
        // overwritten.
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
