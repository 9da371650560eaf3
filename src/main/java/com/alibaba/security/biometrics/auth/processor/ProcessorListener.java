package com.alibaba.security.biometrics.auth.processor;

/**
 * 处理结果回调接口
 *
 */
public interface ProcessorListener {

    /**
     * 结果返回
     *
     * @param resultCode 结果码
     */
    void onResult(int resultCode);
}
