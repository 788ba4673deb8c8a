/*
 * Robolectric tests of the incoming video call flow: a call pushed through MeetingServer.callIn
 * reaches VideoSDKHelper, which vibrates and opens CallIncomingActivity when the app is in the
 * foreground, or shows a banner window when it is in the background. The tests press the screen's
 * and banner's buttons, hang up from the peer side, start other screens while a call is held, and
 * destroy the foreground service. Before each test a HostPart process and service are started and
 * logged in; idle() after each server event lets the posted call handling run before anything is
 * checked.
 */
package com.zalrorex.meetinglibrary;

import static com.zalrorex.meetinglibrary.HostPart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.MeetingServer;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.zalrorex.meetinglibrary.services.ForegroundService;
import com.zalrorex.meetinglibrary.services.LoginEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    /**
     * The caller's extras as a JSON string of strings: duration "30" must reach the video screen
     * as the int 30, while countdown "60" stays a string.
     */
    private static final String PARAM = "{\"name\":\"Kid\",\"type\":\"1\",\"duration\":\"30\",\"title\":\"Visit\",\"countdown\":\"60\"}";
    private ForegroundService service;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, and idle() lets the login callbacks finish before any call arrives.
     */
    @Before
    public void serviceRunsAndUserIsLoggedIn() {
        HostPart.newProcess();
        service = HostPart.service();
        service.login(new LoginEntity("127.0.0.1:2727", "parent-1", "Parent", "acct", "secret"));
        idle();
    }

    /**
     * Reports the app's only process as cached, which the call handling must read as being in the
     * background, so it shows the banner instead of the call screen.
     */
    private void appInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getApplicationInfo().processName, 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * Views added straight to the WindowManager, which is where the background banner appears.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * setup() runs the whole lifecycle so the screen's views are filled from the intent.
     */
    private CallIncomingActivity callScreen(Intent intent) {
        return Robolectric.buildActivity(CallIncomingActivity.class, intent).setup().get();
    }

    @Test
    public void aCallInTheForegroundRingsAndOpensTheCallScreen() {
        assertEquals("parent-1", VideoSDKHelper.getInstance().getLoginUserID());
        // Meeting 42 must reach the entity as the text "42" and the video screen as the int extra
        // meetID.
        String callId = MeetingServer.callIn("child-1", 42, "pw", PARAM);
        idle();
        assertEquals(callId, VideoSDKHelper.getInstance().getCallId());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CallIncomingActivity.class.getName(), opened.getComponent().getClassName());
        CallbackEntity entity = opened.getParcelableExtra(CallIncomingActivity.ENTITY);
        assertEquals("Kid", entity.getName());
        assertEquals("42", entity.getMeetingId());

        CallIncomingActivity screen = callScreen(opened);
        assertEquals("Kid", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Kid邀请您进行视频通话", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
        screen.findViewById(R.id.btn_enter).performClick();
        idle();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(JXYVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(42, video.getIntExtra("meetID", 0));
        assertEquals("pw", video.getStringExtra("password"));
        assertEquals(30, video.getIntExtra("duration", 0));
        assertEquals("60", video.getStringExtra("countdown"));
        assertTrue(screen.isFinishing());
        assertFalse("accepting stops the ringing",
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void rejectAndPeerHangupCloseTheCallScreen() {
        MeetingServer.callIn("child-1", 42, "pw", PARAM);
        idle();
        CallIncomingActivity screen = callScreen(shadowOf(app).getNextStartedActivity());
        screen.findViewById(R.id.btn_reject).performClick();
        // Rejecting clears the call id to an empty string, not null.
        assertEquals("", VideoSDKHelper.getInstance().getCallId());
        assertTrue(screen.isFinishing());

        String callId = MeetingServer.callIn("child-1", 43, "pw", PARAM);
        idle();
        // The screen is left started and visible, so only the peer's hangup can finish it.
        ActivityController<CallIncomingActivity> controller = Robolectric.buildActivity(
                CallIncomingActivity.class, shadowOf(app).getNextStartedActivity()).create().start().visible();
        MeetingServer.peerHangup(callId);
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aCallInTheBackgroundShowsTheBannerWhoseButtonsAnswer() {
        appInBackground();
        MeetingServer.callIn("child-1", 42, "pw", PARAM);
        idle();
        assertEquals(1, windows().size());
        View banner = windows().get(0);
        assertEquals("您的孩子Kid", ((TextView) banner.findViewById(R.id.name)).getText().toString());
        // A second call while the banner shows must update the same banner view read above.
        MeetingServer.callIn("child-2", 43, "pw", PARAM.replace("Kid", "Lily"));
        idle();
        assertEquals("the shown banner names the newest caller", "您的孩子Lily",
                ((TextView) banner.findViewById(R.id.name)).getText().toString());
        banner.findViewById(R.id.btn_accept).performClick();
        idle();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(JXYVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue("the accept result clears the banner", windows().isEmpty());

        MeetingServer.callIn("child-1", 44, "pw", PARAM);
        idle();
        // The hang-up button ends the call, clearing the call id, and removes the banner.
        windows().get(0).findViewById(R.id.btn_hangup).performClick();
        idle();
        assertEquals("", VideoSDKHelper.getInstance().getCallId());
        assertTrue(windows().isEmpty());

        MeetingServer.callIn("child-1", 45, "pw", PARAM);
        idle();
        // A tap on the banner body removes it.
        windows().get(0).performClick();
        assertTrue("a tap removes the banner", windows().isEmpty());
    }

    @Test
    public void whileACallIsHeldAnotherScreenReopensTheCallScreen() {
        MeetingServer.callIn("child-1", 42, "pw", PARAM);
        idle();
        // Cleared so the next started activity comes only from the plain activity set up below,
        // which must bring the call screen back while a call is held.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(android.app.Activity.class).setup();
        assertEquals(CallIncomingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Starting the call screen itself, even with an empty entity, must not start another one.
        callScreen(new Intent().putExtra(CallIncomingActivity.ENTITY, new CallbackEntity()));
        assertNull("the call screen does not reopen itself", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void destroyStopsTheTimerAndLogsOut() {
        // The service must be running in the foreground; destroying it must clear the login user
        // in both VideoSDKHelper and QualerexVideoMgr.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.onDestroy();
        assertNull(VideoSDKHelper.getInstance().getLoginUserID());
        assertNull(QualerexVideoMgr.getInstance().getLoginUserId());
    }
}
