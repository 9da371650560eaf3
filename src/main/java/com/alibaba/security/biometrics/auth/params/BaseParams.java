/*
 * Keeps SDK settings in one Bundle that subclasses fill through the protected field; getParams
 * exposes that live Bundle for edits in place, while buildParams hands out a new one with the same
 * mappings.
 */
package com.alibaba.security.biometrics.auth.params;

import android.os.Bundle;

/**
 * SDK参数的基类
 */
public abstract class BaseParams {
    protected Bundle params = new Bundle();

    public Bundle buildParams() {
        Bundle buffer = new Bundle();
        buffer.putAll(params);
        return buffer;
    }

    public void clear() {
        params.clear();
    }

    /**
     * 将接入方传输进来的值赋值到内存数据中。
     */
    public void explainParams(Bundle newParams) {
        // Clearing first means keys set earlier, such as defaults, do not survive the copy.
        clear();
        params.putAll(newParams);
    }

    public String getParam(String key) {
        return params.getString(key);
    }

    public Bundle getParams() {
        return params;
    }

    public void setParam(String key, String value) {
        params.putString(key, value);
    }
}
