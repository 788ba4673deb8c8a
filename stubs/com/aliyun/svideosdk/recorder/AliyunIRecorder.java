/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideosdk.recorder;

import android.view.SurfaceView;

import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;

public interface AliyunIRecorder {
    void setDisplayView(SurfaceView view);
    void setMediaInfo(MediaInfo mediaInfo);
    MediaInfo getMediaInfo();
    void setCamera(CameraType cameraType);
    CameraType getCameraType();
    void setExposureCompensationRatio(float ratio);
    void setBeautyStatus(boolean on);
    void setBeautyLevel(int level);
    void setGop(int gop);
    void setVideoQuality(VideoQuality quality);
    AliyunIClipManager getClipManager();
    void setFocusMode(int mode);
    int switchCamera();
    void setOutputPath(String path);
    String getOutputPath();
    void setRotation(int rotation);
    int getRotation();
    void startRecording();
    void setZoom(float zoom);
    float getZoom();
    void stopPreview();
    void destroy();
    boolean isDestroyed();
}
