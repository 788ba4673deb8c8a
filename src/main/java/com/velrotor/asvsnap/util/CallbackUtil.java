/*
 * Wraps results for script callbacks in one of two JSON shapes, {code, msg} or {event, data}, and
 * drops them when no callback was given.
 */
package com.velrotor.asvsnap.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 回调 js：结果码与消息，或事件名与数据
 */
public class CallbackUtil {

    public static void onCallback(int code, String msg, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        invoke(result, callback);
    }

    public static void onCallback(String event, Object data, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("event", event);
        result.put("data", data);
        invoke(result, callback);
    }

    private static void invoke(JSONObject result, UniJSCallback callback) {
        // A null callback is allowed: the result is built and then discarded.
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
