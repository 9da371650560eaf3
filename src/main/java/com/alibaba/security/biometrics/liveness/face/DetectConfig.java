/*
 * Holds the settings for face liveness detection as mutable fields with defaults: brightness
 * bounds 80 to 170, blur limits, a minimum face side of 150, a 10-second timeout, and eye, mouth,
 * integrity, yaw and pitch thresholds. Each setter stores its argument unchanged and each getter
 * returns the field directly, with no validation or synchronization. Only toString summarizes the
 * state, and it leaves some fields out.
 */
package com.alibaba.security.biometrics.liveness.face;

import android.os.Bundle;

/**
 * 活体检测配置类
 * 配置检测开关、色彩亮度检测相关参数、模糊度检测相关参数、超时 等
 *
 */
public class DetectConfig {

    /**
     * 调试模式
     */
    protected boolean debug = false;

    /**
     * 活动阀值
     */
    protected float activeThreshold;
    /**
     * 非活动阀值
     */
    protected float notActiveThreshold;

    /**
     * 没有人脸的阀值,默认3
     */
    protected int notFaceThreshold = 3;

    /**
     * 拍照保存照片的质量，范围是0-100,默认为80
     */
    protected int photoCompressQuality = 80;
    /**
     * 用于初始化配置文件
     */
    protected Bundle configs = new Bundle();

    /**
     * 亮度的最小值
     */
    protected int minBrightness = 80;

    /**
     * 亮度的最大值
     */
    protected int maxBrightness = 170;

    /**
     * 相对运动模糊的最大值
     */
    protected float motionBlur = 0.1f;

    /**
     * 高斯模糊的最大值
     */
    protected float gaussianBlur = 0.08f;

    /**
     * 人脸的最小边长度
     */
    protected float minFaceSize = 150f;

    /**
     * 超时，单位毫秒 10s
     */
    protected long timeout = 10 * 1000;

    /**
     *  眼睛睁大睁小阈值
     */
    protected float eyeOpenThreshold = 0.3f;

    /**
     *  嘴巴张大张小阈值
     */
    protected float mouthOpenThreshold = 0.4f;

    /**
     * 检测完整度阈值。默认 0.90
     */
    protected float integrity = 0.9f;

    /**
     * 检测过程中左右看偏头角度阈值，默认0.17。
     */
    protected float yawAngle = 0.17f;

    /**
     * 检测过程中上下看偏头角度阈值，默认0.17。
     */
    protected float pitchAngle = 0.17f;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public float getActiveThreshold() {
        return activeThreshold;
    }

    /**
     * activeThreshold and notActiveThreshold have no initializer, so they read as 0.0f until set,
     * unlike the other numeric fields.
     */
    public void setActiveThreshold(float activeThreshold) {
        this.activeThreshold = activeThreshold;
    }

    public float getNotActiveThreshold() {
        return notActiveThreshold;
    }

    public void setNotActiveThreshold(float notActiveThreshold) {
        this.notActiveThreshold = notActiveThreshold;
    }

    public int getNotFaceThreshold() {
        return notFaceThreshold;
    }

    /**
     * The default is 3; any int is accepted, including zero or negative values.
     */
    public void setNotFaceThreshold(int notFaceThreshold) {
        this.notFaceThreshold = notFaceThreshold;
    }

    /**
     * Returns the held Bundle itself rather than a copy, so entries a caller puts into it change
     * this configuration.
     */
    public Bundle getConfigs() {
        return configs;
    }

    /**
     * Stores the reference as given; passing null replaces the empty default Bundle, and
     * getConfigs then returns null.
     */
    public void setConfigs(Bundle configs) {
        this.configs = configs;
    }

    public int getPhotoCompressQuality() {
        return photoCompressQuality;
    }

    /**
     * The documented range of 0 to 100 is not checked here; the value is kept as passed.
     */
    public void setPhotoCompressQuality(int photoCompressQuality) {
        this.photoCompressQuality = photoCompressQuality;
    }

    public int getMinBrightness() {
        return minBrightness;
    }

    /**
     * Set independently of maxBrightness; nothing here keeps the two bounds in order.
     */
    public void setMinBrightness(int minBrightness) {
        this.minBrightness = minBrightness;
    }

    public int getMaxBrightness() {
        return maxBrightness;
    }

    public void setMaxBrightness(int maxBrightness) {
        this.maxBrightness = maxBrightness;
    }

    public float getMotionBlur() {
        return motionBlur;
    }

    public void setMotionBlur(float motionBlur) {
        this.motionBlur = motionBlur;
    }

    public float getGaussianBlur() {
        return gaussianBlur;
    }

    public void setGaussianBlur(float gaussianBlur) {
        this.gaussianBlur = gaussianBlur;
    }

    public float getMinFaceSize() {
        return minFaceSize;
    }

    public void setMinFaceSize(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * The value is in milliseconds; the default 10 * 1000 gives 10000, which is ten seconds.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public float getEyeOpenThreshold() {
        return eyeOpenThreshold;
    }

    public void setEyeOpenThreshold(float eyeOpenThreshold) {
        this.eyeOpenThreshold = eyeOpenThreshold;
    }

    public float getMouthOpenThreshold() {
        return mouthOpenThreshold;
    }

    public void setMouthOpenThreshold(float mouthOpenThreshold) {
        this.mouthOpenThreshold = mouthOpenThreshold;
    }

    public float getIntegrity() {
        return integrity;
    }

    /**
     * Stored as given; the default 0.9f matches the documented 0.90.
     */
    public void setIntegrity(float integrity) {
        this.integrity = integrity;
    }

    public float getYawAngle() {
        return yawAngle;
    }

    /**
     * Shares the default 0.17f with pitchAngle, but the two are set separately.
     */
    public void setYawAngle(float yawAngle) {
        this.yawAngle = yawAngle;
    }

    public float getPitchAngle() {
        return pitchAngle;
    }

    public void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    /**
     * Prints 11 of the 17 fields, leaving out debug, both activity thresholds, notFaceThreshold,
     * photoCompressQuality and configs; with the defaults it begins "DetectConfig
     * [minBrightness=80, maxBrightness=170, motionBlur=0.1" and shows timeout=10000.
     */
    @Override
    public String toString() {
        return "DetectConfig [minBrightness=" + minBrightness + ", maxBrightness=" + maxBrightness
                + ", motionBlur=" + motionBlur + ", gaussianBlur=" + gaussianBlur + ", timeout="
                + timeout + ", yawAngle=" + yawAngle + ", pitchAngle=" + pitchAngle + ", minFaceSize="
                + minFaceSize + ", eyeOpenThreshold=" + eyeOpenThreshold + ", mouthOpenThreshold="
                + mouthOpenThreshold + ", integrity=" + integrity + "]";
    }
}
