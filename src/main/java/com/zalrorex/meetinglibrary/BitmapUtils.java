/*
 * Rotates, scales and optionally mirrors bitmaps, and encodes a bitmap as JPEG bytes. The
 * transform methods share one static Matrix that each resets before building its rotation and
 * scale, so the matrix carries nothing from one call to the next. They differ in what happens to
 * the source: the scaling methods leave it alone, while the rotate-only variants recycle it
 * whenever a new bitmap was produced. bitmap2Byte always recycles its input.
 */
package com.zalrorex.meetinglibrary;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Created by the first transform call and reset by each later one.
     */
    static Matrix matrix = null;

    /**
     * 旋转并缩放Bitmap（不回收原图）
     *
     * @param bitmap  原位图
     * @param rotate  旋转角度
     * @param scale   缩放比例
     * @param isFront 是否水平镜像
     * @return
     */
    public static Bitmap rotateAndScaleBitmap(Bitmap bitmap, float rotate, float scale, boolean isFront) {
        if (bitmap == null) {
            return null;
        }
        Bitmap ret = null;
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        // Rotation comes first and scaling second, so with isFront the x axis is negated after
        // rotating and the rotated picture is mirrored left to right.
        matrix.postRotate(rotate);
        if (isFront) {
            matrix.postScale(-scale, scale); // 镜像水平翻转
        } else {
            matrix.postScale(scale, scale);
        }

        // The result's size follows the transformed bounds, e.g. 640x480 rotated 90 degrees at
        // scale 0.5 gives 240x320; filter false samples without smoothing.
        ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return ret;
    }

    /**
     * 缩放Bitmap（不回收原图）
     *
     * @param bitmap 原位图
     * @param i      缩放比例
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float i) {
        if (bitmap == null) {
            return null;
        }
        Bitmap ret = null;
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        matrix.postScale(i, i);
        ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return ret;
    }

    /**
     * 旋转Bitmap
     *
     * @param bitmap 需要旋转的位图
     * @param rotate 旋转角度
     * @return
     */
    public static Bitmap rotateAndScaleBitmap(Bitmap bitmap, float rotate, boolean isFront) {
        if (bitmap == null) {
            return null;
        }
        Bitmap ret = null;
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        matrix.postRotate(rotate);
        if (isFront) {
            matrix.postScale(-1, 1); // 镜像水平翻转
        } else {
            matrix.postScale(1, 1);
        }

        ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // With an identity matrix, e.g. rotate 0 and isFront false, createBitmap may hand back the
        // source itself, and recycling it would break the returned bitmap.
        if (ret.equals(bitmap)) {
            return ret;
        }
        // From here the caller's source reference can no longer be drawn or read.
        bitmap.recycle();
        return ret;
    }

    /**
     * 旋转Bitmap
     *
     * @param bitmap 需要旋转的位图
     * @param rotate 旋转角度
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate, boolean isFront) {
        if (bitmap == null) {
            return null;
        }
        Bitmap ret = null;
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        matrix.postRotate(rotate);
        if (isFront) {
            matrix.postScale(-1, 1); // 镜像水平翻转
        } else {
            matrix.postScale(1, 1);
        }

        ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (ret.equals(bitmap)) {
            return ret;
        }
        bitmap.recycle();
        return ret;
    }

    public static byte[] bitmap2Byte(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // bmp must be non-null; quality 100 is the highest JPEG setting, and any alpha channel is
        // lost.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The input is recycled after encoding, so callers must not use bmp afterwards.
        bmp.recycle();
        return baos.toByteArray();
    }
}
