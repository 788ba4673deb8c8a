/*
 * Implements UniAppHookProxy so the uni-app host can call this library when the application
 * process and its sub-processes are created; both callbacks currently do nothing.
 */
package com.zalrorex.analysislibrary;

import android.app.Application;
import android.content.Context;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class AnalysisHookProxy implements UniAppHookProxy {

    private Context context = null;

    public AnalysisHookProxy() {

    }


    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onSubProcessCreate(Application application) {
        //APP 启动后在子进程创建时触发
    }
}
