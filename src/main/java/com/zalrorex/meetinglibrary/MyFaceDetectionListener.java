/*
 * Callback that receives the list of detected face rectangles.
 */
package com.zalrorex.meetinglibrary;

import android.graphics.Rect;

import java.util.List;

/**
 * 人脸检测结果，框为视图坐标。
 */
public interface MyFaceDetectionListener {
    void onFaceDetectionByBitmap(List<Rect> faces);
}
