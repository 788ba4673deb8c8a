/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideosdk.common.struct.common;

public enum VideoDisplayMode {
    SCALE, FILL;

    public static VideoDisplayMode valueOf(int mode) {
        return mode == 1 ? FILL : SCALE;
    }
}
