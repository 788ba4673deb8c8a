/*
 * At application start, registers MeetingModule with the Weex engine under the name
 * "MeetingModule", so script can call it by that name. A sub-process start does nothing.
 */
package com.zalrorex.meetinglibrary.component;

import android.app.Application;
import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class MeetingHookProxy implements UniAppHookProxy {
    private Context context = null;

    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerModule("MeetingModule", MeetingModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
