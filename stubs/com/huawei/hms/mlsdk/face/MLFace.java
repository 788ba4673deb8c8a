/*
 * Stand-in for Huawei ML Kit's face analyzer (not served by any registry): it hands the frame's
 * bitmap on to android.media.FaceDetector and reports the faces found.
 */
package com.huawei.hms.mlsdk.face;

import android.graphics.PointF;

/** One face: the middle of its eyes and their distance. */
public class MLFace {
    private final PointF eyesMidPoint;
    private final float eyesDistance;

    public MLFace(PointF eyesMidPoint, float eyesDistance) {
        this.eyesMidPoint = eyesMidPoint;
        this.eyesDistance = eyesDistance;
    }

    public PointF getEyesMidPoint() {
        return eyesMidPoint;
    }

    public float getEyesDistance() {
        return eyesDistance;
    }
}
