/*
 * Contract for camera preview start and stop, rotation mode and rotation angle. Its default
 * methods add no behavior of their own and only forward to the abstract ones.
 */
package com.alibaba.security.biometrics.face.auth.camera.control;

public interface CameraController {

    /**
     * 获取相机偏转角度
     */
    int getRotation(int degree);

    /**
     * 开启预览
     */
    void startPreview();

    /**
     * 设置相机预览角度是否支持翻转
     */
    void setRotationMode(boolean rotationMode);

    /**
     * 关闭预览
     */
    void stopPreview();

    /**
     * 相机是否完成初始化以及相机权限授权完成
     */
    boolean isReady();

    /**
     * Passes rawRes unchanged to getRotation as the degree.
     */
    default int play(int rawRes) {
        return getRotation(rawRes);
    }

    default void setMute(boolean muted) {
        setRotationMode(muted);
    }

    default void release() {
        stopPreview();
    }
}
