/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideosdk.recorder.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;
import com.aliyun.svideosdk.recorder.AliyunIClipManager;
import com.aliyun.svideosdk.recorder.AliyunIRecorder;

public class AliyunRecorderCreator {

    public static AliyunIRecorder getRecorderInstance(Context context) {
        return new Recorder();
    }

    /** Keeps its settings; recording is not rebuilt. */
    private static class Recorder implements AliyunIRecorder, AliyunIClipManager {
        private MediaInfo mediaInfo;
        private CameraType cameraType = CameraType.BACK;
        private int gop;
        private VideoQuality quality;
        private int maxDuration;
        private int minDuration;
        private String outputPath;
        private int rotation;
        private float zoom;
        private boolean destroyed;

        /**
         * The view is ignored, so nothing is previewed, unlike the Aliyun recorder, which draws
         * the camera preview into it.
         */
        public void setDisplayView(SurfaceView view) {}
        public void setMediaInfo(MediaInfo mediaInfo) { this.mediaInfo = mediaInfo; }
        public MediaInfo getMediaInfo() { return mediaInfo; }
        public void setCamera(CameraType cameraType) { this.cameraType = cameraType; }
        public CameraType getCameraType() { return cameraType; }
        /**
         * Exposure, beauty and focus settings are dropped here, while the Aliyun recorder applies
         * them to the camera and its face filter.
         */
        public void setExposureCompensationRatio(float ratio) {}
        public void setBeautyStatus(boolean on) {}
        public void setBeautyLevel(int level) {}
        public void setGop(int gop) { this.gop = gop; }
        public void setVideoQuality(VideoQuality quality) { this.quality = quality; }
        public AliyunIClipManager getClipManager() { return this; }
        public void setMaxDuration(int maxDuration) { this.maxDuration = maxDuration; }
        public void setMinDuration(int minDuration) { this.minDuration = minDuration; }
        public int getMaxDuration() { return maxDuration; }
        public void setFocusMode(int mode) {}

        /** Turns to the other camera and answers its id. */
        public int switchCamera() {
            cameraType = cameraType == CameraType.BACK ? CameraType.FRONT : CameraType.BACK;
            return cameraType.getType();
        }

        public void setOutputPath(String path) { this.outputPath = path; }
        public String getOutputPath() { return outputPath; }
        public void setRotation(int rotation) { this.rotation = rotation; }
        public int getRotation() { return rotation; }
        public void startRecording() {}
        public void setZoom(float zoom) { this.zoom = zoom; }
        public float getZoom() { return zoom; }
        public void stopPreview() {}
        public void destroy() { destroyed = true; }
        public boolean isDestroyed() { return destroyed; }
    }
}
