/*
 * Starts the app from its launcher intent under Robolectric, prints the first screen's view tree,
 * taps its button and builds the activity that the tap asked for. That activity is then the
 * context of every UniSDKInstance. With it, the example acts as the uni-app host: it runs the
 * plug-ins' hook proxies, creates modules by registered name and by class, and calls their script
 * methods with callbacks that print their answers. Queued work only runs when the main looper is
 * idled, so idle() follows each call whose answer comes back later. Everything is printed, and
 * nothing is asserted.
 */
package com.zalrorex.ysyidao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.asvsnap.ASVSnapAppProxy;
import com.velrotor.asvsnap.RecordButtonComponent;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderComponent;
import com.zalrorex.analysislibrary.AnalysisHookProxy;
import com.zalrorex.analysislibrary.AnalysisModule;
import com.zalrorex.cameralibrary.CameraComponent;
import com.zalrorex.cameralibrary.OcrCameraModule;
import com.zalrorex.cameralibrary.RecorderModule;
import com.zalrorex.cameralibrary.RecorderModule2;
import com.zalrorex.meetinglibrary.component.FaceUIViewComponent;
import com.zalrorex.meetinglibrary.component.VideoUIViewComponent;
import com.zalrorex.paylibrary.PayModule;
import com.zalrorex.meetinglibrary.JXYVideoActivity;
import com.zalrorex.meetinglibrary.component.MeetingHookProxy;
import com.zalrorex.meetinglibrary.services.ForegroundService;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric from its launcher, taps its button, then plays the
 * uni-app host's part for the plug-ins and prints what comes back. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The Robolectric application: its package manager finds the launcher, the hook proxies get it
     * in onCreate, and its shadow routes the service binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A script callback that prints its answers. */
    private static UniJSCallback print(String name) {
        // Each answer is printed with the callback's name, so answers from different calls can be
        // told apart.
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("  " + name + " <- " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Answers that keep the callback alive print the same way, so a callback answered
                // many times shows every answer.
                invoke(data);
            }
        };
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, posted callbacks and answers included,
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printViews(View view, String indent) {
        // Prints one line per view, adding its id's resource entry name when the id is positive,
        // then recurses into the children with two more spaces, so depth shows as indent.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() {
        // The launcher intent is taken from the installed manifest, so the example starts where a
        // user would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launcher intent: " + launcher.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so the layout
        // exists before the views are printed and the button is clicked.
        Activity test = Robolectric.buildActivity(TestActivity.class, launcher).setup().get();
        printViews(test.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        test.findViewById(R.id.button).performClick();
        // Robolectric records started activities instead of launching them, so the intent from the
        // click is read from the shadow and built by hand.
        Intent next = shadowOf(test).getNextStartedActivity();
        Activity video = Robolectric.buildActivity(JXYVideoActivity.class, next).setup().get();
        System.out.println("== after the tap: " + video.getClass().getSimpleName());
        printViews(video.getWindow().getDecorView().findViewById(android.R.id.content), "  ");

        System.out.println("== uni-app host: hooks");
        // The hook runs before MeetingModule is looked up by name, and the print shows which class
        // the engine holds for that name.
        new MeetingHookProxy().onCreate(app);
        System.out.println("  MeetingModule -> " + UniSDKEngine.getModuleClass("MeetingModule").getName());

        System.out.println("== MeetingModule: init and login");
        // The service is created by hand and its binder handed to the shadow application, so a
        // bindService with an equal intent connects straight to this instance.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ForegroundService.class),
                new ComponentName(app, ForegroundService.class), service.onBind(new Intent()));
        // The module gets the video activity as its page context; the cast on the next line holds
        // only if the engine's class for the name is MeetingModule.
        UniModule module = UniSDKEngine.createModule("MeetingModule", new UniSDKInstance(video));
        com.zalrorex.meetinglibrary.component.MeetingModule meeting = (com.zalrorex.meetinglibrary.component.MeetingModule) module;
        // The named callback is registered before init and login run, so it is in place before
        // either of them can answer.
        meeting.registerCallback("loginSuccess", print("loginSuccess"));
        meeting.init(print("init"));
        // Lets init's queued work and its answer run before login is sent.
        idle();
        JSONObject login = new JSONObject();
        login.put("server", "127.0.0.1:2727");
        login.put("userID", "parent-1");
        login.put("nickName", "Parent");
        login.put("authAccount", "acct");
        login.put("authPswd", "secret");
        meeting.login(login);
        // Drains login's queued work, so isLogin() reads the state it left.
        idle();
        System.out.println("  isLogin() = " + meeting.isLogin());

        System.out.println("== AnalysisHookProxy and ASVSnapAppProxy");
        // Both proxies run before the names below are resolved; each name's module is created and
        // only its class name is printed.
        new AnalysisHookProxy().onCreate(app);
        new ASVSnapAppProxy().onCreate(app);
        for (String name : new String[]{"VOD-Upload", "VOD-SVideoUpload", "ASV-SnapCrop", "ASV-Recorder"}) {
            System.out.println("  " + name + " -> " + UniSDKEngine.createModule(name, new UniSDKInstance(video)).getClass().getName());
        }
        System.out.println("  asv_recorder_view -> " + UniSDKEngine.getComponentClass("asv_recorder_view").getName());

        System.out.println("== modules and components the host makes from its plug-in configuration");
        // One page instance on the video activity is shared by every module and component created
        // from here on.
        UniSDKInstance page = new UniSDKInstance(video);
        UniSDKEngine.createModule(AnalysisModule.class, page).initAnalysis();
        System.out.println("  AnalysisModule.initAnalysis() done");
        UniSDKEngine.createModule(PayModule.class, page).init(print("PayModule.init 1"), print("PayModule.init 2"));
        UniSDKEngine.createModule(OcrCameraModule.class, page).openCardFront(print("OcrCameraModule"));
        // The intent is read from the video activity's shadow, which records the activities
        // started for a result on it.
        System.out.println("  OcrCameraModule.openCardFront -> " + shadowOf(video).getNextStartedActivityForResult().intent);
        UniSDKEngine.createModule(RecorderModule.class, page).init();
        UniSDKEngine.createModule(RecorderModule2.class, page).stopRecord();
        System.out.println("  RecorderModule.init(), RecorderModule2.stopRecord() done");
        // A real FrameLayout inside the video activity's window gives the components an attached
        // parent, wrapped in the AbsVContainer they are created under.
        FrameLayout parent = new FrameLayout(video);
        video.addContentView(parent, new ViewGroup.LayoutParams(-1, -1));
        AbsVContainer container = new AbsVContainer(parent);
        UniSDKEngine.createComponent(CameraComponent.class, page, container).getDecibels(print("CameraComponent.getDecibels"));
        RecordButtonComponent button = UniSDKEngine.createComponent(RecordButtonComponent.class, page, container);
        // The print reads the host view's maxTime back after setTime(10).
        button.setTime(10);
        System.out.println("  RecordButtonComponent maxTime -> " + button.getHostView().getMaxTime());
        JSONObject config = new JSONObject();
        config.put("resolutionMode", 3);
        // The config holds only resolutionMode, and the printed width and height show the media
        // info the host view's recorder holds after initRecordConfig.
        AliSVideoRecorderComponent recorder = UniSDKEngine.createComponent(AliSVideoRecorderComponent.class, page, container);
        recorder.initRecordConfig(config);
        System.out.println("  AliSVideoRecorderComponent video -> " + recorder.getHostView().getRecorder().getMediaInfo().getVideoWidth()
                + "x" + recorder.getHostView().getRecorder().getMediaInfo().getVideoHeight());
        VideoUIViewComponent videoView = UniSDKEngine.createComponent(VideoUIViewComponent.class, page, container);
        // The printed layout size, in pixels, shows what setType("self") gave the host view.
        videoView.setType("self");
        System.out.println("  VideoUIViewComponent self -> " + videoView.getHostView().getLayoutParams().width + "x"
                + videoView.getHostView().getLayoutParams().height + " px");
        FaceUIViewComponent face = UniSDKEngine.createComponent(FaceUIViewComponent.class, page, container);
        // The four numbers are passed as the face's bounds; nothing is read back, so the line only
        // shows that the call returns.
        face.setFace(10, 20, 110, 140);
        System.out.println("  FaceUIViewComponent setFace(10, 20, 110, 140) drawn");
    }
}
