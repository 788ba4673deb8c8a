/*
 * Collects key/value pairs in one map and, on getParams, nests that map under "detail" in an outer
 * map used as a payload.
 */
package com.zalrorex.cameralibrary;

import java.util.HashMap;
import java.util.Map;

public class CallBackEntity {

    private Map<String, Object> params = new HashMap<>();
    private Map<String, Object> obj = new HashMap<>();

    public void putObject(String key, Object value) {
        this.obj.put(key, value);
    }

    public Map<String, Object> getParams() {
        params.put("detail", obj);
        return params;
    }
}
