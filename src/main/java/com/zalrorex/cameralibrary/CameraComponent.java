/*
 * Hosts a camera preview in a uni-app component and bridges it to JavaScript in both directions.
 * The host view is created first, and on Android 5.0 (API 21) and later it is handed to a
 * CameraHelp, with this component as its CameraCallback. JS-callable methods forward photo,
 * recording and decibel requests to that helper. Each CameraCallback notification is wrapped in a
 * CallBackEntity and fired as an "onCamera" event, with a "msg" string inside "detail".
 */
package com.zalrorex.cameralibrary;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class CameraComponent extends UniComponent<SurfaceView> implements CameraCallback {

    private static final String TAG = "CameraComponent";

    /**
     * Stays null below API 21, so every use below repeats the same version check before touching
     * it.
     */
    CameraHelp cameraHelp;
    int cameraId = 1;

    public CameraComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        super(instance, parent, ref, basicComponentData);
    }

    public CameraComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.i(TAG, "destroy: ");
    }

    @Override
    protected AutoFitSurfaceView initComponentHostView(Context context) {
        // The view is returned on every API level, but only API 21 and later attach a CameraHelp
        // to it; older devices get the view alone.
        AutoFitSurfaceView surfaceView = new AutoFitSurfaceView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraHelp = new CameraHelp();
            cameraHelp.init(surfaceView,this);
        }
        return surfaceView;
    }

    @UniJSMethod
    public void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraHelp.onTakePhoto();
        }
    }

    @UniJSMethod
    public void startRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraHelp.startRecorder();
        }
    }

    @UniJSMethod
    public void stopRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraHelp.stopRecorder();
        }
    }

    @UniJSMethod
    public void getDecibels(UniJSCallback callback) {
        Log.i(TAG, "getDecibels: ");
        // Without a callback nothing is measured. Below API 21 the callback still fires, with an
        // empty detail map such as {"detail":{}}. On newer devices it gets
        // {"detail":{"decibels":db}}.
        if (callback != null) {
            CallBackEntity entity = new CallBackEntity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                double db = cameraHelp.getDB();
                Log.i(TAG, "getDecibels: " + db);
                entity.putObject("decibels", db);
            }
            callback.invoke(entity.getParams());
        }
    }

    @UniComponentProp(name = "tel")
    public void setTel(String tel) {

    }

    @Override
    public void onOpen() {
        // Fired directly on the calling thread, unlike the notifications below that post to the
        // host view first.
        CallBackEntity entity = new CallBackEntity();
        entity.putObject("msg", "open");
        fireEvent("onCamera", entity.getParams());
    }

    @Override
    public void onClose() {
        CallBackEntity entity = new CallBackEntity();
        entity.putObject("msg", "close");
        fireEvent("onCamera", entity.getParams());
    }

    @Override
    public void onStartPreview() {
        CallBackEntity entity = new CallBackEntity();
        entity.putObject("msg", "startPreview");
        fireEvent("onCamera", entity.getParams());
    }

    @Override
    public void onStopPreview() {
        CallBackEntity entity = new CallBackEntity();
        entity.putObject("msg", "stopPreview");
        fireEvent("onCamera", entity.getParams());
    }

    @Override
    public void onFaces(int count) {
        // Posting queues the event onto the host view's UI thread, so fireEvent runs there
        // whichever thread reports the count; a count of 2 becomes
        // {"detail":{"count":2,"msg":"faces"}}.
        getHostView().post(() -> {
            CallBackEntity entity = new CallBackEntity();
            entity.putObject("count", count);
            entity.putObject("msg", "faces");
            fireEvent("onCamera", entity.getParams());
        });
    }

    @Override
    public void takePhoto(String path) {
        // Overloads the JS-callable takePhoto() by parameter list; this one is the notification
        // carrying the saved photo's path.
        getHostView().post(() -> {
            CallBackEntity entity = new CallBackEntity();
            entity.putObject("msg", "takePhoto");
            entity.putObject("path", path);
            fireEvent("onCamera", entity.getParams());
        });
    }

    @Override
    public void onStartRecording() {
        getHostView().post(() -> {
            CallBackEntity entity = new CallBackEntity();
            entity.putObject("msg", "startRecord");
            fireEvent("onCamera", entity.getParams());
        });
    }

    @Override
    public void onStopRecording(String path) {
        getHostView().post(() -> {
            CallBackEntity entity = new CallBackEntity();
            entity.putObject("msg", "stopRecord");
            entity.putObject("path", path);
            fireEvent("onCamera", entity.getParams());
        });
    }

    @Override
    public void onError(Exception e) {
        // The exception is logged at once, but the event is posted; a null message is sent as a
        // null "error" value.
        e.printStackTrace();
        Log.i(TAG, "onError: " + e.getMessage());
        getHostView().post(() -> {
            CallBackEntity entity = new CallBackEntity();
            entity.putObject("msg", "error");
            entity.putObject("error", e.getMessage());
            fireEvent("onCamera", entity.getParams());
        });
    }
}
