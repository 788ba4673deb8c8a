/*
 * Drives the video call screen end to end on the main looper. Before each test, a service logs in.
 * The screen is then launched with a meeting ID and password, waited through its delayed entry and
 * the server's reply, and joined by a peer. Tests check the entering dialog; the camera, speaker
 * and voice-mode controls; network and headset events; the call clock and tips image; and that a
 * local hangup, a peer hangup or a failed entry finishes the activity. Assertions read the shared
 * SDK singletons directly to see what the screen told them.
 */
package com.zalrorex.meetinglibrary;

import static com.zalrorex.meetinglibrary.HostPart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.MeetingServer;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.zalrorex.meetinglibrary.databinding.ActivityJxyVideoBinding;
import com.zalrorex.meetinglibrary.services.ForegroundService;
import com.zalrorex.meetinglibrary.services.LoginEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JXYVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the process-wide meeting object the screen drives, so assertions check its state as
     * well as the views.
     */
    private final QualerexVideoMeeting meeting = QualerexVideoMeeting.getInstance();

    @Before
    public void loggedIn() {
        // Resets the static state first, so the login below does not depend on an earlier test.
        HostPart.newProcess();
        HostPart.service()
                .login(new LoginEntity("127.0.0.1:2727", "parent-1", "Parent", "acct", "secret"));
        // Lets the posted login work finish before any test opens the screen.
        idle();
    }

    /**
     * Kept so a test can take the screen through pause, stop and destroy after using it.
     */
    private ActivityController<JXYVideoActivity> screen;

    private JXYVideoActivity enteredScreen() {
        // Granting both permissions up front makes the screen enter without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, JXYVideoActivity.class).putExtra("meetID", 42).putExtra("password", "pw")
                .putExtra("name", "Kid");
        screen = Robolectric.buildActivity(JXYVideoActivity.class, intent).setup();
        JXYVideoActivity activity = screen.get();
        // The screen's entry is delayed: the first test sees meeting ID 0 before this two-second
        // wait and 42 after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The server's answer to the entry arrives next.
        HostPart.serverAnswers();
        // The peer joins only after the local user is in, so both videos can be checked.
        MeetingServer.userEnterMeeting("child-1");
        idle();
        return activity;
    }

    private VideoUIView view(JXYVideoActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void entryShowsBothVideosAndCountsTheCallTime() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, JXYVideoActivity.class).putExtra("meetID", 42).putExtra("password", "pw");
        JXYVideoActivity activity = Robolectric.buildActivity(JXYVideoActivity.class, intent).setup().get();
        idle();
        // Right after setup, with only due tasks run, the entering dialog shows and no meeting has
        // been entered yet.
        assertTrue("the entering dialog", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, meeting.getMeetingId());
        MeetingServer.userEnterMeeting("child-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(42, meeting.getMeetingId());
        HostPart.serverAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("the front camera, second in the list", 2, meeting.getDefaultVideo("parent-1"));
        // These are the settings applied on entry: video 720 wide at 12 frames per second, the
        // microphone open and sound sent to the speaker.
        assertEquals(720, meeting.getVideoCfg().size.width);
        assertEquals(12, meeting.getVideoCfg().fps);
        assertTrue(meeting.isMicOpen("parent-1"));
        assertTrue(meeting.getSpeakerOut());
        assertEquals("parent-1", view(activity, R.id.yuv_self).getUsrVideoId().userId);

        MeetingServer.userEnterMeeting("child-1");
        // Three seconds pass before the peer's video is bound to the peer view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("child-1", view(activity, R.id.yuv_peer).getUsrVideoId().userId);
        TextView time = activity.findViewById(R.id.tv_time);
        // substring(6) takes the seconds out of an hh:mm:ss text. For example, 00:00:03 gives 3,
        // so one second later the text must read 00:00:04. This holds only while the call is under
        // a minute.
        int seconds = Integer.parseInt(time.getText().toString().substring(6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.format("00:00:%02d", seconds + 1), time.getText().toString());
        // The tips image shows at first and is gone twelve seconds later.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_tips).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.GONE, activity.findViewById(R.id.image_tips).getVisibility());
    }

    @Test
    public void aFailedEntryClosesTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Logging the manager out makes the entry fail, and that failure must finish the screen.
        com.qualerex.cloudroomvideosdk.QualerexVideoMgr.getInstance().logout();
        Intent intent = new Intent(app, JXYVideoActivity.class).putExtra("meetID", 42);
        JXYVideoActivity activity = Robolectric.buildActivity(JXYVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        HostPart.serverAnswers();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionsItAsksAndAGrantEntersAtOnce() {
        Intent intent = new Intent(app, JXYVideoActivity.class).putExtra("meetID", 42);
        // No permission was granted, so setup asks for them instead of entering.
        JXYVideoActivity activity = Robolectric.buildActivity(JXYVideoActivity.class, intent).setup().get();
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // One denial among the two results is enough for the toast; the permission names are left
        // null.
        activity.onRequestPermissionsResult(1000, new String[2], denied);
        assertEquals("请手动打开相机及麦克风权限", ShadowToast.getTextOfLatestToast());
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // A later full grant enters after only due tasks run, with no two-second wait.
        activity.onRequestPermissionsResult(1000, new String[2], granted);
        idle();
        assertEquals(42, meeting.getMeetingId());
        HostPart.serverAnswers();
        assertFalse("entered: the entering dialog is gone", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void controlsTurnCameraSpeakerAndVoiceMode() {
        JXYVideoActivity activity = enteredScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_switchcamera_layout).getVisibility());
        activity.findViewById(R.id.btn_switchcamera).performClick();
        idle();
        assertEquals("from the front camera to the back one", 1, meeting.getDefaultVideo("parent-1"));

        activity.findViewById(R.id.btn_camera).performClick();
        idle();
        assertEquals(VSTATUS.VCLOSE, meeting.getVideoStatus("parent-1"));
        assertEquals("摄像头已关", ((TextView) activity.findViewById(R.id.tv_camera)).getText().toString());
        // With the camera closed, the switch does not act and only shows a toast.
        activity.findViewById(R.id.btn_switchcamera).performClick();
        assertEquals("摄像头未打开", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_switch_out).performClick();
        assertFalse(meeting.getSpeakerOut());
        assertEquals("扬声器已关", ((TextView) activity.findViewById(R.id.tv_switch_out)).getText().toString());

        // Voice mode closes the peer's video, hides the peer view and hides the camera control.
        activity.findViewById(R.id.btn_switch_voice).performClick();
        idle();
        assertEquals(VSTATUS.VCLOSE, meeting.getVideoStatus("child-1"));
        assertEquals(View.GONE, activity.findViewById(R.id.yuv_peer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_camera_layout).getVisibility());

        View options = activity.findViewById(R.id.view_options);
        // The root click toggles the options panel, whichever state it starts in.
        int shown = options.getVisibility();
        activity.findViewById(R.id.root).performClick();
        assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, options.getVisibility());
        // Back returns true, so the key is consumed.
        assertTrue("Back does nothing", activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
    }

    @Test
    public void netStateHeadsetAndHangup() {
        // The call comes in before the screen opens, so the screen's hangup has a call ID to end
        // with the server.
        String callId = MeetingServer.callIn("child-1", 42, "pw", "{\"name\":\"Kid\"}");
        idle();
        List<String> hungUp = new ArrayList<>();
        // Records the IDs of the calls the manager reports as hung up.
        QualerexVideoMgr.getInstance().registerCallback(new CRMgrCallback() {
            @Override
            public void hangupCallSuccess(String id, String cookie) {
                hungUp.add(id);
            }
        });
        JXYVideoActivity activity = enteredScreen();
        // Each change of net state is reported by a toast: the first value as a poor line, the
        // second as recovered.
        MeetingServer.netStateChanged(3);
        idle();
        assertEquals("网络不太通畅", ShadowToast.getTextOfLatestToast());
        MeetingServer.netStateChanged(9);
        idle();
        assertEquals("网络恢复正常", ShadowToast.getTextOfLatestToast());

        // A plugged headset, state 1, moves the sound off the speaker.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertFalse(meeting.getSpeakerOut());

        activity.findViewById(R.id.btn_hangup).performClick();
        // The hangup finishes the screen and leaves the meeting at once; the server's confirmation
        // needs a further idle.
        assertTrue(activity.isFinishing());
        assertEquals(0, meeting.getMeetingId());
        idle();
        assertEquals("the call is hung up with the server", Collections.singletonList(callId), hungUp);
        // After destroy, the clock is read through the entity bound to the root layout.
        screen.pause().stop().destroy();
        VideoViewEntity clock = DataBindingUtil.<ActivityJxyVideoBinding>getBinding(activity.findViewById(R.id.root)).getEntity();
        String shown = clock.getTime();
        // A clock that was still running would change over these three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("the closed screen's clock stops", shown, clock.getTime());
    }

    @Test
    public void aPeerHangupClosesTheScreen() {
        String callId = MeetingServer.callIn("child-1", 42, "pw", "{\"name\":\"Kid\"}");
        idle();
        JXYVideoActivity activity = enteredScreen();
        // The peer hangs up the call that came in, and the screen finishes by itself.
        MeetingServer.peerHangup(callId);
        idle();
        assertTrue(activity.isFinishing());
    }
}
