/*
 * Shared constants for the biometric flow: integer action and error codes, plus string keys under
 * which callers and handlers put and read values in Android Bundle objects, such as image bytes
 * with width, height and rotation, face positions, 1:1 comparison scores and accelerometer data.
 */
package com.alibaba.security.biometrics;

/**
 * Every field here is implicitly public static final, so these are compile-time constants. The
 * error codes 1 through 7 are each distinct, but ACTION_FACEDETECT also equals 1, so an int alone
 * does not tell an action from an error; read it by the Bundle key it was stored under. Key
 * strings must stay unchanged, because the code that writes an entry and the code that reads it
 * match only on these exact values.
 */
public interface AuthConstants {
    /**
     * result码
     */
    public static final String KEY_RESULT = "K_RESULT";

    /**
     * 重试次数
     */
    public static final String KEY_RESULT_RETRYTIMES = "K_RESULT_RETRYTIMES";

    /**
     * 人脸识别
     */
    public static final int ACTION_FACEDETECT = 0x01;

    /**
     * 动作活体
     */
    public static final int ACTION_LIVENESSDETECT = 0x02;

    //---------------------------------------------
    //错误码
    // 安卓系统版本太低
    public static final int ERROR_ANDROID_VERSION_LOW = 6;
    //没有相机权限
    public static final int ERROR_INSPECT_NO_PERMISSION_OF_CAMERA = 1;
    //不支持前置摄像头
    public static final int ERROR_INSPECT_NO_FRONT_CAMERA = 2;
    //没有合适的分辨率
    public static final int ERROR_INSPECT_NO_SUITABLE_RATIO = 3;
    //cpu不支持
    public static final int ERROR_INSPECT_UNSURPPORT_CPU = 4;
    // 安卓系统版本太高
    public static final int ERROR_ANDROID_VERSION_HIGH = 5;
    // 跳转到密码页面
    public static final int ERROR_GO_PASSWORD_PAGE = 7;

    //错误码
    //---------------------------------------------


    //---------------------------------------------
    //方法中自定义的key,传参时使用
    //检测动作
    public static final String KEY_ACTION = "K_ACTION";
    //检测算法
    public static final String KEY_ALGORITHM = "K_ALG";
    //动作模式
    public static final String KEY_ALG_MODEL = "K_ALG_MODEL";

    //算法过程通知类型
    public static final String KEY_MSG_TYPE = "K_MSG_TYPE";
    //处理器名称
    public static final String KEY_PROCESSOR_NAME = "K_PROCESSOR_NAME";
    //处理器实际花费时间
    public static final String KEY_PROCESS_TIME = "K_PROCESS_TIME";

    //内容：img, height, width, orientation
    //图片byte
    public static final String KEY_IMG_DATA = "K_IMG_DATA";
    //图片宽度
    public static final String KEY_IMG_WIDTH = "K_IMG_WIDTH";
    //图片高度
    public static final String KEY_IMG_HEIGHT = "K_IMG_HEIGHT";
    //图片旋转角度
    public static final String KEY_IMG_ROTATION = "K_IMG_ROTATION";
    //脸部轮廓的坐标
    public static final String KEY_FACEPOSITION = "K_FACEPOSITION";
    //只做人脸检测
    public static final String KEY_FACEDETECT_ONLY = "K_FACEDETECT_ONLY";

    //1:1人脸识别结果
    public static final String KEY_FACE_RECOGNIZE_RESULT = "K_FACE_R_RESULT";
    //1:1人脸识别。返回值：人脸对比分数
    public static final String KEY_FACE_RECOGNIZE_RESULT_SCORE = "K_FACE_R_RESULT_SCORE";
    //1：1人脸识别。初始化时传入参数
    public static final String KEY_FACE_PARAMS = "KEY_FACE_PARAMS";

    //加速度传感器数据
    public static final String KEY_DATA_ACCELEROMETOR = "K_DATA_ACCELEROMETOR";

    //---------------------------------------------


    //AuthContext 返回的key
    public static final String KEY_ERRORCODE = "K_ERRORCODE";

}
