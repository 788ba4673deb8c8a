/*
 * Robolectric tests that drive the short-video plugin the way a uni-app script would: the app
 * proxy's registration and its background copy of filter folders, the snap module's permission
 * check and crop-screen round trip, the record-button component's touch and timed events, and the
 * recorder view's configuration, rotation, zoom and teardown. Each test builds its page and
 * containers through HostPart, calls the module or component directly, and reads what it sent back
 * from an Answers collector. Work that the code under test posts to the main thread only runs when
 * idle() or framesFor() drains the main looper, so each assertion follows the call that lets the
 * posted callbacks run.
 */
package com.velrotor.asvsnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.svideo.base.http.EffectService;
import com.aliyun.svideo.snap.crop.AliyunVideoCropActivity;
import com.aliyun.sys.AlivcSdkCore;
import com.aliyun.svideosdk.common.struct.common.AliyunSnapVideoParam;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.recorder.AliyunIRecorder;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderComponent;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderView;
import com.velrotor.asvsnap.view.RecordButton;
import com.zalrorex.meetinglibrary.HostPart;
import com.zalrorex.meetinglibrary.HostPart.Answers;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    /**
     * The Robolectric application, whose package name is the one the proxy accepts; it also
     * supplies the sensor service for the recorder test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task already due on the main looper without moving the clock, so callbacks posted
     * by the code under test are delivered but nothing timed fires early.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clock goes on in steps of 100 ms, a frame each. */
    private static void framesFor(long millis) {
        // Rounds up to whole 100 ms steps: 2000 gives 20 steps, while 250 would give 3 steps, or
        // 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The proxy must ignore an application with a foreign package name and only register its
     * modules and component for the real one.
     */
    @Test
    public void proxyRegistersAndCopiesTheFilters() throws InterruptedException {
        new ASVSnapAppProxy().onCreate(new Application() {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        });
        // Checked before the real onCreate, so any registration made for the foreign package would
        // show up here.
        assertNull("another app gets nothing", UniSDKEngine.getModuleClass("ASV-SnapCrop"));
        new ASVSnapAppProxy().onCreate(app);
        assertEquals(ASVSnapModule.class, UniSDKEngine.getModuleClass("ASV-SnapCrop"));
        assertEquals(AliSVideoRecorderComponent.class, UniSDKEngine.getComponentClass("asv_recorder_view"));
        assertTrue(UniSDKEngine.getModuleClass("VOD-Upload") != null && UniSDKEngine.getModuleClass("ASV-Recorder") != null);
        // The filter folders are filled asynchronously, so this polls up to 500 times with 20 ms
        // sleeps, about 10 seconds, draining the looper each round; it never fails by itself, and
        // if effectDirs stays null the assertions below fail instead.
        for (int i = 0; i < 500 && ASVSnapAppProxy.effectDirs == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(AlivcSdkCore.isRegistered() && QupaiHttpFinal.getInstance().isInitialized());
        // The effect service must carry the slash-separated app info that the proxy set, rather
        // than one derived from the plugin's own package.
        assertEquals("ysyidao/com.zalrorex.ysyidao/1.0/1", EffectService.getAppInfo());
        // 29 directories are expected, and the one at index 1 must sit under the demo filter
        // folder.
        assertEquals(29, ASVSnapAppProxy.effectDirs.length);
        assertTrue(ASVSnapAppProxy.effectDirs[1].endsWith("AliyunDemo/filter/柔柔"));
    }

    /**
     * A refusal of any asked permission answers code -1, while a check with everything already
     * granted answers 0 without a request round trip.
     */
    @Test
    public void checkPermissionsAnswersGrantedOrTheFirstRefusal() {
        Activity activity = HostPart.page();
        ASVSnapModule module = UniSDKEngine.createModule(ASVSnapModule.class, new UniSDKInstance(activity));
        Answers answers = new Answers();
        module.checkPermissions(answers);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so only the first permission
        // counts as refused.
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        // The reply reuses the request code the module itself sent, so the module recognises it as
        // the answer to its own request.
        module.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        assertEquals(-1, ((JSONObject) answers.last()).getIntValue("code"));

        shadowOf(app).grantPermissions(asked);
        // No onRequestPermissionsResult follows this call, so the answer 0 read next must come
        // straight from checkPermissions.
        module.checkPermissions(answers);
        assertEquals(0, ((JSONObject) answers.last()).getIntValue("code"));
    }

    /**
     * Null options are ignored, a file path with a duration opens the crop screen with default
     * settings, and options without a file path are copied into an AliyunSnapVideoParam; the crop
     * result or a cancel comes back as one answer each.
     */
    @Test
    public void startCropOpensTheCropScreenAndAnswersItsResult() {
        Activity activity = HostPart.page();
        ASVSnapModule module = UniSDKEngine.createModule(ASVSnapModule.class, new UniSDKInstance(activity));
        Answers answers = new Answers();
        // This call adds no answer: the final count of 2 is only the success and the cancel.
        module.startCrop(null, answers);
        JSONObject options = new JSONObject();
        options.put("filePath", "/sdcard/DCIM/clip.mp4");
        options.put("duration", 8000);
        // With a file path the intent carries the defaults checked below: ratio 2, gop 250 and HD
        // quality.
        module.startCrop(options, answers);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2, crop.getIntExtra("video_ratio", 0));
        assertEquals(250, crop.getIntExtra("video_gop", 0));
        assertEquals(VideoQuality.HD, crop.getSerializableExtra("video_quality"));
        // setup() runs the crop screen's whole start-up, and its result code and intent are handed
        // back under request code 28, the code the module expects for a crop.
        AliyunVideoCropActivity screen = Robolectric.buildActivity(AliyunVideoCropActivity.class, crop).setup().get();
        module.onActivityResult(28, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JSONObject success = (JSONObject) answers.last();
        assertEquals("onCropSuccess", success.getString("event"));
        // The 8000 given in the options comes back as a Long in the success data.
        assertEquals(8000L, ((Map<?, ?>) success.get("data")).get("duration"));

        // Without filePath the options go into the param object instead: gop is kept as 120,
        // cameraType 1 becomes FRONT, sortMode falls back to 0, and frameRate stays unset.
        JSONObject built = new JSONObject();
        built.put("gop", 120);
        built.put("cameraType", 1);
        built.put("needRecord", true);
        module.startCrop(built, answers);
        AliyunSnapVideoParam param = (AliyunSnapVideoParam) shadowOf(activity).getNextStartedActivityForResult()
                .intent.getSerializableExtra(AliyunVideoCropActivity.VIDEO_PARAM);
        assertEquals(120, param.get("gop"));
        assertEquals(CameraType.FRONT, param.get("cameraType"));
        assertEquals(0, param.get("sortMode"));
        assertEquals("without needClip the record option stays", true, param.get("needRecord"));
        assertEquals(false, param.get("needClip"));
        assertNull(param.get("frameRate"));
        // A cancelled result with no intent must still answer, with the onCropCancel event.
        module.onActivityResult(28, Activity.RESULT_CANCELED, null);
        assertEquals("onCropCancel", ((JSONObject) answers.last()).getString("event"));
        assertEquals(2, answers.all.size());
    }

    /**
     * Setters map script props onto the RecordButton, and presses or the ring reaching maxTime
     * fire onStart and onStop through onButtonEvent.
     */
    @Test
    public void recordButtonComponentTakesItsPropsAndFiresStartAndStop() {
        Activity activity = HostPart.page();
        RecordButtonComponent component = UniSDKEngine.createComponent(RecordButtonComponent.class,
                new UniSDKInstance(activity), HostPart.container(activity));
        // Drains the component's own start-up work before the choreographer is paused below.
        idle();
        // from now on a frame comes with each step of the clock, so the ring runs for as long as it animates
        ShadowChoreographer.setPaused(true);
        // maxTime 3 is in seconds here: the third press below stops by itself between 2000 ms and
        // 4000 ms of clock time.
        component.setTime(3);
        component.setProgressColor("#00FF00");
        component.setButtonRadius(40);
        RecordButton button = component.getHostView();
        assertEquals(3f, button.getMaxTime(), 0);
        assertEquals(Color.GREEN, button.getProgressColor());
        Answers events = new Answers();
        // Every fired event lands in this collector as a map whose "detail" map carries the
        // message read below.
        component.addEvent("onButtonEvent", events);

        long now = SystemClock.uptimeMillis();
        // Down and up both come with idle() only, which does not move the clock, so the ring gets
        // no frames and only the touches cause events.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(2, events.all.size());
        assertEquals("onStart", ((Map<?, ?>) ((Map<?, ?>) events.all.get(0)).get("detail")).get("msg"));
        assertEquals("onStop", ((Map<?, ?>) ((Map<?, ?>) events.all.get(1)).get("detail")).get("msg"));

        // Held with no ACTION_UP: after 2000 ms only onStart is added, giving 3 events, and after
        // 4000 ms in all the ring has passed the 3 s maxTime and fires onStop, giving 4.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        framesFor(2000);
        assertEquals("the ring still runs before maxTime", 3, events.all.size());
        framesFor(2000);
        assertEquals("the ring reaching maxTime stops", 4, events.all.size());
    }

    /**
     * Defaults, resolution config, the rotation passed at each recording start, pinch zoom and the
     * cleanup on removal are all read back from the AliyunIRecorder the view holds.
     */
    @Test
    public void recorderViewThroughItsComponent() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A new CameraInfo keeps facing 0, CAMERA_FACING_BACK, so camera 0 is the back one and
        // camera 1 the front one.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer gives the view an orientation to follow; the last assertion checks
        // that its listener is removed again.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity activity = HostPart.page();
        AliSVideoRecorderComponent component = UniSDKEngine.createComponent(AliSVideoRecorderComponent.class,
                new UniSDKInstance(activity), HostPart.container(activity));
        AliSVideoRecorderView view = component.getHostView();
        AliyunIRecorder recorder = view.getRecorder();
        // Before any config the recorder is 540x960 on the back camera with a 30000 ms maximum
        // clip length.
        assertEquals(540, recorder.getMediaInfo().getVideoWidth());
        assertEquals(960, recorder.getMediaInfo().getVideoHeight());
        assertEquals(CameraType.BACK, recorder.getCameraType());
        assertEquals(30000, recorder.getClipManager().getMaxDuration());

        JSONObject config = new JSONObject();
        // resolutionMode 1 with ratioMode 0 is expected to give 480x640.
        config.put("resolutionMode", 1);
        config.put("ratioMode", 0);
        component.initRecordConfig(config);
        assertEquals(480, recorder.getMediaInfo().getVideoWidth());
        assertEquals(640, recorder.getMediaInfo().getVideoHeight());

        // The rotation is read at each startRecording, so every turn is followed by a new start
        // before the rotation is checked.
        turn(sensors, accelerometer, -9.8f);
        component.startRecording();
        assertTrue(recorder.getOutputPath().endsWith(".mp4"));
        assertEquals("upside down, the back camera records at 270", 270, recorder.getRotation());
        // switchCamera answers the new camera's index, 1 being the front camera added above.
        assertEquals(1, component.switchCamera());
        component.startRecording();
        assertEquals("the front camera mirrors 270 to 90", 90, recorder.getRotation());
        turn(sensors, accelerometer, 9.8f);
        component.startRecording();
        assertEquals("upright, the front camera mirrors 90 to 270", 270, recorder.getRotation());

        // The view is its own scale listener; zoom follows how far the factor has grown since
        // onScaleBegin, so 1 to 1.4 gives 0.4, and 3 would give more than the top of the range and
        // is held at 1.
        ScaleGestureDetector pinch = new ScaleGestureDetector(activity, view);
        shadowOf(pinch).setScaleFactor(1f);
        view.onScaleBegin(pinch);
        shadowOf(pinch).setScaleFactor(1.4f);
        view.onScale(pinch);
        assertEquals(0.4f, recorder.getZoom(), 0.001f);
        shadowOf(pinch).setScaleFactor(3f);
        view.onScale(pinch);
        assertEquals("zoom stops at 1", 1f, recorder.getZoom(), 0);

        ((ViewGroup) view.getParent()).removeView(view);
        assertTrue(recorder.isDestroyed());
        assertTrue("the orientation is no longer followed", shadowOf(sensors).getListeners().isEmpty());
    }

    /** Gravity along the device's long side, as the accelerometer reports it: +9.8 upright, -9.8 upside down. */
    private static void turn(SensorManager sensors, Sensor accelerometer, float gravityY) {
        // The timestamp comes from the current elapsed time so the event looks fresh, and x and z
        // stay 0 so only the y value decides the orientation.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{0, gravityY, 0}).build());
    }
}
