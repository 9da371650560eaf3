/*
 * Holds the version string and default tuning values for detection, blur, brightness, face
 * recognition and the UI theme as static fields. Fields without final are process-wide mutable
 * values, so a change made anywhere is seen by every later reader. Final primitives and strings
 * with constant initializers are inlined by the compiler into the classes that use them, so
 * changing one needs those classes recompiled.
 */
package com.alibaba.security.biometrics.face.auth;

/**
 * 启动参数
 *
 */
public class Setting {
    // 版本号
    public final static String VERSION = "2.2.0.3 20190901(OPEN)";
    // Debug模式
    public static boolean DEBUG = false;
    // 错误信息是否显示
    public static boolean SHOW_ERROR_ONDIALOG = false;

    // 广播自动关闭活体检测activity
    public static final String BROADCAST_FLAG_AUTOCLOSE = "android.broad.autoclose";

    // 其它常量
    public static float DEFAULT_ACTIVE_ACTION_THRESHOLD = 1.1f;
    /**
     * Not final: these defaults can be reassigned at runtime, and only reads made after the change
     * see the new value.
     */
    public static float DEFAULT_NOTACTIVE_ACTION_THRESHOLD = 1.5f;
    public static int DEFAULT_NOTFACE_THRESHOLD = 5;
    public static float DEFAULT_YAW_THRESHOLD = 0.1f;
    public static float DEFAULT_PITCH_THRESHOLD = 0.1f;
    /**
     * The final fields in this block are compile-time constants, unlike the four mutable defaults
     * that follow DEFAULT_DETECT_ACTION_COUNT.
     */
    public final static int DETECT_IMAGE_HISTORY_COUNT = 30;
    public final static int DETECT_STRATEGY_COUNT = 5;
    public final static int DETECT_FACE_SPEED_SHRESHOLD = 1000;
    public final static boolean FACE_REGION = false;
    public final static boolean FACE_CAPTURE_REGION = false;
    public final static int DEFAULT_DETECT_ACTION_COUNT = 2;
    /**
     * These four are mutable statics, so a runtime assignment replaces the default for the whole
     * process.
     */
    public static int DEFAULT_RETRY_TIMES_THRESHOLD = 4;
    public static int DEFAULT_MINES_THRESHOLD = 1;
    public static int DEFAULT_TIMEOUT = 40;
    public static int DEFAULT_NAV_DIALOG_TIMEOUT = 3;
    public final static int DEFAULT_COMRESS_QUALITY = 75;
    public final static int DEFAULT_QUALITY_THRESHOLD = 25;

    /**
     *挂丝镜配置
     */
    public static float DEFAULT_BRIGHTNESS_THRESHOLD = 40f;
    /**
     * The product 1000 * 15 is folded at compile time into the constant 15000.
     */
    public final static int DEFAULT_DEGRADE_TIME = 1000 * 15;
    public final static boolean DEFAULT_NEED_DISPLAY_WAITING_VIEW = false;

    /**
     * 镜面屏
     */
    public final static int DEFAULT_MINFACE = 100;
    public final static float TOO_CLOSE_THRESHOLD = 0.8f;
    public final static float TOO_FAR_THRESHOLD = 0.55f;
    public final static String DETECT_FACE_DES_SEED = "uftwdboQGqE=";
    public final static float SCREEN_LIGHT_UP_THRESHOLD = 90f;
    public final static float SCREEN_LIGHT_DOWN_THRESHOLD = 500f;
    public final static int DEFAULT_SENSORDATA_INTERVALS = 0;
    public final static int DEVICE_ANGLE = 35;
    public final static float DEFAULT_MOTION_BLUR_THRESHOLD = 1f;
    public final static float DEFAULT_FF_MOTION_BLUR_THRESHOLD = 24f;
    public final static float DEFAULT_FF_MOVING_THRESHOLD = 0.1f;
    public final static float DEFAULT_GUASSIAN_BLUR_THRESHOLD = 0.8f;
    public final static float DEFAULT_MASK_ALPHA = 1.0f;
    public final static float MASK_LIGHT_UP_ALPHA = 1.0f;

    public final static float DEFAULT_FF_GUASSIAN_BLUR_THRESHOLD = 1f;
    /**
     * 免拍配置
     */
    public final static boolean DEFAULT_FACE_RECOGNIZE_ENABLE = false;
    /**
     * As a float literal, 0.54f is stored as about 0.54000002, and that is the value seen when it
     * is widened and compared against a double score.
     */
    public final static float DEFAULT_FACE_RECOGNIZE_SCORE_THREHOLD = 0.54f;
    public static final boolean DEFAULT_KEY_REFLECT_CHECKON = false;
    /**
     * 用户界面
     */
    public final static String DEFAULT_THEME = FaceTheme.blueTheme;
    public static final boolean DEFAULT_NEED_DISPLAY_IMG = false;
}
