/*
 * Runs the screen-share flow on Robolectric from the native side's entry points. A permission
 * request opens PermissionActivity, which starts the system capture prompt and returns the answer.
 * A grant starts ScreenCaptureService in the foreground, and start and stop calls create and
 * release the capture. ScreenShareNative's permissionResults and frames lists record what reaches
 * the native side, and the tests assert on them by index.
 */
package com.qualerex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clearing the static mInstance by reflection keeps one test's capture state out of the next.
     * Clearing the recorded answers makes each test's indexes start at 0.
     */
    @Before
    public void nativeHalfStarts() throws Exception {
        // a fresh process: no ScreenCapture yet
        java.lang.reflect.Field instance = ScreenCapture.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScreenShareNative.permissionResults.clear();
        ScreenShareNative.initEnvironment(app);
    }

    /**
     * Runs every task queued on the paused main looper, so posted work has run before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The native half asks; the system's prompt answers through PermissionActivity. */
    private void askAndAnswer(int resultCode) {
        askAndAnswer(resultCode, new Intent());
    }

    /**
     * Requests permission and lets the looper start PermissionActivity. It then builds that
     * activity through create, start and resume, and answers the activity it started for result
     * with resultCode and answer. The activity must finish once it has the answer.
     */
    private void askAndAnswer(int resultCode, Intent answer) {
        ScreenShareNative.requestScreenSharePermission();
        idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, resultCode, answer);
        assertTrue(activity.isFinishing());
    }

    /** The system's side of the one projection that a granted prompt hands out. */
    private static class SystemProjection extends IMediaProjection.Default {
        final Binder binder = new Binder();
        boolean stopped;

        /**
         * Attaching this object under the IMediaProjection descriptor makes the binder's
         * local-interface lookup return it. Calls through the binder therefore land here
         * in-process, and stop() can be observed.
         */
        SystemProjection() {
            binder.attachInterface(this, "android.media.projection.IMediaProjection");
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public boolean isValid() {
            return !stopped;
        }

        @Override
        public void stop() {
            stopped = true;
        }

        /** The granted prompt's answer, which carries the projection. */
        Intent answer() {
            Bundle extras = new Bundle();
            extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
            return new Intent().putExtras(extras);
        }
    }

    /**
     * The frame's memory as the system lays it out: one RGBA plane, 4 bytes a pixel, rows of
     * width * 4 bytes. Robolectric's ImageReader keeps no pixels of its own.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowRgbaFrame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * Builds one SurfacePlane through its private constructor (image, row stride, pixel
         * stride, buffer). For a 576-pixel-wide image the row stride is 2304 bytes and the buffer
         * holds 2304 × height bytes.
         */
        @Implementation
        protected Image.Plane[] getPlanes() throws ReflectiveOperationException {
            Image image = ReflectionHelpers.getField(this, "surfaceImage");
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> constructor = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            int stride = image.getWidth() * 4;
            return new Image.Plane[]{(Image.Plane) constructor.newInstance(image, stride, 4, ByteBuffer.allocateDirect(stride * image.getHeight()))};
        }
    }

    /** The system mirrors the screen into the capture's display: one frame. */
    private static void systemDrawsAFrame() throws Exception {
        int before = ScreenShareNative.frames.size();
        Surface surface = capturingDisplay().getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        // Polls up to 200 times at 10 ms, about two seconds, for the frame count to grow past the
        // count taken before drawing. If no frame comes it returns anyway, and the caller's
        // frames.get fails instead.
        for (int i = 0; i < 200 && ScreenShareNative.frames.size() == before; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Returns the current ScreenCapture's private mVirtualDisplay. The rotation test compares
     * identities to see whether the display was rebuilt.
     */
    private static VirtualDisplay capturingDisplay() throws ReflectiveOperationException {
        java.lang.reflect.Field display = ScreenCapture.class.getDeclaredField("mVirtualDisplay");
        display.setAccessible(true);
        return (VirtualDisplay) display.get(ScreenCapture.getInstance());
    }

    /**
     * Takes the next service the app started, checks that it is ScreenCaptureService, and runs
     * create and then onStartCommand with flags 0 and start id 1 on that same intent.
     */
    private ServiceController<ScreenCaptureService> androidStartsTheService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ScreenCaptureService.class, started).create().startCommand(0, 1);
    }

    /**
     * Answers are recorded in order: index 0 is the refusal and 1 the grant. While the service
     * runs, a request is answered true at once (index 2). After the service is destroyed, a
     * request starts the service again with no prompt, giving four answers in total.
     */
    @Test
    public void grantedRefusedAndHeldPermission() {
        askAndAnswer(Activity.RESULT_CANCELED);
        assertEquals(Boolean.FALSE, ScreenShareNative.permissionResults.get(0));

        askAndAnswer(Activity.RESULT_OK);
        ServiceController<ScreenCaptureService> service = androidStartsTheService();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(Boolean.TRUE, ScreenShareNative.permissionResults.get(1));
        ScreenShareNative.requestScreenSharePermission();
        idle();
        assertEquals("the running service holds the grant", Boolean.TRUE, ScreenShareNative.permissionResults.get(2));

        service.destroy();
        // Clears earlier started activities, so the final null check sees only what the last
        // request started.
        shadowOf(app).clearNextStartedActivities();
        ScreenShareNative.requestScreenSharePermission();
        idle();
        androidStartsTheService();
        assertEquals("the held grant asks no prompt", 4, ScreenShareNative.permissionResults.size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * A plain Intent answer carries no projection: start returns false, yet the sizes are still
     * logged. The expected image keeps the window's aspect ratio: 576/1080 applied to 2340 gives
     * 1248.
     */
    @Test
    public void captureSizesTheImageAndReleasesWithoutAProjection() {
        Display display = ((WindowManager) app.getSystemService("window")).getDefaultDisplay();
        ShadowDisplay shadow = shadowOf(display);
        shadow.setRealWidth(1080);
        shadow.setRealHeight(2340);
        askAndAnswer(Activity.RESULT_OK);
        androidStartsTheService();

        assertFalse(ScreenShareNative.startScreenCapture());
        boolean sized = ShadowLog.getLogsForTag("CRLog").stream()
                .anyMatch(log -> log.msg.contains("windowSize:1080x2340 imageSize:576x1248"));
        assertTrue(sized);
        ScreenShareNative.stopScreenCapture();
        // Runs main-looper tasks due within 200 ms, so release work scheduled after stop has run
        // before the log is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowLog.getLogsForTag("CRLog").stream().anyMatch(log -> log.msg.contains("mCaptureCount:0")));
    }

    /**
     * The shadow gives captured images an RGBA plane, and the projection comes from
     * SystemProjection's answer. Frames therefore reach the native side, and the projection's stop
     * can be checked.
     */
    @Test
    @Config(shadows = ShadowRgbaFrame.class)
    public void grantedCaptureSendsFramesFollowsRotationAndReleases() throws Exception {
        ShadowDisplay shadow = shadowOf(((WindowManager) app.getSystemService("window")).getDefaultDisplay());
        shadow.setRealWidth(1080);
        shadow.setRealHeight(2340);
        // as the platform does: MediaProjection's callback rule (change 269849258) holds above target 33
        int target = app.getApplicationInfo().targetSdkVersion;
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 269849258L || target > 33;
            }
        });
        SystemProjection system = new SystemProjection();
        askAndAnswer(Activity.RESULT_OK, system.answer());
        ServiceController<ScreenCaptureService> service = androidStartsTheService();

        // In the first frame the row stride may exceed 576 × 4 = 2304 bytes, which allows padded
        // rows, and the scale is 576/1080 ≈ 0.5333.
        assertTrue(ScreenShareNative.startScreenCapture());
        systemDrawsAFrame();
        ScreenShareNative.Frame frame = ScreenShareNative.frames.get(0);
        assertEquals(576, frame.width);
        assertEquals(1248, frame.height);
        assertTrue(frame.stride >= 576 * 4);
        assertEquals(576f / 1080, frame.scale, 1e-6);

        VirtualDisplay portrait = capturingDisplay();
        // The test rotates by switching to landscape qualifiers, swapping the real size and
        // calling the service's onConfigurationChanged itself. The service must then build a new
        // display, whose frames are 1280x588.
        RuntimeEnvironment.setQualifiers("+land");
        shadow.setRealWidth(2340);
        shadow.setRealHeight(1080);
        service.get().onConfigurationChanged(app.getResources().getConfiguration());
        assertNotSame("the rotation rebuilds the display", portrait, capturingDisplay());
        systemDrawsAFrame();
        assertEquals(1280, ScreenShareNative.frames.get(1).width);
        assertEquals(588, ScreenShareNative.frames.get(1).height);

        // Stopping must end the system projection and make the service stop itself once the
        // scheduled work has run.
        ScreenShareNative.stopScreenCapture();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("the projection ends", system.stopped);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * The height starts at 0, meaning no bar. Making the real height 126 px larger than the
     * reported height shows a bar. In landscape the bar is measured from the width, so only a
     * wider real display gives a non-zero width.
     */
    @Test
    public void navigationBarShowsWhereTheRealSizeIsLarger() {
        Display display = ((WindowManager) app.getSystemService("window")).getDefaultDisplay();
        assertEquals(0, ScreenCapture.getNavigationBarHeight(app));
        shadowOf(display).setRealHeight(display.getHeight() + 126);
        assertTrue(ScreenCapture.isNavigationBarShow(app));
        assertTrue(ScreenCapture.getNavigationBarHeight(app) > 0);

        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("landscape: no wider real display, no bar", 0, ScreenCapture.getNavigationBarWidth(app));
        shadowOf(display).setRealWidth(display.getWidth() + 126);
        assertTrue(ScreenCapture.getNavigationBarWidth(app) > 0);
    }
}
