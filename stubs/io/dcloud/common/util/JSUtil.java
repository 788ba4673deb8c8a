/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.common.util;

import com.alibaba.fastjson.JSON;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    /** Calls the page's callback with the message, as a JSON value or as a string. */
    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean isJson, boolean keepAlive) {
        if (webview == null) {
            return;
        }
        String value = isJson ? message : JSON.toJSONString(message);
        webview.executeScript("__callback(" + JSON.toJSONString(callbackId) + "," + value + "," + status
                + "," + keepAlive + ")");
    }
}
