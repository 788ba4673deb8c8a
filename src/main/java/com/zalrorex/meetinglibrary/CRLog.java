/*
 * Forwards log lines to the video SDK's writeLog at a chosen level. Each message is prefixed with
 * its tag and a colon. The four public methods differ only in the level they pass.
 */
package com.zalrorex.meetinglibrary;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;

/**
 * 通过CloudroomVideoSDK按等级写入日志。
 */
public class CRLog {

    private static void log(SDK_LOG_LEVEL_DEF level, String TAG, String str) {
        // Example: tag "Meet" and message "joined" are written as "Meet:joined".
        QualerexVideoSDK.getInstance().writeLog(level, TAG + ":" + str);
    }

    public static void debug(String tag,String str) {
        log(SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG, tag, str);
    }

    public static void info(String tag,String str) {
        log(SDK_LOG_LEVEL_DEF.SDKLEVEL_INFO, tag, str);
    }

    public static void warn(String tag,String str) {
        log(SDK_LOG_LEVEL_DEF.SDKLEVEL_WARN, tag, str);
    }

    public static void error(String tag,String str) {
        log(SDK_LOG_LEVEL_DEF.SDKLEVEL_ERR, tag, str);
    }
}
