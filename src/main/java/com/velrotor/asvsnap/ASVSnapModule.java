/*
 * Exposes a JS-callable crop entry point that starts the crop screen for a result and reports the
 * outcome through a stored callback. startCrop takes one of two routes: with a filePath it crops
 * that file through Intent extras, filling absent options with fixed fallbacks; without one it
 * builds a snap parameter set from only the keys supplied. onActivityResult matches REQUEST_CROP
 * and sends either a success object or a cancel event to the callback saved by the latest
 * startCrop call. checkPermissions goes through the shared PermissionUtil, whose answer arrives
 * via onRequestPermissionsResult.
 */
package com.velrotor.asvsnap;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.snap.crop.AliyunVideoCropActivity;
import com.aliyun.svideosdk.common.struct.common.AliyunSnapVideoParam;
import com.aliyun.svideosdk.common.struct.common.VideoDisplayMode;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.velrotor.asvsnap.common.ASVConverter;
import com.velrotor.asvsnap.util.CallbackUtil;
import com.velrotor.asvsnap.util.JsonUtil;
import com.velrotor.asvsnap.util.PermissionUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

// 视频裁剪uni自定义插件
public class ASVSnapModule extends UniModule {

    /**
     * One request code for both launch paths, so onActivityResult can pick the crop result out
     * from other activity results.
     */
    private static final int REQUEST_CROP = 28;
    /**
     * Set by every startCrop that reaches an Activity, so a second call before the first returns
     * replaces it and only the newer caller hears the result.
     */
    private UniJSCallback mCropCallback = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results are then passed on to PermissionUtil, which delivers them to the listener
        // registered in checkPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 申请权限结果处理
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @UniJSMethod()
    public void setEventCallback(UniJSCallback callback) {

    }

    @UniJSMethod()
    public void checkPermissions(UniJSCallback jsCallback) {

        // If the instance context is not an Activity, no permission request is made and the
        // callback is never called.
        if (mWXSDKInstance.getContext() instanceof Activity) {

            Activity activity = (Activity) mWXSDKInstance.getContext();

            try {
                // 检测权限
                PermissionUtil.getInstance().requestPermissions(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onCompleted(boolean isGranted, String msg) {
                        // Code 0 means granted and -1 refused; msg is whatever PermissionUtil
                        // supplies.
                        CallbackUtil.onCallback(isGranted ? 0 : -1, msg, jsCallback);
                    }
                });
            } catch (Exception e) {
                // Any exception while requesting is reported as code 0 with an empty message, the
                // same code used for granted.
                CallbackUtil.onCallback(0, "", jsCallback);
            }
        }
    }

    @UniJSMethod()
    public void startCrop(JSONObject options, UniJSCallback callback) {
        // A null options object returns with no callback and leaves mCropCallback unchanged.
        if (options == null) {
            return;
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {

            Activity activity = (Activity) mWXSDKInstance.getContext();
            mCropCallback = callback;
            // A filePath selects cropping that given file; without it the builder route below is
            // taken.
            if (options.containsKey("filePath")) {

                Intent intent = new Intent(activity, AliyunVideoCropActivity.class);
                intent.putExtra("video_path", options.getString("filePath")); // 视频或图片的路径
                // Plain fastjson getIntValue, so a missing duration is sent as 0, while the other
                // numbers use the third argument of JsonUtil.getIntValue as fallback, e.g. gop 250
                // and frameRate 30.
                intent.putExtra("video_duration", options.getIntValue("duration")); // 视频时长
                intent.putExtra("video_ratio", JsonUtil.getIntValue(options, "ratio", 2)); // 裁剪的比例
                // Here cropMode is read with fallback 1 and turned into the enum, whereas the
                // builder route leaves crop mode untouched when the key is absent.
                intent.putExtra("crop_mode", VideoDisplayMode.valueOf(JsonUtil.getIntValue(options,"cropMode", 1))); // 裁剪的类型
                intent.putExtra("video_quality", ASVConverter.convertToVideoQuality(JsonUtil.getIntValue(options,
                        "videoQuality", 1))); // 视频的质量
                intent.putExtra("video_gop", JsonUtil.getIntValue(options, "gop",
                        250)); // 视频的关键帧间隔
                intent.putExtra("video_framerate", JsonUtil.getIntValue(options, "frameRate",
                        30));// 视频的录制帧率
                intent.putExtra("video_RESOLUTION", JsonUtil.getIntValue(options, "resolutionMode",
                        3)); // 视频分辨率
                intent.putExtra("action", JsonUtil.getIntValue(options, "cropAction",
                        0)); // 上图是选取视频，还是选取率图
                intent.putExtra("video_codec", VideoCodecs.getInstanceByValue(JsonUtil.getIntValue(options, "videoCodec",
                        0))); // 获取编码模式
                activity.startActivityForResult(intent, REQUEST_CROP);


            } else {

                // Only keys present in options are set on the builder, so absent ones keep the
                // builder's own values, except needClip and sortMode, which are set to false and 0
                // when missing.
                AliyunSnapVideoParam.Builder builder = new AliyunSnapVideoParam.Builder();
                if (options.containsKey("resolutionMode")) {
                    builder.setResolutionMode(options.getIntValue("resolutionMode"));
                }
                if (options.containsKey("ratioMode")) {
                    builder.setRatioMode(options.getIntValue("ratioMode"));
                }
                if (options.containsKey("needRecord")) {
                    builder.setNeedRecord(options.getBooleanValue("needRecord"));
                }
                if (options.containsKey("videoQuality")) {
                    builder.setVideoQuality(ASVConverter.convertToVideoQuality(options.getIntValue("videoQuality")));
                }
                if (options.containsKey("gop")) {
                    builder.setGop(options.getIntValue("gop"));
                }
                if (options.containsKey("frameRate")) {
                    builder.setFrameRate(options.getIntValue("frameRate"));
                }
                if (options.containsKey("videoBitrate")) {
                    builder.setVideoBitrate(options.getIntValue("videoBitrate"));
                }
                if (options.containsKey("minVideoDuration")) {
                    builder.setMinVideoDuration(options.getIntValue("minVideoDuration"));
                }
                if (options.containsKey("maxVideoDuration")) {
                    builder.setMaxVideoDuration(options.getIntValue("maxVideoDuration"));
                }
                if (options.containsKey("minCropDuration")) {
                    builder.setMinCropDuration(options.getIntValue("minCropDuration"));
                }
                if (options.containsKey("cropMode")) {
                    builder.setCropMode(VideoDisplayMode.valueOf(options.getIntValue("cropMode")));
                }
                if (options.containsKey("recordMode")) {
                    builder.setRecordMode(options.getIntValue("recordMode"));
                }

                // 滤镜列表设置
                if (options.containsKey("filterList")) {
                    // A present but null or empty filterList sets nothing; only an absent key
                    // falls back to ASVSnapAppProxy.effectDirs, which is null until its asset copy
                    // has finished and found filter entries.
                    JSONArray filterList = options.getJSONArray("filterList");
                    if (filterList != null && filterList.size() > 0) {
                        builder.setFilterList(filterList.toArray(new String[]{}));
                    }
                } else {
                    builder.setFilterList(ASVSnapAppProxy.effectDirs);
                }
                if (options.containsKey("beautyLevel")) {
                    builder.setBeautyLevel(options.getIntValue("beautyLevel"));
                }
                if (options.containsKey("beautyStatus")) {
                    builder.setBeautyStatus(options.getBooleanValue("beautyStatus"));
                }
                if (options.containsKey("cameraType")) {
                    builder.setCameraType(ASVConverter.convertCameraType(options.getIntValue("cameraType")));
                }
                if (options.containsKey("flashType")) {
                    builder.setFlashType(ASVConverter.convertFlashType(options.getString("flashType")));
                }
                if (options.containsKey("needClip")) {
                    builder.setNeedClip(options.getBooleanValue("needClip"));
                } else {
                    builder.setNeedClip(false);
                }
                if (options.containsKey("minDuration")) {
                    builder.setMinDuration(options.getIntValue("minDuration"));
                }
                if (options.containsKey("maxDuration")) {
                    builder.setMaxDuration(options.getIntValue("maxDuration"));
                }

                if (options.containsKey("sortMode")) {
                    builder.setSortMode(options.getIntValue("sortMode"));
                } else {
                    builder.setSortMode(0);
                }
                if (options.containsKey("cropUseGPU")) {
                    builder.setCropUseGPU(options.getBooleanValue("cropUseGPU"));
                }
                if (options.containsKey("videoCodecs")) {
                    // This route reads the key videoCodecs, while the filePath route reads
                    // videoCodec.
                    builder.setVideoCodec(VideoCodecs.getInstanceByValue(options.getIntValue("videoCodecs")));
                }
                // Both routes launch with REQUEST_CROP, so their results are handled alike in
                // onActivityResult.
                AliyunVideoCropActivity.startCropForResult(activity, REQUEST_CROP, builder.build());
            }
        }
    }

    @UniJSMethod()
    public void startRecord(JSONObject options) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            // Other result codes, or RESULT_OK with no data, send nothing to the callback.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("crop_path");

                // Missing duration or start_time extras are reported as 0.
                long duration = data.getLongExtra("duration", 0);
                long startTime = data.getLongExtra("start_time", 0);
                JSONObject callbackOptions = new JSONObject();
                callbackOptions.put("cropPath", path);
                callbackOptions.put("duration", duration);
                callbackOptions.put("startTime", startTime);
                // Success goes out as an onCropSuccess event carrying cropPath, duration and
                // startTime to the callback saved by the latest startCrop.
                CallbackUtil.onCallback("onCropSuccess", callbackOptions, mCropCallback);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                CallbackUtil.onCallback("onCropCancel", "", mCropCallback);
            }
        }
    }


}
