/*
 * Robolectric tests for the camera library: a camera2 component that opens, previews, records and
 * reports each step as an onCamera event, a face counter, the OCR card camera module, two audio
 * recorder modules and the preview size chooser. Devices are faked by hand: camera characteristics
 * are registered with the CameraManager shadow, ShadowAudioRecord is given a source that yields a
 * steady signal, and surface callbacks are invoked directly. Much of the work runs off the main
 * thread, so waitFor polls a condition while draining the main looper, and every assertion comes
 * after the wait for the event it depends on.
 */
package com.zalrorex.cameralibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.zalrorex.meetinglibrary.HostPart;
import com.zalrorex.meetinglibrary.HostPart.Answers;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CameraLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 seconds, draining the main looper each
     * round and once more at the end so that callbacks posted just as the condition became true
     * are delivered; it never fails by itself, leaving that to the assertions that follow.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's microphone hears a steady tone. */
    private static void microphoneHearsATone() {
        // Every AudioRecord read fills the whole requested span with two alternating byte values,
        // so each buffer carries the same signal.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i % 2 == 0 ? 0x40 : 0xC0);
                }
                try {
                    // The sleep paces reads like a real microphone, so a recorder thread does not
                    // spin and flood the callbacks.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so a recorder thread that was interrupted can
                    // still see it and stop.
                    Thread.currentThread().interrupt();
                }
                // Always reports the full size, so a read never looks like an error or the end of
                // the stream.
                return size;
            }
        });
    }

    /** A script callback as the host keeps it: invoke answers once and releases it. */
    private static class OneCall extends Answers {
        private boolean released;

        @Override
        public void invoke(Object data) {
            // invoke records the value exactly as invokeAndKeepAlive does and then marks the
            // callback released, so every later call of either kind is dropped; a collector
            // holding more than one value proves the module answered with invokeAndKeepAlive.
            invokeAndKeepAlive(data);
            released = true;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            if (!released) {
                all.add(data);
            }
        }
    }

    /**
     * Events are maps holding a "detail" map; String.valueOf turns a missing key into the text
     * "null" instead of throwing.
     */
    private static String detail(Object event, String key) {
        return String.valueOf(((Map<?, ?>) ((Map<?, ?>) event).get("detail")).get(key));
    }

    /**
     * With one front camera the component must open, preview, record, stop and close, sending each
     * step to onCamera exactly when expected and never an error.
     */
    @Test
    public void cameraComponentPreviewsRecordsAndReportsEveryEvent() throws Exception {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
        // The camera offers a single 1280x720 output size for the format it is registered with.
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x22, new Size(1280, 720)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);

        Activity page = HostPart.page();
        CameraComponent component = UniSDKEngine.createComponent(CameraComponent.class, new UniSDKInstance(page), HostPart.container(page));
        Answers events = new Answers();
        component.addEvent("onCamera", events);
        SurfaceView view = component.getHostView();
        SurfaceHolder holder = view.getHolder();
        // Calling the surface callbacks by hand stands in for the surface appearing, which is what
        // starts the open and the preview.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        waitFor(() -> events.count("startPreview") > 0);
        assertEquals(1, events.count("open"));
        assertEquals(1, events.count("startPreview"));

        component.startRecorder();
        waitFor(() -> events.count("startRecord") > 0);
        Answers decibels = new Answers();
        component.getDecibels(decibels);
        // The level reported while this recording runs must read 0.0.
        assertEquals("0.0", detail(decibels.all.get(0), "decibels"));
        component.stopRecorder();
        // Stopping a recording restarts the preview, so a second startPreview marks the end of the
        // stop; only then is the stopRecord event known to be in the list.
        waitFor(() -> events.count("startPreview") > 1);
        Object stop = events.all.stream().filter(a -> "stopRecord".equals(detail(a, "msg"))).findFirst().get();
        assertTrue(detail(stop, "path").endsWith(".mp4"));

        // leaving the page while recording ends the recording first, then the preview and the camera
        component.startRecorder();
        waitFor(() -> events.count("startRecord") > 1);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        waitFor(() -> events.count("close") > 0);
        // The last three events must come in this order, and the first of them must still carry
        // the recorded file's path.
        List<String> ends = events.all.subList(events.all.size() - 3, events.all.size()).stream()
                .map(a -> detail(a, "msg")).collect(Collectors.toList());
        assertEquals(Arrays.asList("stopRecord", "stopPreview", "close"), ends);
        assertTrue(detail(events.all.get(events.all.size() - 3), "path").endsWith(".mp4"));
        assertEquals(0, events.count("error"));
    }

    /**
     * With no camera registered, creating the surface must produce a "no camera" error as the
     * first event.
     */
    @Test
    public void withoutACameraTheComponentReportsAnError() throws Exception {
        Activity page = HostPart.page();
        CameraComponent component = UniSDKEngine.createComponent(CameraComponent.class, new UniSDKInstance(page), HostPart.container(page));
        Answers events = new Answers();
        component.addEvent("onCamera", events);
        for (SurfaceHolder.Callback callback : shadowOf(component.getHostView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(component.getHostView().getHolder());
        }
        waitFor(() -> events.count("error") > 0);
        assertEquals("no camera", detail(events.all.get(0), "error"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void checkFaceCountsFacesOrReportsTheError() throws Exception {
        File image = new File(app.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FaceUniModule module = UniSDKEngine.createModule(FaceUniModule.class, new UniSDKInstance(HostPart.page()));
        Answers answers = new Answers();
        // A blank 320x240 image holds no face and must answer {"faceSize":0}, while a missing file
        // must answer with an "error" key.
        module.checkFace(image.getAbsolutePath(), answers);
        module.checkFace(new File(app.getCacheDir(), "missing.jpg").getAbsolutePath(), answers);
        assertEquals("a readable image is read", "{\"faceSize\":0}", answers.all.get(0).toString());
        assertTrue(((JSONObject) answers.all.get(1)).containsKey("error"));
        // Scaling by 0.5 halves 320 to 160, and a null bitmap gives null back instead of throwing.
        assertEquals(160, FaceUniModule.scaleBitmap(Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565), 0.5f).getWidth());
        assertNull(FaceUniModule.scaleBitmap(null, 0.5f));
    }

    /**
     * Each OCR request opens the card camera on the matching save file and answers the file path;
     * a cancel answers a null path and a picked image answers its own path.
     */
    @Test
    public void ocrCameraReturnsTheSideFileOrNull() {
        Activity page = HostPart.page();
        OcrCameraModule module = UniSDKEngine.createModule(OcrCameraModule.class, new UniSDKInstance(page));
        Answers answers = new Answers();
        module.openCardBack(answers);
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(FileUtil.getSaveFileBack(page).getAbsolutePath(), asked.getStringExtra("outputFilePath"));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, asked).setup().get();
        // Request code 102 is the card camera's; the camera screen must have written the back-side
        // file, so its length is checked next.
        module.onActivityResult(102, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(FileUtil.getSaveFileBack(page).getAbsolutePath(),
                ((JSONObject) answers.all.get(0)).getJSONObject("data").getString("filePath"));
        assertTrue(FileUtil.getSaveFileBack(page).length() > 0);

        module.openCardFront(answers);
        // Cancelling still answers, with data whose filePath is null.
        module.onActivityResult(102, Activity.RESULT_CANCELED, null);
        assertNull(((JSONObject) answers.all.get(1)).getJSONObject("data").getString("filePath"));

        Uri picked = Uri.fromFile(new File("/sdcard/DCIM/card.jpg"));
        // Request code 201 carries a picked image, whose file path is taken from the result's data
        // Uri.
        module.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/sdcard/DCIM/card.jpg", ((JSONObject) answers.all.get(2)).getJSONObject("data").getString("filePath"));
    }

    /**
     * RecorderModule writes an MP3, sends levels repeatedly through a kept-alive callback and
     * answers the file once when stopped.
     */
    @Test
    public void recorderModuleRecordsMp3AndReportsLevels() throws Exception {
        microphoneHearsATone();
        RecorderModule module = UniSDKEngine.createModule(RecorderModule.class, new UniSDKInstance(HostPart.page()));
        // init is called before any callback is set or recording starts.
        module.init();
        Answers levels = new OneCall();
        Answers result = new OneCall();
        module.setVoiceCallback(levels);
        JSONObject options = new JSONObject();
        options.put("sampleRate", 8000);
        options.put("format", "mp3");
        module.startRecord(options, result);
        // More than two levels in a OneCall can only arrive through invokeAndKeepAlive; a plain
        // invoke would keep just the first.
        waitFor(() -> levels.all.size() > 2);
        assertTrue("every level reaches the script", levels.all.size() > 2);
        module.stopRecorder();
        waitFor(() -> !result.all.isEmpty());
        File mp3 = new File(((JSONObject) result.all.get(0)).getString("path"));
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertTrue(mp3.length() > 0);
        int size = ((JSONObject) levels.all.get(0)).getIntValue("size");
        assertEquals("a tone of about 78 dB is level 10", 10, size);
    }

    /**
     * RecorderModule2 answers with messages tagged "frame", "interval", "stop", "success" and
     * "cancel"; stop or cancel with nothing recording must do no harm, and an AAC or WAV recording
     * ends with the file.
     */
    @Test
    public void recorderModule2SendsFramesIntervalsStopAndTheConvertedFile() throws Exception {
        microphoneHearsATone();
        RecorderModule2 module = UniSDKEngine.createModule(RecorderModule2.class, new UniSDKInstance(HostPart.page()));
        // Called with nothing recording; the test only goes on if neither throws.
        module.stopRecord();
        module.cancelRecord();
        Answers answers = new Answers();
        JSONObject options = new JSONObject();
        options.put("format", "aac");
        // maxTime 1 makes the recording end by itself, so this part never calls stopRecord and
        // simply waits for "success".
        options.put("maxTime", 1);
        options.put("sampleRate", 8000);
        module.startRecord(options, answers);
        waitFor(() -> answers.count("success") > 0);
        assertTrue(answers.count("frame") > 0);
        assertTrue(answers.count("interval") > 0);
        assertEquals(1, answers.count("stop"));
        JSONObject success = (JSONObject) answers.all.stream().filter(a -> "success".equals(((Map<?, ?>) a).get("msg"))).findFirst().get();
        assertTrue(success.getString("path").endsWith(".aac"));
        assertTrue(new File(success.getString("path")).length() > 0);
        JSONObject frame = (JSONObject) answers.all.stream().filter(a -> "frame".equals(((Map<?, ?>) a).get("msg"))).findFirst().get();
        assertEquals("a tone peaking at 16320 (84 dB) is level 10", 10, frame.getIntValue("size"));

        Answers cancelled = new Answers();
        module.startRecord(options, cancelled);
        // Cancelling straight after the start must answer exactly one "cancel".
        module.cancelRecord();
        waitFor(() -> cancelled.count("cancel") > 0);
        assertEquals(1, cancelled.count("cancel"));

        Answers wav = new Answers();
        options.put("format", "wav");
        module.startRecord(options, wav);
        waitFor(() -> wav.count("frame") > 0);
        module.stopRecord();
        waitFor(() -> wav.count("stop") > 0);
        // For WAV no conversion follows, so no "success" comes and the "stop" message itself
        // carries the file, which must hold more than the 44-byte WAV header.
        assertEquals(0, wav.count("success"));
        File recorded = new File(((JSONObject) wav.last()).getString("path"));
        assertTrue("the stop carries the recorded file", recorded.getName().endsWith(".wav") && recorded.length() > 44);
    }

    /**
     * The chosen preview size follows the display and is capped at 1920x1080, whatever the
     * camera's single 640x480 output.
     */
    @Test
    public void previewSizeIsTheDisplayCappedAt1080p() {
        android.view.Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x22, new Size(640, 480)).build());
        shadowOf(display).setRealWidth(720);
        shadowOf(display).setRealHeight(1280);
        // A 720x1280 display is below the cap, so its long side of 1280 is kept.
        CameraSizes.SmartSize small = new CameraSizes().getPreviewOutputSize(display, characteristics, SurfaceHolder.class);
        assertEquals(1280, small.longSide);
        shadowOf(display).setRealWidth(1080);
        shadowOf(display).setRealHeight(2340);
        // A 1080x2340 display is over the cap, so the size comes back as 1920x1080.
        CameraSizes.SmartSize large = new CameraSizes().getPreviewOutputSize(display, characteristics, SurfaceHolder.class);
        assertEquals(1920, large.width);
        assertEquals(1080, large.height);
    }
}
