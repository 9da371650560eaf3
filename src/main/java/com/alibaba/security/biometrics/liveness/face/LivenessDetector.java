package com.alibaba.security.biometrics.liveness.face;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 活体检测类
 *
 */
public abstract class LivenessDetector {

    /**
     * 活体算法类型
     */
    public static int ALGORITHM_HISIGN = 1;
    /**
     * 活体算法类型 - 旷视
     */
    public static int ALGORITHM_MEGVII = 2;
    /**
     * 活体算法类型
     */
    public static int ALGORITHM_ALI = 3;

    /**
     *  检测的事件监听
     */
    protected DetectListener detectListener;

    /**
     * The config argument is not stored here; a subclass that needs its values must read and keep
     * them itself.
     */
    public LivenessDetector(DetectConfig config) {
    }

    /**
     * 检测动作类型
     */
    public enum DetectType {
        /**
         * 无效
         */
        NONE(0),

        /**
         * 做眨眼动作
         */
        BLINK(1),

        /**
         * 张嘴
         */
        MOUTH(2),

        /**
         * 摇头
         */
        POS_YAW(3),

        /**
         * 抬头或低头
         */
        POS_PITCH(4),

        /**
         * 完成
         */
        DONE(6),

        /**
         * 向左转
         */
        POS_YAW_LEFT(7),

        /**
         * 向右转
         */
        POS_YAW_RIGHT(8),

        /**
         * 抬头
         */
        POS_PITCH_UP(9),

        /**
         * 低头
         */
        POS_PITCH_DOWN(10),

        /**
         * 保持静止
         */
        KEEP_STILL(11),

        /**
         * 3d移动
         */
        MOVEMENT_3D(12),

        /**
         * The only negative code; valueOf(-1) maps back to it. Code 5 belongs to no constant, so
         * valueOf(5) returns null.
         */
        AIMLESS(-1),

        // 以下为静默活体
        /**
         *  静默 - 眨眨眼
         */
        BLINK_STILL(21),

        /**
         *  静默 - 张张嘴
         */
        MOUTH_STILL(22),

        /**
         *  静默 - 摇摇头
         */
        YAW_STILL(23),

        /**
         *  静默 -- 点点头
         */
        PITCH_STILL(24);


        /**
         * The -1 initializer is always overwritten by the constructor.
         */
        private int value = -1;

        DetectType(int value) {
            this.value = value;
        }

        /**
         * Numeric code of the action. For example, POS_PITCH_UP gives 9, and valueOf(9) returns
         * POS_PITCH_UP again.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * Overloads the generated valueOf(String) by parameter type. The still types BLINK_STILL
         * to PITCH_STILL (21 to 24) have no case, so their codes, like any unknown code, return
         * null; callers check for null before use.
         */
        public static DetectType valueOf(int type) {
            switch (type) {
            case -1:
                return AIMLESS;
            case 0:
                return NONE;
            case 1:
                return BLINK;
            case 2:
                return MOUTH;
            case 3:
                return POS_YAW;
            case 4:
                return POS_PITCH;
            case 6:
                return DONE;
            case 7:
                return POS_YAW_LEFT;
            case 8:
                return POS_YAW_RIGHT;
            case 9:
                return POS_PITCH_UP;
            case 10:
                return POS_PITCH_DOWN;
            case 11:
                return KEEP_STILL;
            case 12:
                return MOVEMENT_3D;
            default:
                return null;
            }
        }

    }

    /**
     * 检测失败
     */
    public enum DetectFailedType {

        /**
         * 动作融合
         */
        ACTIONBLEND(0),
        /**
         * 非视频
         */
        NOTVIDEO(1),
        /**
         * 超时
         */
        TIMEOUT(2),
        /**
         * 非活体
         */
        NOTLIVE(3),
        /**
         * 坏色
         */
        BADCOLOR(4),
        /**
         * 3D检测未通过
         */
        BAD3D(5),
        /**
         * 未知错误 UNKNOWN
         */
        UNKNOWN(-1);

        private int value = -1;

        DetectFailedType(int value) {
            this.value = value;
        }

        /**
         * There is no int lookup for this enum. For example, TIMEOUT gives 2 and UNKNOWN gives -1.
         */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * 初始化操作
     *
     * @param context 上下文
     * @param config 配置
     * @return 是否初始化成功
     */
    public abstract boolean init(Context context, Bundle config);

    /**
     * 检测
     *
     * @param data 检测的原数据
     * @param width 图片宽
     * @param height 图片高
     * @param format 支持格式
     * @return true 如果检测中 False 如果检测已经结束
     */
    public boolean doDetect(byte[] data, int width, int height, int format) {
        // Passes a null extra, so every implementation of the five-argument form must accept null
        // there.
        return doDetect(data, width, height, format, null);
    }

    /**
     * 目前主要用于图片处理版本的活体检测
     * @param data 检测的原数据
     * @param width 图片宽
     * @param height 图片高
     * @param format 支持格式
     * @param extra 扩展参数
     * @return true 如果检测中 False 如果检测已经结束
     */
    public abstract boolean doDetect(byte[] data, int width, int height, int format, Bundle extra);

    /**
     * 获取有效帧集合
     *
     * @return 当前有效帧集合
     */
    public abstract ArrayList<FaceFrame> getValidFrame();

    /**
     * 获取原图
     *
     * @return 原图图片字节数组
     */
    public abstract byte[] getOriginImage();

    /**
     * 抓取全局图
     *
     * @return 全局图片字节数组
     */
    public abstract byte[] getGlobalImage();

    /**
     * 抓取局部图
     *
     * @return 局部图片字节数组
     */
    public abstract byte[] getLocalImage();

    /**
     * 获取质量图
     *
     * @return 质量图片字节数组
     */
    public abstract byte[] getQualityImage();

    /**
     * 获取检测到的人脸的大小
     *
     * @return 人脸的矩形
     */
    public abstract Rect getImageFaceSize();

    /**
     * 获取当前理论检测动作
     * @return 当前理论检测动作
     */
    public abstract DetectType getCurrentDetectType();

    /**
     * 获取当前检测日志
     * @return 检测日志
     */
    public abstract String getLog();

    /**
     * 获取检测器版本
     * @return 检测器版本
     */
    public abstract String getVersion();

    /**
     * 重置
     */
    public abstract void reset();

    /**
     * 切换活动类型
     *
     * @param detectType 检测活体类型
     */
    public abstract void changeDetectType(DetectType detectType);

    /**
     * 设置监听事件
     * @param listener  回调事件
     */
    public void setDetectListener(DetectListener listener) {
        // Only one listener is held; a later call replaces the earlier one, and passing null
        // removes it.
        this.detectListener = listener;
    }

    /**
     * 释放资源
     */
    public abstract void release();


    /**
     * 活检的检测事件监听
     *
     */
    public interface DetectListener {

        /**
         *  每一帧都会回调
         * @param verifyScore  置信度
         * @param liveFrame  当前帧
         */
        void onFrame(long verifyScore, FaceFrame liveFrame);

        /**
         * 检测失败回调
         * @param errorCode 失败原因
         * @param extras 附加信息
         */
        void onDetectFailed(int errorCode, Bundle extras);

        /**
         * 检测警告回调
         * @param warningCode 错误码
         * @param extras 附加信息
         */
        void onDetectWarning(int warningCode, Bundle extras);

        /**
         *  切换检测类型
         * @param frame 当前帧
         * @param curDetectType 当前检测动作
         * @return 下一个检测动作
         */
        DetectType nextDetectType(FaceFrame frame, DetectType curDetectType);

        /**
         * Receives an int code and extras as given; no enum in this class names these codes.
         */
        void onDetectInfo(int infoCode, Bundle extras);

    }
}
