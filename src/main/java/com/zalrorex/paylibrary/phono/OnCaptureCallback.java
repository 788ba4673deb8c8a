/*
 * Single-method listener for a capture result; filepath is null on failure.
 */
package com.zalrorex.paylibrary.phono;

/**
 * 拍照结果：成功时带照片路径。
 */
public interface OnCaptureCallback {
    void onCapture(boolean success, String filepath);
}
