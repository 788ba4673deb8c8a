/*
 * Keeps the last known device angle from orientation events; it only updates once the listener has
 * been enabled.
 */
package com.velrotor.asvsnap.common;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 记录设备最近一次的方向（角度）
 */
public class OrientationDetector extends OrientationEventListener {
    /**
     * Stays 0 until a known reading arrives.
     */
    private int orientation = 0;

    public OrientationDetector(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // 平放时无法判断方向，保留上一次的值
        if (orientation != ORIENTATION_UNKNOWN) {
            this.orientation = orientation;
        }
    }

    public int getOrientation() {
        return orientation;
    }
}
