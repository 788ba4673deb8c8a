package com.zalrorex.ysyidao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.zalrorex.meetinglibrary.JXYVideoActivity;
import com.zalrorex.meetinglibrary.component.MeetingHookProxy;
import com.zalrorex.meetinglibrary.services.ForegroundService;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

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
    private final Application app = RuntimeEnvironment.getApplication();

    /** A script callback that prints its answers. */
    private static UniJSCallback print(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("  " + name + " <- " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printViews(View view, String indent) {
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
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launcher intent: " + launcher.getComponent().getClassName());
        Activity test = Robolectric.buildActivity(TestActivity.class, launcher).setup().get();
        printViews(test.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        test.findViewById(R.id.button).performClick();
        Intent next = shadowOf(test).getNextStartedActivity();
        Activity video = Robolectric.buildActivity(JXYVideoActivity.class, next).setup().get();
        System.out.println("== after the tap: " + video.getClass().getSimpleName());
        printViews(video.getWindow().getDecorView().findViewById(android.R.id.content), "  ");

        System.out.println("== uni-app host: hooks");
        new MeetingHookProxy().onCreate(app);
        System.out.println("  MeetingModule -> " + UniSDKEngine.getModuleClass("MeetingModule").getName());

        System.out.println("== MeetingModule: init and login");
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ForegroundService.class),
                new ComponentName(app, ForegroundService.class), service.onBind(new Intent()));
        UniModule module = UniSDKEngine.createModule("MeetingModule", new UniSDKInstance(video));
        com.zalrorex.meetinglibrary.component.MeetingModule meeting = (com.zalrorex.meetinglibrary.component.MeetingModule) module;
        meeting.registerCallback("loginSuccess", print("loginSuccess"));
        meeting.init(print("init"));
        idle();
        JSONObject login = new JSONObject();
        login.put("server", "127.0.0.1:2727");
        login.put("userID", "parent-1");
        login.put("nickName", "Parent");
        login.put("authAccount", "acct");
        login.put("authPswd", "secret");
        meeting.login(login);
        idle();
        System.out.println("  isLogin() = " + meeting.isLogin());
    }
}
