/*
 * Sets up what the host app and Android would provide around the meeting plug-ins: a reset process
 * state, started and bound services, a resumed page, and control over the main looper's clock.
 * Tests call newProcess first, then create services, pages and containers, and run posted work
 * with idle or serverAnswers. The services list is shared static state: service adds to it, and
 * newProcess destroys and empties it, so no keep-alive timer from one test outlives that test.
 */
package com.zalrorex.meetinglibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.FrameLayout;
import android.os.Looper;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.zalrorex.meetinglibrary.component.MeetingModule;
import com.zalrorex.meetinglibrary.services.ForegroundService;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the host and Android do around the plug-ins in the tests. */
public class HostPart {

    /** A script callback that keeps what it was answered, from any thread. */
    public static class Answers implements UniJSCallback {
        /**
         * Callbacks may answer from worker threads while the test reads, so a thread-safe list
         * keeps the answers in order of arrival.
         */
        public final List<Object> all = new CopyOnWriteArrayList<>();

        /**
         * Both kinds of invocation record the same way, so a test sees one-shot and kept-alive
         * answers alike.
         */
        @Override
        public void invoke(Object data) {
            all.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            all.add(data);
        }

        public Object last() {
            // Returns null when nothing has been answered yet, so a test can assert on a missing
            // answer without an index error.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }

        /** How many answers carry this msg, at the top or in their detail. */
        public long count(String msg) {
            // Every answer must be a Map or the cast throws. An answer counts once whether it
            // matches at the top, in its detail, or in both: {msg: x, detail: {msg: x}} counts 1.
            return all.stream().filter(a -> {
                Object detail = ((Map<?, ?>) a).get("detail");
                return msg.equals(((Map<?, ?>) a).get("msg")) || detail instanceof Map && msg.equals(((Map<?, ?>) detail).get("msg"));
            }).count();
        }
    }

    /**
     * A fresh app process, as each test needs: the SDK released, the device's default ringtone
     * set, and the process-wide state of the meeting library back at its start.
     */
    public static void newProcess() {
        // the last process ends: its services go, with their keep-alive timers
        for (ForegroundService service : services) {
            service.onDestroy();
        }
        services.clear();
        // Releases the SDK, so the next init starts with nothing held from the last test.
        com.qualerex.cloudroomvideosdk.QualerexVideoSDK.getInstance().uninit();
        // Every media source reports a 250 ms duration and no preparation delay, so a ringtone
        // prepares and ends within a short advance of the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE,
                Uri.parse("android.resource://com.zalrorex.ysyidao/raw/classicring"));
        try {
            Field helper = VideoSDKHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            // Nulls the static instance, so the next getInstance call builds a new helper instead
            // of reusing the last test's one.
            helper.set(null, null);
            // The static callback map is cleared, so listeners registered in one test are not
            // answered in the next.
            Field callbacks = MeetingModule.class.getDeclaredField("callbacks");
            callbacks.setAccessible(true);
            ((Map<?, ?>) callbacks.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed field makes the setup fail loudly instead of leaving stale state behind.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holds every service made by service(), including those made for binding; newProcess destroys
     * them and empties the list.
     */
    private static final List<ForegroundService> services = new ArrayList<>();

    /** Android creates and starts ForegroundService. */
    public static ForegroundService service() {
        // Runs onCreate and then onStartCommand with flags 0 and start ID 1, as a start request
        // would.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    /** Android creates ForegroundService when a module binds it, and hands its binder back. */
    public static ForegroundService serviceForBinding() {
        // Goes through service(), so this instance is also tracked for teardown.
        ForegroundService service = service();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), ForegroundService.class);
        // After this, bindService with an intent for ForegroundService connects to this same
        // instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), ForegroundService.class), name,
                service.onBind(new Intent()));
        return service;
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock, so delayed
        // tasks keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The meeting server's answers arrive, one network delay later. */
    public static void serverAnswers() {
        // Moves the clock forward by the SDK's network delay and runs every task that falls due
        // within it, such as replies posted by MeetingServer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QualerexVideoMeeting.NETWORK_DELAY_MS));
    }

    public static Activity page() {
        // setup takes the activity through create, start and resume, so it behaves as a visible
        // page.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A container on the page, attached to its window. */
    public static AbsVContainer container(Activity page) {
        FrameLayout frame = new FrameLayout(page);
        // Setting the frame as the content attaches it to the page's window before the container
        // wraps it.
        page.setContentView(frame);
        return new AbsVContainer(frame);
    }
}
