/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideosdk.common.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE, H264_SOFT_OPENH264, H264_SOFT_FFMPEG;

    /** By ordinal; an unknown value gives the hardware encoder. */
    public static VideoCodecs getInstanceByValue(int value) {
        return value > 0 && value < values().length ? values()[value] : H264_HARDWARE;
    }
}
