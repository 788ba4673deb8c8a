/*
 * Collects result values in obj and, on each getParams call, nests that map under the key "detail"
 * of params, so callers read the results as params.detail.
 */
package com.velrotor.asvsnap.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于asv与uni沟通时的返回结构
 */
public class CallBackEntity {
    /**
     * 其值为params，其它为扩展字段
     */
    private Map<String,Object> params = new HashMap<String,Object>();

    /**
     * asv执行后的结果
     */
    private Map<String,Object> obj = new HashMap<String,Object>();

    /**
     * 设置回调对象
     * @param key key
     * @param value value
     */
    public void putObject(String key,Object value)
    {
        this.obj.put(key,value);
    }

    public Map<String, Object> getParams() {

        // Re-put on every call and stored by reference, so values added by putObject later still
        // appear in the returned map.
        this.params.put("detail",this.obj);

        return this.params;
    }
}
