/*
 * Exposes an AliSVideoRecorderView to uni pages as a component and forwards each script call to
 * that host view.
 */
package com.velrotor.asvsnap.recorder;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * 短视频录制组件，宿主视图为 AliSVideoRecorderView
 */
public class AliSVideoRecorderComponent extends UniComponent<AliSVideoRecorderView> {

    public AliSVideoRecorderComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected AliSVideoRecorderView initComponentHostView(Context context) {
        // The framework calls this to make the host view that getHostView() later returns.
        return new AliSVideoRecorderView(context);
    }

    @UniJSMethod
    public void initRecordConfig(JSONObject params) {
        getHostView().initRecordConfig(params);
    }

    /**
     * uiThread = false lets the method return its int to script directly, instead of running later
     * on the UI thread.
     */
    @UniJSMethod(uiThread = false)
    public int switchCamera() {
        return getHostView().switchCamera();
    }

    @UniJSMethod
    public void startRecording() {
        getHostView().startRecording();
    }
}
