package com.qualerex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void nativeHalfStarts() throws Exception {
        // a fresh process: no ScreenCapture yet
        java.lang.reflect.Field instance = ScreenCapture.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScreenShareNative.permissionResults.clear();
        ScreenShareNative.initEnvironment(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The native half asks; the system's prompt answers through PermissionActivity. */
    private void askAndAnswer(int resultCode) {
        ScreenShareNative.requestScreenSharePermission();
        idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, resultCode, new Intent());
        assertTrue(activity.isFinishing());
    }

    private ServiceController<ScreenCaptureService> androidStartsTheService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ScreenCaptureService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void grantedRefusedAndHeldPermission() {
        askAndAnswer(Activity.RESULT_CANCELED);
        assertEquals(Boolean.FALSE, ScreenShareNative.permissionResults.get(0));

        askAndAnswer(Activity.RESULT_OK);
        ServiceController<ScreenCaptureService> service = androidStartsTheService();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(Boolean.TRUE, ScreenShareNative.permissionResults.get(1));

        service.destroy();
        shadowOf(app).clearNextStartedActivities();
        ScreenShareNative.requestScreenSharePermission();
        idle();
        androidStartsTheService();
        assertEquals("the held grant asks no prompt", 3, ScreenShareNative.permissionResults.size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowLog.getLogsForTag("CRLog").stream().anyMatch(log -> log.msg.contains("mCaptureCount:0")));
    }

    @Test
    public void navigationBarShowsWhereTheRealSizeIsLarger() {
        Display display = ((WindowManager) app.getSystemService("window")).getDefaultDisplay();
        assertEquals(0, ScreenCapture.getNavigationBarHeight(app));
        shadowOf(display).setRealHeight(display.getHeight() + 126);
        assertTrue(ScreenCapture.isNavigationBarShow(app));
        assertTrue(ScreenCapture.getNavigationBarHeight(app) > 0);
        assertTrue(ScreenCapture.getNavigationBarWidth(app) >= 0);
    }
}
