package com.alibaba.security.biometrics.face.auth.camera;

/**
 * 相机回调
 */
public interface CameraListener {

    /**
     * Called only after parameters are applied and the preview has started.
     */
    void onPreviewStarted();

    /**
     * 相机异常
     *
     * @param errorCode 错误码
     */
    void onError(int errorCode);
}
