/*
 * Tests the library's smaller parts on their own, outside the call screen. These are the script
 * video and face components, the frame queue that runs face detection, the shake sensor helper,
 * the sound pool, several custom views and helpers, and the per-manufacturer permission check with
 * its battery helpers. Each test builds only what it needs from the application context and
 * Robolectric shadows. Only the video component test resets the process and logs in, so the SDK
 * can route the self and peer videos into the components. The encoder and the sensor depend on
 * real threads or real time, so their tests wait with latches or sleeps.
 */
package com.zalrorex.meetinglibrary;

import static com.zalrorex.meetinglibrary.HostPart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qualerex.cloudroomvideosdk.MeetingServer;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.VideoFrame;
import com.zalrorex.meetinglibrary.component.FaceUIViewComponent;
import com.zalrorex.meetinglibrary.component.VideoUIViewComponent;
import com.zalrorex.meetinglibrary.services.Util;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MeetingPartsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private int dp(int value) {
        // Converts dp to pixels, rounding to the nearest pixel: at density 2, 72 dp gives 144.5,
        // which truncates to 144.
        return (int) (value * app.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Test
    public void videoComponentSizesByTypeAndShowsThePeer() {
        HostPart.newProcess();
        Activity page = HostPart.page();
        FrameLayout parent = new FrameLayout(page);
        UniSDKInstance instance = new UniSDKInstance(page);
        VideoUIViewComponent self = UniSDKEngine.createComponent(VideoUIViewComponent.class, instance, new AbsVContainer(parent));
        VideoUIViewComponent peer = UniSDKEngine.createComponent(VideoUIViewComponent.class, instance, new AbsVContainer(parent));
        // The type sets the size: self is 72 by 128 dp, and the peer fills its parent's width.
        self.setType("self");
        peer.setType("peer");
        assertEquals(dp(72), self.getHostView().getLayoutParams().width);
        assertEquals(dp(128), self.getHostView().getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, peer.getHostView().getLayoutParams().width);

        // Initialises the SDK and logs in directly, without the module or the service.
        QualerexVideoSDK.getInstance().init(app, null);
        QualerexVideoSDK.getInstance().setServerAddr("127.0.0.1:2727");
        LoginDat dat = new LoginDat();
        dat.privAcnt = "parent-1";
        dat.authAcnt = "acct";
        dat.authPswd = "secret";
        QualerexVideoMgr.getInstance().login(dat);
        idle();
        // Once the meeting is entered and the peer has joined, each component shows its own user's
        // video.
        VideoSDKHelper.getInstance().enterMeeting(42, "pw");
        HostPart.serverAnswers();
        MeetingServer.userEnterMeeting("child-1");
        idle();
        assertEquals("child-1", peer.getHostView().getUsrVideoId().userId);
        assertEquals("parent-1", self.getHostView().getUsrVideoId().userId);
    }

    /**
     * Native graphics mode makes the canvas really draw, so pixels can be read back from the
     * bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceComponentDrawsOneBoxInItsColorUntilCleared() {
        Activity page = HostPart.page();
        FaceUIViewComponent face = UniSDKEngine.createComponent(FaceUIViewComponent.class, new UniSDKInstance(page), null);
        face.setFaceColor("#FF0000");
        face.setFace(10, 20, 120, 140);
        // A second face replaces the first instead of adding another box.
        face.setFace(11, 21, 121, 141);
        DetectorView view = face.getHostView();
        assertEquals(1, view.rects.size());
        // The stored rect takes the second argument as left and the first as top. For example,
        // setFace(11, 21, 121, 141) becomes left 21, top 11, right 121, bottom 141.
        assertEquals(new Rect(21, 11, 121, 141), view.rects.get(0));
        view.layout(0, 0, 200, 200);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Pixel (21, 60) lies on the box's left edge, between its top at 11 and its bottom at 141,
        // so it shows the face color.
        assertEquals(Color.RED, drawn.getPixel(21, 60));
        view.clearFaceDetection();
        Bitmap next = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(next));
        // 0 is a fully transparent pixel, which is what a new ARGB bitmap holds wherever nothing
        // is drawn.
        assertEquals("the next draw shows no box", 0, next.getPixel(21, 60));
    }

    @Test
    public void encoderServiceDetectsQueuedFramesUntilStopped() throws Exception {
        StartEncoderScheduledExecutorService encoder = new StartEncoderScheduledExecutorService();
        List<List<Rect>> results = new ArrayList<>();
        // Counts down on the first five detections. The listener runs on the encoder's own thread,
        // so the test waits on the latch.
        CountDownLatch five = new CountDownLatch(5);
        encoder.setFaceDetectionListener(faces -> {
            results.add(faces);
            five.countDown();
        });
        // The view size is set before any frame is queued or the encoder started.
        encoder.setViewHeightAndWidth(1920, 1080);
        for (int i = 0; i < 6; i++) {
            VideoFrame frame = new VideoFrame();
            frame.frameWidth = 64;
            frame.frameHeight = 48;
            // A 64 by 48 frame in a 4:2:0 YUV layout needs 64 × 48 × 3 / 2 = 4608 bytes: the full
            // luma plane plus half as much again for chroma.
            frame.dat = new byte[64 * 48 * 3 / 2];
            encoder.putYUVData(frame);
        }
        // All six frames are queued before start, so the queue's limit decides which frames are
        // detected.
        encoder.start();
        assertTrue(five.await(10, TimeUnit.SECONDS));
        encoder.stop();
        // Waits briefly after stop to show that no further result arrives.
        Thread.sleep(100);
        assertEquals("the oldest of six frames was dropped", 5, results.size());
        // A blank frame has no faces, so its result is an empty list.
        assertTrue(results.get(0).isEmpty());

        CountDownLatch again = new CountDownLatch(1);
        encoder.setFaceDetectionListener(faces -> again.countDown());
        // After a stop, the same encoder takes a new frame and restarts.
        encoder.putYUVData(new VideoFrame() {{ frameWidth = 64; frameHeight = 48; dat = new byte[64 * 48 * 3 / 2]; }});
        encoder.start();
        assertTrue(again.await(10, TimeUnit.SECONDS));
        encoder.stop();
    }

    @Test
    public void shakeSetsTheSensorKey() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must be registered with the sensor manager before the helper is built.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        SensorManagerHelper helper = new SensorManagerHelper(app);
        // The first reading is at rest, with gravity on the z axis.
        helper.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        // Readings are spaced 40 ms apart in real time.
        Thread.sleep(40);
        helper.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{15, 8, 20}).build());
        // A sharp jump from rest sets SensorKey to 1.
        assertEquals(1, SensorManagerHelper.SensorKey);
        Thread.sleep(40);
        helper.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{15, 8, 20}).build());
        // The same reading repeated 40 ms later leaves the key back at 0.
        assertEquals(0, SensorManagerHelper.SensorKey);
        // Stops the helper so it does not keep listening after the test.
        helper.stop();
    }

    @Test
    public void soundsPlayByNumberAndType() throws Exception {
        SoudPoolUtil.init(app);
        // Sounds can be played by type or by number, and both go through the same pool.
        SoudPoolUtil.getInstance().SpPlaySounds(SoudPoolUtil.MusicType.Wait, 0);
        SoudPoolUtil.getInstance().SpPlaySounds(2, -1);
        SoudPoolUtil.getInstance().SpPauseSound(2);
        // The pool is a private static field, read by reflection to reach its shadow.
        java.lang.reflect.Field sp = SoudPoolUtil.class.getDeclaredField("sp");
        sp.setAccessible(true);
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) sp.get(null));
        assertTrue(pool.wasResourcePlayed(R.raw.wait));
        assertTrue(pool.wasResourcePlayed(R.raw.waiting));
        // Only requested sounds count as played, and the ring was never requested.
        assertEquals(false, pool.wasResourcePlayed(R.raw.classicring));
    }

    @Test
    public void viewsAndHelpers() {
        Activity page = HostPart.page();
        RelativeLayout box = new RelativeLayout(page);
        MyVideo video = new MyVideo(page);
        box.addView(video, new RelativeLayout.LayoutParams(-1, -1));
        page.setContentView(box, new ViewGroup.LayoutParams(1080, 1920));
        // 1 << 30 is MeasureSpec.EXACTLY, so the box is measured at exactly 1080 by 1920 before
        // layout.
        box.measure(1080 | (1 << 30), 1920 | (1 << 30));
        box.layout(0, 0, 1080, 1920);
        // The video was added with a height of -1, and layout changes it to 607 for a box 1080
        // wide.
        assertEquals(607, video.getLayoutParams().height);

        DragVideoView drag = new DragVideoView(page);
        View self = new View(page);
        self.setId(R.id.yuv_self);
        View other = new View(page);
        drag.addView(other, new ViewGroup.LayoutParams(100, 100));
        // self is added last and carries the yuv_self ID; other also starts at the origin.
        drag.addView(self, new ViewGroup.LayoutParams(100, 100));
        page.setContentView(drag, new ViewGroup.LayoutParams(500, 500));
        drag.measure(500 | (1 << 30), 500 | (1 << 30));
        drag.layout(0, 0, 500, 500);
        // A drag from (50, 50) to (900, 900) in ten steps of 85 px runs past the 500 by 500
        // parent.
        drag(drag, 50, 50, 900, 900);
        // 400 is the parent's 500 minus the view's 100, so the view stops at the edge.
        assertEquals("dragged to the far corner and no further", 400, self.getLeft());
        assertEquals(400, self.getTop());
        // self has moved away, so this touch at (50, 50) lands on other, and other does not move.
        drag(drag, 50, 50, 300, 300);
        assertEquals("only yuv_self drags", 0, other.getLeft());

        // The marquee view has focus as soon as it is built.
        assertTrue(new MarqueeTextView(page).isFocused());
        // Scaling a width of 64 by 0.5 gives 32.
        Bitmap half = BitmapUtils.scaleBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 0.5f);
        assertEquals(32, half.getWidth());

        CRLog.warn("Call", "hungup");
        // The logger writes under one fixed tag with the message tag:text. Index 0 assumes nothing
        // else was logged under that tag earlier in this test.
        assertEquals("Call:hungup", ShadowLog.getLogsForTag("QualerexVideoSDK").get(0).msg);
    }

    /**
     * Sends a down, ten evenly spaced moves 10 ms apart, and an up 200 ms after the down. For
     * example, going from 50 to 900, each move adds 85 px.
     */
    private static void drag(ViewGroup view, float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The phone's permission manager: the state of each of its tables for this app, 0 where granted. */
    private static void vivoPermissions(int backgroundStart, int lockScreen) {
        // Registers a content provider for this authority that answers every query with one row in
        // a currentstate column.
        ShadowContentResolver.registerProviderInternal("com.vivo.permissionmanager.provider.permission", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"currentstate"});
                // A path ending in start_bg_activity gets the background-start state; any other
                // path gets the lock-screen state.
                cursor.addRow(new Object[]{uri.getPath().endsWith("start_bg_activity") ? backgroundStart : lockScreen});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private static void promptsOnlyWhenRefused(Activity page, boolean refused) {
        // Clears the last dialog, so a check that shows nothing leaves null to assert on.
        ShadowAlertDialog.reset();
        Util.check(page);
        if (refused) {
            // The manufacturer is used as the failure message, so a failed assertion names the
            // brand.
            assertEquals(Build.MANUFACTURER, "请打开锁屏显示以及后台弹出界面权限",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } else {
            assertEquals(Build.MANUFACTURER, null, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void brandChecksPromptWhereAPermissionIsRefusedAndBatteryHelpersAsk() {
        Activity page = HostPart.page();
        android.app.AppOpsManager ops = (android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        int uid = android.os.Process.myUid();
        ShadowBuild.setManufacturer("Xiaomi");
        // Both operations are allowed first, so no prompt should show.
        ops.setMode(10020, uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        ops.setMode(10021, uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        promptsOnlyWhenRefused(page, false);
        // the background pop-up permission refused
        ops.setMode(10021, uid, app.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        promptsOnlyWhenRefused(page, true);

        ShadowBuild.setManufacturer("vivo");
        // Both provider states at 0 mean granted. A 1 in the lock-screen table alone is enough to
        // bring up the prompt.
        vivoPermissions(0, 0);
        promptsOnlyWhenRefused(page, false);
        vivoPermissions(0, 1);
        promptsOnlyWhenRefused(page, true);

        ShadowBuild.setManufacturer("OPPO");
        // For this brand, the overlay setting alone decides whether the prompt shows.
        ShadowSettings.setCanDrawOverlays(true);
        promptsOnlyWhenRefused(page, false);
        ShadowSettings.setCanDrawOverlays(false);
        promptsOnlyWhenRefused(page, true);

        ShadowBuild.setManufacturer("google");
        // This brand is not prompted, even though the overlay setting is still refused from the
        // step before.
        promptsOnlyWhenRefused(page, false);

        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The shadow power manager starts with the app not exempt.
        assertEquals(false, Util.isIgnoringBatteryOptimizations(app));
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(Util.isIgnoringBatteryOptimizations(app));
        // The request opens the system settings screen for that action.
        Util.requestIgnoreBatteryOptimizations(app);
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
