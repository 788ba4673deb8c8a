/*
 * Exposes MobclickAgent page tracking to uni-app JavaScript: initAnalysis runs first to set up
 * UMConfigure and switch to manual page collection, after which script pairs a start call with an
 * end call for each page.
 */
package com.zalrorex.analysislibrary;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class AnalysisModule extends UniModule {


    @UniJSMethod(uiThread = false)
    public void initAnalysis() {
        // 初始化友盟：上下文、设备类型为手机、不传 push secret
        UMConfigure.init(mWXSDKInstance.getContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
        // 选用MANUAL场景，$AppViewScreen不会自动采集，用户需要在每个页面手动采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        Log.i("initAnalysis", "initAnalysis");
    }

    @UniJSMethod(uiThread = false)
    public void setPageStart(String address) {
        MobclickAgent.onPageStart(address);
    }

    @UniJSMethod(uiThread = false)
    public void setPageStartPath(String address, String path) {
        // Joins without a separator, so address "home" and path "/a" report page "home/a"; the
        // matching end call must build the same name.
        MobclickAgent.onPageStart(address + path);
    }

    @UniJSMethod(uiThread = false)
    public void setPageEnd(String address) {
        MobclickAgent.onPageEnd(address);
    }

    @UniJSMethod(uiThread = false)
    public void setPageEndPath(String address, String path) {
        MobclickAgent.onPageEnd(address + path);
    }
}
