/*
 * Hosts a full-size SurfaceView as the preview for an Aliyun short-video recorder and sets that
 * recorder's defaults: 540x960, hardware H264, HD quality, beauty on, 2 to 30 seconds.
 * initRecordConfig can replace the resolution, codec, quality, GOP and duration limits from JSON.
 * startRecording then picks an output file and a rotation from the device orientation and the
 * current camera type before recording. Touches with two or more fingers drive a pinch zoom kept
 * between 0 and 1. Detaching from the window stops and destroys the recorder, after which
 * getRecorder returns null.
 */
package com.velrotor.asvsnap.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;
import com.aliyun.svideosdk.recorder.AliyunIRecorder;
import com.aliyun.svideosdk.recorder.impl.AliyunRecorderCreator;
import com.velrotor.asvsnap.common.ASVConverter;
import com.velrotor.asvsnap.common.OrientationDetector;
import com.velrotor.asvsnap.util.JsonUtil;

/**
 * 阿里短视频录制界面
 */
public class AliSVideoRecorderView extends FrameLayout implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * AliyunIRecorder对象
     */
    private AliyunIRecorder mRecorder = null;

    /**
     * surface view 用于显示相机效果
     */
    private SurfaceView mSurfaceView = null;

    /**
     * 方向检测
     */
    private OrientationDetector mOrientationDetector = null;

    /**
     * 当前使用的相机类型 前置、后置
     */
    private CameraType mCameraType  = CameraType.BACK;

    /**
     * 缩放控制
     */
    private ScaleGestureDetector scaleGestureDetector = null;

    /**
     * 缩放比例
     */
    private float mScaleFactor;

    /**
     * 上一次比例，作为中间变量计算当前比例
     */
    private float mLastScaleFactor;

    public AliSVideoRecorderView(Context context) {
        this(context, null);
    }

    public AliSVideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliSVideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mOrientationDetector = new OrientationDetector(context);
        mOrientationDetector.enable();
        scaleGestureDetector = new ScaleGestureDetector(context,this);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mSurfaceView);
        mSurfaceView.setOnTouchListener(this);
        //初始化录制SDK
        mRecorder = AliyunRecorderCreator.getRecorderInstance(context);
        // 设置显示view，当调用startPreview及GetFrame时需要。
        mRecorder.setDisplayView(mSurfaceView);

        // Mode 2 picks a short side of 540 and ratio 2 is 16:9, so width 540 and height 540*16/9 =
        // 960, a portrait frame.
        int[] resolution = getResolution(2, 2);

        MediaInfo mMediaInfo = new MediaInfo();
        mMediaInfo.setVideoWidth(resolution[0]);
        mMediaInfo.setVideoHeight(resolution[1]);
        mMediaInfo.setVideoCodec(VideoCodecs.H264_HARDWARE);
        mMediaInfo.setCrf(25);
        mRecorder.setMediaInfo(mMediaInfo);

        //设置相机类型，后置
        mRecorder.setCamera(mCameraType);

        //相机参数
        mRecorder.setExposureCompensationRatio(0.5f);

        //美颜
        mRecorder.setBeautyStatus(true);
        mRecorder.setBeautyLevel(80);

        mRecorder.setGop(250);
        mRecorder.setVideoQuality(VideoQuality.HD);
        // 设置视频的最大与最小录制时长
        mRecorder.getClipManager().setMaxDuration(30 * 1000);
        mRecorder.getClipManager().setMinDuration(2000);

        //自动对焦
        mRecorder.setFocusMode(0);

    }

    /**
     * 对外提供阿里视频录制SDK
     * @return
     */
    public AliyunIRecorder getRecorder()
    {
        return mRecorder;
    }

    /**
     * 初始化视频录制参数
     * @param params
     */
    public void  initRecordConfig(JSONObject params)
    {
        // With null params nothing changes and the constructor defaults stay in effect.
        if (params!=null)
        {
            // The fallback resolution and ratio modes, 2 and 2, match the constructor, so omitting
            // them still gives 540x960.
            int resolutionMode = JsonUtil.getIntValue(params,"resolutionMode",2);
            int ratioMode = JsonUtil.getIntValue(params,"ratioMode",2);
            int videoCodec = JsonUtil.getIntValue(params,"videoCodec",0);

            int[] resolution = getResolution(resolutionMode, ratioMode);

            MediaInfo mMediaInfo = new MediaInfo();
            mMediaInfo.setVideoWidth(resolution[0]);
            mMediaInfo.setVideoHeight(resolution[1]);
            mMediaInfo.setVideoCodec(VideoCodecs.getInstanceByValue(videoCodec));
            // The CRF stays 25 whatever the params contain.
            mMediaInfo.setCrf(25);
            mRecorder.setMediaInfo(mMediaInfo);

            //视频质量
            int videoQuality = JsonUtil.getIntValue(params,"videoQuality",1);
            mRecorder.setVideoQuality(ASVConverter.convertToVideoQuality(videoQuality));

            //GOP 关键帧间隔
            int gop = JsonUtil.getIntValue(params,"gop",250);

            mRecorder.setGop(gop);

            //整个视频的最大录制时长与最小时长 单位为：ms
            int maxDuration = JsonUtil.getIntValue(params,"maxDuration",30 * 1000);
            int minDuration = JsonUtil.getIntValue(params,"minDuration",2000);
            mRecorder.getClipManager().setMaxDuration(maxDuration);
            mRecorder.getClipManager().setMinDuration(minDuration);
        }
    }

    /**
     * 切换相机 前置 后置
     * @return
     */
    public int switchCamera()
    {
        // The local type is toggled so that getPictureRotation later reads the front or back
        // camera's info; the SDK's result code is returned unchanged.
        mCameraType = mCameraType == CameraType.BACK?CameraType.FRONT:CameraType.BACK;
        return mRecorder.switchCamera();
    }

    /**
     * 开始录制
     */
    public void startRecording()
    {
        //设置录制输出文件。
        String outputPath = Constants.SDCardConstants.getDir(this.getContext()) + System.currentTimeMillis() + ".mp4";
        // The file is named by the current time in milliseconds, placed in the directory returned
        // by Constants.SDCardConstants.getDir.
        mRecorder.setOutputPath(outputPath);
        // Rotation is fixed when recording starts, from the orientation at that moment.
        mRecorder.setRotation(this.getPictureRotation(mCameraType));
        //开始录制命令。
        mRecorder.startRecording();
    }

    /***
     * 获取图片编码的角度，与屏幕角度和相机信息相关
     *
     * @param cameraType
     * @return
     */
    public int getPictureRotation(CameraType cameraType) {
        int orientation = mOrientationDetector.getOrientation();
        // Orientations from 45 up to 135 give 180, from 135 up to 225 give 270 and from 225 up to
        // 315 give 0; anything else, such as 10 or 330, keeps 90.
        int rotation = 90;

        if (orientation >= 45 && orientation < 135) {
            rotation = 180;
        }
        if (orientation >= 135 && orientation < 225) {
            rotation = 270;
        }
        if (orientation >= 225 && orientation < 315) {
            rotation = 0;
        }
        // The camera type's value is used as the camera id; the facing check is done only when
        // that id exists on the device.
        if (Camera.getNumberOfCameras() > cameraType.getType()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraType.getType(), info);

            // 前置相机需要反向转换角度
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && rotation != 0) {
                // Front-camera rotations are mirrored: 90 becomes 270, 270 becomes 90, 180 stays
                // 180, and 0 is left as is.
                rotation = 360 - rotation;
            }
        }
        Log.d("MyOrientationDetector", "generated rotation ..." + rotation);
        return rotation;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Preview is stopped before destroy, and the field is nulled so a second detach skips this
        // block; the orientation detector is disabled only in this branch.
        if (mRecorder != null) {
            mRecorder.stopPreview();
            mRecorder.destroy();
            mRecorder = null;
            mOrientationDetector.disable();
        }
        if(mSurfaceView!=null)
        {
            this.removeView(mSurfaceView);
            mSurfaceView = null;
        }
    }


    /**
     * 获取录制分辨率以及分辨率比例
     * @param resolutionMode 分辨率
     * @param mRatioMode 比例
     * @return
     */
    private int[] getResolution(int resolutionMode, int mRatioMode) {

        int[] resolution = new int[2];

        // Modes 0 to 3 give a short side of 360, 480, 540 or 720; any other mode leaves 0, so the
        // result is 0x0.
        int resolutionMin = 0;
        switch (resolutionMode) {
            case 0:
                resolutionMin = 360;
                break;
            case 1:
                resolutionMin = 480;
                break;
            case 2:
                resolutionMin = 540;
                break;
            case 3:
                resolutionMin = 720;
                break;
        }

        // Width is always the short side and height the long one, which gives portrait frames.
        int resolutionMax;
        switch (mRatioMode) {
            case 0:
                //4:3
                resolution[0] = resolutionMin;
                // Integer division truncates, so 360*4/3 = 480 and 540*4/3 = 720; for 16:9,
                // 480*16/9 gives 853.
                resolutionMax = resolutionMin * 4 / 3;
                resolution[1] = resolutionMax;
                break;
            case 1:
                //1:1
                resolution[0] = resolutionMin;
                resolutionMax = resolutionMin;
                resolution[1] = resolutionMax;
                break;
            case 2:
                //16:9
                resolution[0] = resolutionMin;
                resolutionMax = resolutionMin * 16 / 9;
                resolution[1] = resolutionMax;
                break;
            // An unknown ratio mode falls back to square, the same as mode 1.
            default:
                resolution[0] = resolutionMin;
                resolution[1] = resolutionMin;
                break;
        }

        return resolution;

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(view.equals(this.mSurfaceView))
        {
           // Only multi-finger events reach the scale detector; single-finger touches are consumed
           // and do nothing.
           if(motionEvent.getPointerCount() >= 2)
           {
               this.scaleGestureDetector.onTouchEvent(motionEvent);
           }
           else if(motionEvent.getPointerCount()==1)
           {
               //单指点击

           }
        }
        // Returning true consumes every touch on the view.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Because onScale returns false, the detector keeps measuring against the span at gesture
        // start, so getScaleFactor is cumulative and subtracting the last value gives the step:
        // from 1.0 to 1.05 adds 0.05, then 1.02 subtracts 0.03.
        float scaleFactor = scaleGestureDetector.getScaleFactor() - mLastScaleFactor;
        mScaleFactor += scaleFactor; // 这里不能给mScaleFactor直接赋值成detector.getScaleFactor()，记录到估计值才能变化
        mLastScaleFactor = scaleGestureDetector.getScaleFactor();

        // The zoom stays within 0 to 1 and persists across gestures, starting from 0.
        if(mScaleFactor < 0)
        {
            mScaleFactor = 0;
        }
        if(mScaleFactor > 1 )
        {
            mScaleFactor = 1;
        }
        mRecorder.setZoom(mScaleFactor);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Sets the baseline for this gesture so the first onScale step is measured from it.
        mLastScaleFactor = scaleGestureDetector.getScaleFactor();
        return true;
    }

    /**
     * Nothing resets here, so the next pinch continues from the current zoom.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }
}
