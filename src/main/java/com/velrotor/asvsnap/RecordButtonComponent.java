/*
 * Wraps the RecordButton view as a uni component: the annotated setters map component props onto
 * the view, and the listener callbacks turn button activity into onButtonEvent events for the
 * page. Each event is posted to the view's message queue and carries a msg field of onStart or
 * onStop.
 */
package com.velrotor.asvsnap;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import com.velrotor.asvsnap.entity.CallBackEntity;
import com.velrotor.asvsnap.view.RecordButton;
import com.velrotor.asvsnap.view.RecordButtonListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class RecordButtonComponent extends UniComponent<RecordButton> implements RecordButtonListener {

    private final static String TAG = "RecordButtonComponent";
    @UniComponentProp(name = "maxTime")
    public void setTime(int time){
        // Each prop setter writes straight to the host view, so it relies on initComponentHostView
        // having created it.
        getHostView().setProgressTime(time);
    }


    @UniComponentProp(name = "progressWidth")
    public void setProgressWidth(int width){
        getHostView().setProgressWidth(width);
    }

    @UniComponentProp(name = "progressColor")
    public void setProgressColor(String color){
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse.
        getHostView().setProgressColor(Color.parseColor(color));
    }

    @UniComponentProp(name = "buttonRadius")
    public void setButtonRadius(float radius){
        getHostView().setButtonRadius(radius);
    }

    @UniComponentProp(name = "behindButtonRadius")
    public void setBehindButtonRadius(float radius){
        getHostView().setBehindButtonRadius(radius);
    }
    @Override
    protected RecordButton initComponentHostView(Context context) {
        RecordButton recordButton = new RecordButton(context);
        recordButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registering this component as listener is what links the view's start, finish and cancel
        // callbacks to the events fired below.
        recordButton.setOnRecordListener(this);

        return recordButton;
    }

    /**
     * Both constructors only pass their arguments to UniComponent; the host view is made later by
     * initComponentHostView.
     */
    public RecordButtonComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public RecordButtonComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public void onProgressing(Float time) {
    }

    @Override
    public Boolean onStartProgress() {
        Log.i(TAG, "onFinish: ");
        // Posting defers fireEvent to the view's thread, so the start event is sent after this
        // method has already returned true.
        getHostView().post(() -> {
            CallBackEntity callBackEntity = new CallBackEntity();
            callBackEntity.putObject("msg","onStart");
            fireEvent("onButtonEvent",callBackEntity.getParams());
        });
        return true;
    }

    @Override
    public void onFinish() {
        Log.i(TAG, "onFinish: ");
        getHostView().post(() -> {
            CallBackEntity callBackEntity = new CallBackEntity();
            callBackEntity.putObject("msg","onStop");
            // Finish sends the same onStop message as onCancel, so the page cannot tell a
            // completed recording from a cancelled one by msg alone.
            fireEvent("onButtonEvent",callBackEntity.getParams());
        });
    }

    @Override
    public void onCancel() {
        getHostView().post(() -> {
            CallBackEntity callBackEntity = new CallBackEntity();
            callBackEntity.putObject("msg","onStop");
            fireEvent("onButtonEvent",callBackEntity.getParams());
        });
    }
}
