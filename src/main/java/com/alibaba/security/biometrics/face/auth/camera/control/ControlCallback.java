package com.alibaba.security.biometrics.face.auth.camera.control;

/**
 * 相机调用的回调
 */
public interface ControlCallback {

    /**
     * 完成回调
     */
    void onComplete();
}
