/*
 * Reads an int from a JSON object, returning the given default when the key is absent.
 */
package com.velrotor.asvsnap.util;

import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

    /** 有该键时取其整数值，否则返回默认值 */
    public static int getIntValue(JSONObject json, String key, int defaultValue) {
        return json.containsKey(key) ? json.getIntValue(key) : defaultValue;
    }
}
