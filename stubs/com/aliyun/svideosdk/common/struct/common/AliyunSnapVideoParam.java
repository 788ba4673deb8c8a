/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideosdk.common.struct.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The crop screen's settings: each builder setter keeps its value under its own name. */
public class AliyunSnapVideoParam implements Serializable {
    private final Map<String, Object> values;

    private AliyunSnapVideoParam(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Values are read back by setter name, so get("gop") after setGop(30) gives 30 and an unset
     * name gives null; the SDK's class keeps typed fields with their own getters instead.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setResolutionMode(int v) { return put("resolutionMode", v); }
        public Builder setRatioMode(int v) { return put("ratioMode", v); }
        public Builder setNeedRecord(boolean v) { return put("needRecord", v); }
        public Builder setVideoQuality(VideoQuality v) { return put("videoQuality", v); }
        public Builder setGop(int v) { return put("gop", v); }
        public Builder setFrameRate(int v) { return put("frameRate", v); }
        public Builder setVideoBitrate(int v) { return put("videoBitrate", v); }
        public Builder setMinVideoDuration(int v) { return put("minVideoDuration", v); }
        public Builder setMaxVideoDuration(int v) { return put("maxVideoDuration", v); }
        public Builder setMinCropDuration(int v) { return put("minCropDuration", v); }
        public Builder setCropMode(VideoDisplayMode v) { return put("cropMode", v); }
        public Builder setRecordMode(int v) { return put("recordMode", v); }
        public Builder setFilterList(String[] v) { return put("filterList", v); }
        public Builder setBeautyLevel(int v) { return put("beautyLevel", v); }
        public Builder setBeautyStatus(boolean v) { return put("beautyStatus", v); }
        public Builder setCameraType(com.aliyun.svideosdk.common.struct.recorder.CameraType v) { return put("cameraType", v); }
        public Builder setFlashType(com.aliyun.svideosdk.common.struct.recorder.FlashType v) { return put("flashType", v); }
        public Builder setNeedClip(boolean v) { return put("needClip", v); }
        public Builder setMinDuration(int v) { return put("minDuration", v); }
        public Builder setMaxDuration(int v) { return put("maxDuration", v); }
        public Builder setSortMode(int v) { return put("sortMode", v); }
        public Builder setCropUseGPU(boolean v) { return put("cropUseGPU", v); }
        public Builder setVideoCodec(com.aliyun.svideosdk.common.struct.encoder.VideoCodecs v) { return put("videoCodec", v); }

        public AliyunSnapVideoParam build() {
            return new AliyunSnapVideoParam(new LinkedHashMap<>(values));
        }
    }
}
