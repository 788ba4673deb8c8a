/*
 * Robolectric tests for the analytics plugin: the application hooks must leave the analytics SDK
 * uninitialised, and page starts and ends sent through AnalysisModule after initAnalysis must
 * reach MobclickAgent in order. A shadow of MobclickAgent records each page call and forwards it
 * to the real static method through a reflector interface, so the SDK's own code still runs while
 * the test sees exactly which pages arrived.
 */
package com.zalrorex.analysislibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisModuleTest {

    @Test
    public void hooksStartNothing() {
        // Both the main-process and the sub-process hook run, and neither may initialise the SDK.
        AnalysisHookProxy hook = new AnalysisHookProxy();
        hook.onCreate(RuntimeEnvironment.getApplication());
        hook.onSubProcessCreate(RuntimeEnvironment.getApplication());
        assertEquals(false, UMConfigure.getInitStatus());
    }

    /** Keeps each page that reaches Umeng, then hands it on to Umeng's own method. */
    @Implements(MobclickAgent.class)
    public static class ShadowPageRecorder {
        /**
         * Static because the shadowed methods are static; it holds "start " or "end " followed by
         * the page name, in call order.
         */
        static final List<String> pages = new ArrayList<>();

        @Implementation
        protected static void onPageStart(String page) {
            pages.add("start " + page);
            // The @Direct reflector call reaches MobclickAgent's real code and bypasses this
            // shadow, so forwarding does not loop back into onPageStart here.
            reflector(Umeng.class).onPageStart(page);
        }

        @Implementation
        protected static void onPageEnd(String page) {
            pages.add("end " + page);
            reflector(Umeng.class).onPageEnd(page);
        }
    }

    @ForType(MobclickAgent.class)
    interface Umeng {
        @Static
        @Direct
        void onPageStart(String page);

        @Static
        @Direct
        void onPageEnd(String page);
    }

    @Test
    @Config(shadows = ShadowPageRecorder.class)
    public void pagesReachUmengAfterInit() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AnalysisModule module = UniSDKEngine.createModule(AnalysisModule.class, new UniSDKInstance(page));
        module.initAnalysis();
        // initAnalysis must log exactly once under its tag.
        assertTrue(ShadowLog.getLogsForTag("initAnalysis").size() == 1);
        module.setPageStart("home");
        module.setPageEnd("home");
        // The path variants join page and path, so "home" with "/list" reaches MobclickAgent as
        // "home/list".
        module.setPageStartPath("home", "/list");
        module.setPageEndPath("home", "/list");
        MobclickAgent.onPause(page);
        assertEquals(Arrays.asList("start home", "end home", "start home/list", "end home/list"), ShadowPageRecorder.pages);
    }
}
