/*
 * Names the string keys under which configuration values and results are passed around the face
 * authentication code, plus small integer codes that some of those values take. All fields of an
 * interface are implicitly public static final, so these are compile-time constants inlined into
 * the classes that use them. The string value, not the constant name, is the actual key, and
 * several differ from their names: for example, KEY_NOFACE_THRSHOLD is "K_NF_T" and KEY_SEC_TOKEN
 * is "verifyToken". Changing a value therefore changes the key every reader and writer must agree
 * on.
 */
package com.alibaba.security.biometrics.face.auth;

/**
 * 参数的key常量
 *
 */
public interface KeyConstants {
    /**
     * Named forms of the two codes that reflectMode takes, so comparisons need not use bare 0 and
     * 1.
     */
    int REFLECT_MODE_LOCAL = 0;
    int REFLECT_MODE_ONLINE = 1;

    String KEY_DETECT_WRONG_ACTION = "K_DETECT_WRONG_ACTION";
    String KEY_NEED_DISPLAY_IMG = "K_NEED_DISPLAY_IMG";
    String KEY_FACE_RECOGNIZE_RETRY = "KEY_FACE_RECOGNIZE_RETRY";
    /**
     * The key string here is "KEY_FACEMODEL_PATH", not the constant's own name, so refer to it
     * through the constant.
     */
    String KEY_FACE_RECOGNIZE_MODEL_PATHS = "KEY_FACEMODEL_PATH";
    String KEY_NOFACE_THRSHOLD = "K_NF_T";

    String KEY_STRATEGY = "K_STRATEGY";
    String KEY_ANGLE = "K_ANGLE";
    String KEY_MINE_THRESHOLD = "KEY_MINE_THRESHHOLD";
    String KEY_RETRY_THRESHOLD = "K_RT_THRESHOLD";
    String KEY_TIMEOUT = "K_TIMEOUT";
    String KEY_STEP_NAV = "STEP_NAV";
    String KEY_IMAGE_STRATEGY = "K_IMAGE_STRATEGY";
    String KEY_COMPRESS_QUALITY = "KEY_COMPRESS_QUALITY";
    String KEY_BACK_CAMERA_CFG = "K_BACK_CAMERA_CFG";
    String KEY_ROTATION_ANGLE_CFG = "K_ROTATION_ANGLE_CFG";
    String KEY_SOUNDON = "K_SOUNDON";
    String KEY_APP_ID = "KEY_APP_ID";
    String KEY_SCENEID = "KEY_SCENEID";

    String KEY_DEVICEID = "KEY_DEVICEID";
    String KEY_SHOW_CHECK_DIALOG = "SHOW_CHECK_DIALOG";
    String KEY_SHOW_SOUND_SWITCH = "K_SHOW_SOUND_SWITCH";
    String KEY_GUASSIAN_BLUR = "K_GUASSIAN_BLUR";
    String KEY_MOTION_BLUR = "K_MOTION_BLUR";
    String KEY_REFLECT_CHECKON = "K_REFLECT_CHECKON";
    String KEY_LESS_IMAGE_MODE = "K_LESS_IMAGE_MODE";
    String KEY_ACTIVE_ACTION_THRESHOLD = "KEY_ACTIVE_ACTION_THRESHOLD";
    String KEY_NOTACTIVE_ACTION_THRESHOLD = "KEY_NOTACTIVE_ACTION_THRESHOLD";
    String KEY_PITCH_THRESHOLD = "KEY_PITCH_THRESHOLD";
    String KEY_YAW_THRESHOLD = "KEY_YAW_THRESHOLD";
    String KEY_ACTIVITY_ORIENTATION = "KEY_ACTIVITY_ORIENTATION";
    String KEY_ACTIVITY_BRIGNTHNESS_REVERSE = "KEY_ACTIVITY_BRIGNTHNESS_REVERSE";
    String KEY_SENSORDATA_INTERVALS = "KEY_SENSORDATA_INTERVALS";

    String KEY_LIVE_ACTION_COUNT = "KEY_LIVE_ACTION_COUNT";
    String KEY_REQUEST_MSG = "KEY_REQUEST_MSG";
    String KEY_FACE_IMG_CHECK_ENABLE = "K_FACE_IMG_CHECK_ENABLE";
    String KEY_FACE_RECOGNIZE_ENABLE = "K_FACE_R_ENABLE";
    String KEY_FACE_RECOGNIZE_SCORE_THRESHOLD = "K_FACE_R_SCORE_T";
    String KEY_FACE_RECOGNIZE_RESULT = "K_FACE_R_RESULT";
    String KEY_FACE_RECOGNIZE_RESULT_SCORE = "K_FACE_R_RESULT_SCORE";
    String KEY_FACE_RECOGNIZE_TEMLATE_DATA = "K_FACE_RECOGNIZE_TEMLATE_DATA";
    String KEY_SDK_TYPE = "SDK_TYPE";
    /**
     * Three distinct codes, 0, 1 and 2, declared directly after KEY_SDK_TYPE.
     */
    int SDK_TYPE_MEGVII = 0;
    int SDK_TYPE_HISIGN = 1;
    int SDK_TYPE_ALI = 2;
    String KEY_USERNAME = "KEY_USERNAME";
    String KEY_UID = "KEY_UID";
    String KEY_SINGLEACTION_RETRY_THRESHOLD = "K_SA_RETRY";
    String KEY_ACTION_COUNT = "KEY_ACTION_COUNT";
    String KEY_TOKENID = "KEY_TOKENID";
    String KEY_YUV_ANGLE = "KEY_YUV_ANGLE";
    String KEY_LOG_IMAGES = "KEY_LOG_IMAGES";
    String KEY_UPLOAD_IMG = "KEY_UPLOAD_IMG";
    /**
     * Unlike the K_ and KEY_ prefixed strings around it, this key is a plain camelCase word, like
     * the keys from detectOcclusion onward.
     */
    String KEY_SEC_TOKEN = "verifyToken";

    String KEY_SUPPORT_X86 = "KEY_SUPPORT_X86";
    String KEY_NEED_DISPLAY_WAITING_VIEW = "K_NEED_DISPLAY_WAITING_VIEW";
    String KEY_PREVIEW_WIDTH = "K_PREVIEW_WIDTH";
    String KEY_PREVIEW_HEIGHT = "K_PREVIEW_HEIGHT";
    String KEY_MIN_QUALITY = "KEY_MIN_QUALITY";
    String KEY_UPDATE_CONFIG = "KEY_UPDATE_CONFIG";

    /**
     * 镜面屏
     */
    String KEY_DETECT_OCCLUSION = "detectOcclusion";
    String KEY_EDGE_DETECT_COLOR_THRESHOLD = "edgeDetectColorThreshold";
    String KEY_EDGE_DETECT_TIME_INTERVALS = "edgeDetectTimeIntervals";
    String KEY_LIVENESS_CONFIG = "livenessConfig";
    // 二次反射模式
    String KEY_RECAP_MODE = "recapMode";
    // 二次反射判定阈值
    String KEY_RECAP_THREHOLD = "recapThreshold";
    String KEY_ENABLE_RECAP = "enableRecap";
    // 是否开启明暗强制开启反射
    String KEY_ENABLE_REFLECT = "enableReflect";
    // 强制反射模式 0-本地 1-在线
    String KEY_REFLECT_MODE = "reflectMode";
    // 距离阈值
    String KEY_REFLECT_DISTANCE_THRESHOLD = "reflectDistanceThreshold";
    // il阈值
    String KEY_REFLECT_IL_THRESHOLD = "reflectILThreshold";
    // 上次失败帧阈值
    String KEY_REFLECT_PREV_FAIL_THRESHOLD = "prevFailThreshold";

    String KEY_STEP_ADJUST = "KEY_STEP_ADJUST";

    /**
     * Codes 0 and 1, declared next to KEY_ACTION_TYPE, whose key string is the short "K_ACTION_T".
     */
    int ACTION_TYPE_LIVENESS = 0;
    int ACTION_TYPE_CAPTCHA = 1;
    String KEY_ACTION_TYPE = "K_ACTION_T";
    /**
     * Landscape is 0 and portrait is 1; code comparing raw ints against these must follow that
     * order.
     */
    int ORIENTATION_LANDSCAPE = 0;
    int ORIENTATION_PORTRAIT = 1;

    /**
     * Three distinct codes, 0, 1 and 2, declared after the orientation codes.
     */
    int IMAGE_STRATEGY_ALL = 0;
    int IMAGE_STRATEGY_MIRROR = 1;
    int IMAGE_STRATEGY_ATCTION = 2;

    String KEY_REACH_BUSINESS_RETRY_LIMITED = "KEY_REACH_BUSINESS_RETRY_LIMITED";
}
