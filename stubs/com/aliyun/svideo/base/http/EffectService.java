/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideo.base.http;

public class EffectService {
    private static String appInfo;

    public static void setAppInfo(String appName, String packageName, String version, long versionCode) {
        appInfo = appName + "/" + packageName + "/" + version + "/" + versionCode;
    }

    public static String getAppInfo() {
        return appInfo;
    }
}
