/*
 * Maps the plain numbers and strings that script passes into the short-video SDK's enums, falling
 * back to a default on anything unknown.
 */
package com.velrotor.asvsnap.common;

import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;

/**
 * 把 js 传入的值转换为短视频 SDK 的类型
 */
public class ASVConverter {

    /** 0 SSD, 1 HD, 2 SD, 3 LD, 4 PD, 5 EPD；其它值为 HD */
    public static VideoQuality convertToVideoQuality(int quality) {
        VideoQuality[] values = VideoQuality.values();
        // Indexes the enum in declaration order; -1, or any value from values.length up, yields
        // HD.
        return quality >= 0 && quality < values.length ? values[quality] : VideoQuality.HD;
    }

    /** 1 为前置，其它为后置 */
    public static CameraType convertCameraType(int type) {
        // Only the FRONT type's own number matches; any other number gives BACK.
        return type == CameraType.FRONT.getType() ? CameraType.FRONT : CameraType.BACK;
    }

    /** "on"、"auto"、"torch"，其它为关闭 */
    public static FlashType convertFlashType(String type) {
        // Comparing from the literal lets a null type fall through to OFF.
        if ("on".equals(type)) {
            return FlashType.ON;
        } else if ("auto".equals(type)) {
            return FlashType.AUTO;
        } else if ("torch".equals(type)) {
            return FlashType.TORCH;
        }
        return FlashType.OFF;
    }
}
