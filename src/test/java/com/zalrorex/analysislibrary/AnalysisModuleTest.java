package com.zalrorex.analysislibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalysisModuleTest {

    @Test
    public void hooksStartNothing() {
        AnalysisHookProxy hook = new AnalysisHookProxy();
        hook.onCreate(RuntimeEnvironment.getApplication());
        hook.onSubProcessCreate(RuntimeEnvironment.getApplication());
        assertEquals(false, UMConfigure.getInitStatus());
    }

    @Test
    public void pagesReachUmengAfterInit() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AnalysisModule module = UniSDKEngine.createModule(AnalysisModule.class, new UniSDKInstance(page));
        module.initAnalysis();
        assertTrue(ShadowLog.getLogsForTag("initAnalysis").size() == 1);
        module.setPageStart("home");
        module.setPageEnd("home");
        module.setPageStartPath("home", "/list");
        module.setPageEndPath("home", "/list");
        MobclickAgent.onPause(page);
    }
}
