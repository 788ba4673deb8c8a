/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.sys;

import android.app.Application;

public class AlivcSdkCore {
    public enum AlivcLogLevel {
        AlivcLogVerbose, AlivcLogDebug, AlivcLogInfo, AlivcLogWarn, AlivcLogError
    }

    private static Application application;
    private static AlivcLogLevel logLevel = AlivcLogLevel.AlivcLogInfo;

    public static void register(Application app) {
        application = app;
    }

    public static boolean isRegistered() {
        return application != null;
    }

    public static void setLogLevel(AlivcLogLevel level) {
        logLevel = level;
    }
}
