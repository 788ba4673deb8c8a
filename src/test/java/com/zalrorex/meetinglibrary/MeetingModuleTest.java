/*
 * Exercises the script-facing meeting module the way the host creates it. Each test starts from a
 * reset process, runs the hook proxy's onCreate, opens a page, makes the service bindable and then
 * gets the module by name from the engine. Script calls go in through the module's public methods.
 * Results come back through callbacks registered per event name, which HostPart.Answers records.
 * Posted work and server replies run only when a test idles the main looper, so most calls are
 * followed by idle before the assertion.
 */
package com.zalrorex.meetinglibrary;

import static com.zalrorex.meetinglibrary.HostPart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.qualerex.cloudroomvideosdk.MeetingServer;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.zalrorex.meetinglibrary.component.MeetingHookProxy;
import com.zalrorex.meetinglibrary.component.MeetingModule;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingModuleTest {
    private MeetingModule module;
    /**
     * Reused across init calls, so its list shows every init answer within one test.
     */
    private final HostPart.Answers initAnswer = new HostPart.Answers();

    @Before
    public void hostMakesTheModule() {
        HostPart.newProcess();
        // Runs the hook proxy's onCreate on the application before the module exists, as the host
        // does at start-up.
        new MeetingHookProxy().onCreate(RuntimeEnvironment.getApplication());
        Activity page = HostPart.page();
        // Prepares the binder that the module's bind request will receive.
        HostPart.serviceForBinding();
        module = (MeetingModule) UniSDKEngine.createModule("MeetingModule", new UniSDKInstance(page));
    }

    /**
     * These are the login options as the script would send them. The password is the only part
     * tests vary, and an empty one is refused.
     */
    private JSONObject credentials(String password) {
        JSONObject options = new JSONObject();
        options.put("server", "127.0.0.1:2727");
        options.put("userID", "parent-1");
        options.put("nickName", "Parent");
        options.put("authAccount", "acct");
        options.put("authPswd", password);
        return options;
    }

    private HostPart.Answers listen(String event) {
        HostPart.Answers answers = new HostPart.Answers();
        module.registerCallback(event, answers);
        return answers;
    }

    private void loggedIn() {
        // Init must come before login, because a login before init does nothing.
        module.init(initAnswer);
        idle();
        module.login(credentials("secret"));
        idle();
    }

    @Test
    public void initBindsTheServiceOnceAndAnswersSuccess() {
        module.init(initAnswer);
        idle();
        // The first init answer arrives only after the posted work runs.
        assertEquals("success", ((JSONObject) initAnswer.last()).getString("msg"));
        // A second init answers at once, without a further idle.
        module.init(initAnswer);
        assertEquals(2, initAnswer.all.size());
    }

    @Test
    public void eventsReachOnlyTheirCallbackAndTestReachesAll() {
        HostPart.Answers ok = listen("loginSuccess");
        HostPart.Answers fail = new HostPart.Answers();
        JSONObject key = new JSONObject();
        key.put("key", "loginFail");
        // An event can also be named by the key field of a JSON object.
        module.registerCallback(key, fail);
        loggedIn();
        assertEquals(1, ok.all.size());
        assertTrue(fail.all.isEmpty());

        module.unRegisterCallback("loginSuccess");
        // The test call answers every registered callback, here with notifyCallIn, while the
        // unregistered callback gets nothing.
        module.test(new JSONObject());
        assertEquals(1, ok.all.size());
        assertEquals("notifyCallIn", ((JSONObject) fail.last()).getString("msg"));
    }

    @Test
    public void loginAnswersAndIsLoginGivesTheUser() {
        HostPart.Answers ok = listen("loginSuccess");
        HostPart.Answers fail = listen("loginFail");
        module.login(credentials("secret"));
        idle();
        assertTrue("login before init does nothing", ok.all.isEmpty() && fail.all.isEmpty());

        module.init(initAnswer);
        idle();
        // An empty password is answered with the SDK's auth error code as a string, and no user is
        // left logged in.
        module.login(credentials(""));
        idle();
        assertEquals(String.valueOf(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_AUTHERROR.value()),
                ((JSONObject) fail.last()).getString("errorCode"));
        assertNull(module.isLogin());

        module.login(credentials("secret"));
        idle();
        assertEquals("loginSuccess", ((JSONObject) ok.last()).getString("msg"));
        assertEquals("parent-1", module.isLogin());
    }

    @Test
    public void logoutHangsUpLeavesAndClearsTheUser() {
        HostPart.Answers out = listen("logoutSuccess");
        // Even before init, logout answers its listener straight away.
        module.logout();
        assertEquals("a logout before init answers too", 1, out.all.size());
        loggedIn();
        MeetingServer.callIn("child-1", 42, "pw", "{\"name\":\"Kid\"}");
        idle();
        module.logout();
        idle();
        // Logout also clears the current call's ID to an empty string.
        assertEquals("", VideoSDKHelper.getInstance().getCallId());
        assertNull(module.isLogin());
        assertEquals("logoutSuccess", ((JSONObject) out.last()).getString("msg"));
    }

    @Test
    public void aHangupIsReportedOnceAndOnlyAfterAnAccept() throws ReflectiveOperationException {
        HostPart.Answers callIn = listen("notifyCallIn");
        HostPart.Answers hungup = listen("hangupCallSuccess");
        HostPart.Answers peerHungup = listen("notifyCallHungup");
        loggedIn();
        // The user-data JSON carries the name, type and record ID that later reports pass on.
        String callId = MeetingServer.callIn("child-1", 42, "pw",
                "{\"name\":\"Kid\",\"type\":\"police\",\"recordId\":\"r9\"}");
        idle();
        Map<?, ?> in = (Map<?, ?>) callIn.last();
        assertEquals(callId, in.get("callId"));
        assertEquals("Kid", in.get("name"));
        // The meeting ID reaches script as text: 42 becomes "42".
        assertEquals("42", in.get("meetingId"));
        assertEquals("pw", in.get("meetingPwd"));

        // The hangup of a call that was never accepted is not reported.
        MeetingServer.peerHangup(callId);
        idle();
        assertTrue("no report before an accept", peerHungup.all.isEmpty());

        callId = MeetingServer.callIn("child-1", 42, "pw", "{\"name\":\"Kid\",\"type\":\"police\",\"recordId\":\"r9\"}");
        idle();
        module.acceptCall(callId);
        idle();
        // Rejecting an unknown call ID must not disturb the accepted call.
        module.rejectCall("unknown");
        MeetingServer.peerHangup(callId);
        idle();
        Map<?, ?> report = (Map<?, ?>) peerHungup.last();
        assertEquals("r9", report.get("recordId"));
        assertEquals("police", report.get("type"));
        assertEquals("42", report.get("meetingId"));
        // The peer's hangup is reported once, with fields from the call's user data, and not as a
        // local hangup.
        assertEquals(1, peerHungup.all.size());
        assertTrue(hungup.all.isEmpty());

        callId = MeetingServer.callIn("child-1", 42, "pw", "{\"name\":\"Kid\",\"type\":\"police\",\"recordId\":\"r9\"}");
        idle();
        module.acceptCall(callId);
        idle();
        // the host finds a script method among the module's public methods
        MeetingModule.class.getMethod("exitVideoCall").invoke(module);
        idle();
        // The local exit reports hangupCallSuccess once, with the call's record ID.
        assertEquals("r9", ((Map<?, ?>) hungup.last()).get("recordId"));
        assertEquals(1, hungup.all.size());
    }

    @Test
    public void lineOffReportsAndDropsEveryListener() {
        HostPart.Answers lineOff = listen("lineOff");
        HostPart.Answers ok = listen("loginSuccess");
        loggedIn();
        MeetingServer.lineOff(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NETWORK_ERR);
        idle();
        // The error code arrives as text, and the line-off also logs the user out.
        assertEquals("8", ((JSONObject) lineOff.last()).getString("errorCode"));
        assertNull(module.isLogin());
        module.login(credentials("secret"));
        idle();
        // The login after the line-off is not answered to the old listener, so its count stays at
        // one from the first login.
        assertEquals("listeners were cleared", 1, ok.all.size());
    }

    @Test
    public void theKeepAliveTimerLogsInAgainAfterALineOff() throws InterruptedException {
        loggedIn();
        MeetingServer.lineOff(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NETWORK_ERR);
        idle();
        assertNull(module.isLogin());
        // the timer checks every 20 s, in real time
        for (int i = 0; i < 300 && module.isLogin() == null; i++) {
            // Up to 300 waits of 100 ms, 30 s in all, covers one 20 s check. Each idle runs
            // whatever the timer has posted to the main looper.
            Thread.sleep(100);
            idle();
        }
        assertEquals("parent-1", module.isLogin());
    }

    @Test
    public void enterMeetingAndMeetingEventsReachScript() {
        HostPart.Answers dropped = listen("meetingDropped");
        HostPart.Answers stopped = listen("meetingStopped");
        loggedIn();
        JSONObject meeting = new JSONObject();
        meeting.put("meetId", 42);
        meeting.put("password", "pw");
        // meetId and password are the keys that enterMeeting is given.
        module.enterMeeting(meeting);
        idle();
        assertEquals(42, QualerexVideoMeeting.getInstance().getMeetingId());
        module.setVideoBlur(true);
        assertTrue(QualerexVideoMeeting.getInstance().getVideoBlur());
        // Each meeting event must reach its own callback exactly once.
        MeetingServer.dropMeeting();
        MeetingServer.stopMeeting();
        idle();
        assertEquals(1, dropped.all.size());
        assertEquals(1, stopped.all.size());
    }

    @Test
    public void overlayAndBatteryChecksAnswerAndOpenSettings() {
        HostPart.Answers overlay = new HostPart.Answers();
        HostPart.Answers battery = new HostPart.Answers();
        module.checkOverlaysPermission(overlay);
        module.checkBatteryOptimization(battery);
        // Both checks answer false here: there is no overlay permission and no battery exemption.
        assertEquals(false, overlay.last());
        assertEquals(false, battery.last());
        module.startOverlaysPermission();
        module.ignoreBatteryOptimization();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The intents are read back in reverse order of the calls: the battery request, started
        // last, comes out first.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, app.getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app.getNextStartedActivity().getAction());
    }
}
