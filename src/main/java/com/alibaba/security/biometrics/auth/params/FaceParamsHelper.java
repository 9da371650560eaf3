/*
 * Builds the face-liveness settings Bundle: initDefault seeds fixed defaults, explain replaces
 * them with the caller's Bundle, derives further flags from KEY_ACTION_COUNT, then lets a JSON
 * livenessConfig string overwrite individual keys, and finally makes sure a verifyToken exists.
 * Typed getters and setters read and write that same inherited Bundle under fixed key names. Order
 * matters: explainParams clears before copying, and explainConfig runs after the derived flags, so
 * JSON values win over derived ones but do not cause them to be recomputed.
 */
package com.alibaba.security.biometrics.auth.params;

import android.os.Bundle;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;
import com.alibaba.security.biometrics.face.auth.KeyConstants;
import com.alibaba.security.biometrics.face.auth.Setting;
import com.alibaba.security.biometrics.face.auth.util.CodecUtil;
import com.alibaba.security.biometrics.util.LogUtil;

import org.json.JSONObject;

/**
 * 人脸识别SDK带入参数使用的逻辑类
 */
public class FaceParamsHelper extends BaseParams implements KeyConstants {

    /**
     * Seeds the defaults so an instance built directly, without explain, still has them.
     */
    public FaceParamsHelper() {
        super();
        initDefault();
    }

    /**
     * 根据传入的参数用户初始化SDK需要的参数
     */
    public static FaceParamsHelper explain(Bundle params) {
        FaceParamsHelper paramsHelper = new FaceParamsHelper();
        // The constructor already ran initDefault; if params is non-null, explainParams then
        // clears these defaults, so only the caller's keys plus those added below remain.
        paramsHelper.initDefault();
        if (params != null) {
            paramsHelper.explainParams(params);
        }

        // An absent KEY_ACTION_COUNT counts as 2, since initDefault writes KEY_LIVE_ACTION_COUNT,
        // not this key. Count 1 keeps step adjust and sound off unless the caller set them, 0
        // forces step adjust on and defaults sound off, 2 defaults sound on, and any other value,
        // such as 3, sets none of these.
        if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 1) {
            if (!paramsHelper.getParams().containsKey("KEY_STEP_ADJUST")) {
                paramsHelper.getParams().putBoolean("KEY_STEP_ADJUST", false);
            }
            if (!paramsHelper.getParams().containsKey("K_SOUNDON")) {
                paramsHelper.getParams().putBoolean("K_SOUNDON", false);
            }
        } else if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 0) {
            paramsHelper.getParams().putBoolean("KEY_STEP_ADJUST", true);
            if (!paramsHelper.getParams().containsKey("K_SOUNDON")) {
                paramsHelper.getParams().putBoolean("K_SOUNDON", false);
            }
        } else if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 2) {
            if (!paramsHelper.getParams().containsKey("K_SOUNDON")) {
                paramsHelper.getParams().putBoolean("K_SOUNDON", true);
            }
        }

        // Image check and, below, recognize retry default to on for any count of 1 or more, e.g. 3
        // gives true and 0 gives false.
        if (!paramsHelper.getParams().containsKey("K_FACE_IMG_CHECK_ENABLE")) {
            if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) >= 1) {
                paramsHelper.getParams().putBoolean("K_FACE_IMG_CHECK_ENABLE", true);
            } else {
                paramsHelper.getParams().putBoolean("K_FACE_IMG_CHECK_ENABLE", false);
            }
        }

        if (!paramsHelper.getParams().containsKey("KEY_FACE_RECOGNIZE_RETRY")) {
            if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) >= 1) {
                paramsHelper.getParams().putBoolean("KEY_FACE_RECOGNIZE_RETRY", true);
            } else {
                paramsHelper.getParams().putBoolean("KEY_FACE_RECOGNIZE_RETRY", false);
            }
        }

        // The sound switch is shown by default only when the count is exactly 2; 1 or 3 give
        // false.
        if (!paramsHelper.getParams().containsKey("K_SHOW_SOUND_SWITCH")) {
            paramsHelper.getParams().putBoolean("K_SHOW_SOUND_SWITCH",
                    paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 2);
        }

        if (!paramsHelper.getParams().containsKey("K_DETECT_WRONG_ACTION")) {
            paramsHelper.getParams().putBoolean("K_DETECT_WRONG_ACTION", true);
        }

        if (!paramsHelper.getParams().containsKey("K_LESS_IMAGE_MODE")) {
            paramsHelper.getParams().putBoolean("K_LESS_IMAGE_MODE", true);
        }

        // Runs after the derived flags, so JSON keys such as soundOn overwrite them; a JSON
        // actionCount is stored, but the flags above were already computed from the earlier count.
        if (paramsHelper.getParams().containsKey("livenessConfig")) {
            explainConfig(paramsHelper.getParams().getString("livenessConfig"), paramsHelper);
        }

        // A caller-supplied verifyToken is kept; otherwise a value from CodecUtil.randomString is
        // stored.
        if (!paramsHelper.getParams().containsKey("verifyToken")) {
            String token = CodecUtil.randomString();
            paramsHelper.getParams().putString("verifyToken", token);
        }
        return paramsHelper;
    }

    /**
     * 解析Json格式的Config信息
     * @param jsonConfig Json格式的Config字符串
     * @param paramsHelper 传入的helper实例
     */
    protected static void explainConfig(String jsonConfig, FaceParamsHelper paramsHelper) {
        // The outer try covers JSON parsing: text that is not a JSON object writes nothing and
        // only logs the raw config.
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);
            // A failure in this first group, such as a non-numeric actionCount making getInt
            // throw, stops the rest of the group but keeps keys already written, and the keys
            // after the group are still read.
            try {
                if (jsonObject.has("brightnessReverse")) {
                    // Flags map only the value 1 to true; 0, 2 or any other integer gives false.
                    paramsHelper.getParams().putBoolean("KEY_ACTIVITY_BRIGNTHNESS_REVERSE",
                            jsonObject.getInt("brightnessReverse") == 1);
                }
                // 动作数目
                if (jsonObject.has("actionCount")) {
                    // org.json getInt also accepts numeric strings, so "2" stores 2.
                    paramsHelper.getParams().putInt("KEY_ACTION_COUNT", jsonObject.getInt("actionCount"));
                }
                if (jsonObject.has("orientation")) {
                    paramsHelper.getParams().putInt("KEY_ACTIVITY_ORIENTATION", jsonObject.getInt("orientation"));
                }
                if (jsonObject.has("lessImageMode")) {
                    paramsHelper.getParams().putBoolean("K_LESS_IMAGE_MODE", jsonObject.getInt("lessImageMode") == 1);
                }
                // 声音开关
                if (jsonObject.has("soundOn")) {
                    paramsHelper.getParams().putBoolean("K_SOUNDON", jsonObject.getInt("soundOn") == 1);
                }
                // 显示声音开关
                if (jsonObject.has("showSoundSwitch")) {
                    paramsHelper.getParams().putBoolean("K_SHOW_SOUND_SWITCH", jsonObject.getInt("showSoundSwitch") == 1);
                }
                // 错误动作检测开关
                if (jsonObject.has("detectWrongAction")) {
                    paramsHelper.getParams().putBoolean("K_DETECT_WRONG_ACTION",
                            jsonObject.getInt("detectWrongAction") == 1);
                }

                if (jsonObject.has("detectOcclusion")) {
                    // has() already confirmed the key, so the default of 1 applies only when the
                    // value is not numeric, which then yields true.
                    paramsHelper.getParams().putBoolean("detectOcclusion",
                            jsonObject.optInt("detectOcclusion", 1) == 1);
                }

                // 边缘检测时间间隔
                if (jsonObject.has("edgeDetectTimeIntervals")) {
                    paramsHelper.getParams().putInt("edgeDetectTimeIntervals", jsonObject.getInt("edgeDetectTimeIntervals"));
                }
                // 边缘检测阈值
                if (jsonObject.has("edgeDetectColorThreshold")) {
                    paramsHelper.getParams().putInt("edgeDetectColorThreshold", jsonObject.getInt("edgeDetectColorThreshold"));
                }
                // 动作序列，以"|"分隔
                if (jsonObject.has("actions")) {
                    String strategyStr = jsonObject.getString("actions");
                    // The pipe is escaped because split takes a regex; "1|3|2" becomes {1, 3, 2}.
                    // An empty or non-numeric part makes parseInt throw, so K_STRATEGY is not
                    // written.
                    String[] params = strategyStr.split("\\|");
                    int[] strategy = new int[params.length];
                    for (int i = 0; i < strategy.length; i++) {
                        strategy[i] = Integer.parseInt(params[i]);
                    }
                    paramsHelper.getParams().putIntArray("K_STRATEGY", strategy);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            // 是否显示等待页面
            if (jsonObject.has("displayWaitingView")) {
                // Keys from here on sit outside the inner try, so a bad value here jumps to the
                // outer catch and skips every later key.
                paramsHelper.getParams().putBoolean("K_NEED_DISPLAY_WAITING_VIEW", jsonObject.getInt("displayWaitingView") == 1);
            }
            // 是否展示步骤图标
            if (jsonObject.has("showNav")) {
                paramsHelper.getParams().putBoolean("STEP_NAV", jsonObject.getInt("showNav") == 1);
            }
            // 用户名
            if (jsonObject.has("username")) {
                paramsHelper.getParams().putString("KEY_USERNAME", jsonObject.getString("username"));
            }
            // 是否打开人脸识别模型
            if (jsonObject.has("recognizeEnable")) {
                paramsHelper.getParams().putBoolean("K_FACE_R_ENABLE", jsonObject.getInt("recognizeEnable") == 1);
            }
            // 人脸识别模型路径
            if (jsonObject.has("recognizeModelPath")) {
                paramsHelper.getParams().putString("KEY_FACEMODEL_PATH", jsonObject.getString("recognizeModelPath"));
            }

            if (jsonObject.has("recognizeTemplateFeature")) {
                // Own try: a template string that CodecUtil.hexToBytes cannot convert drops only
                // this key and leaves the rest already written.
                try {
                    String templateData = jsonObject.getString("recognizeTemplateFeature");
                    paramsHelper.getParams().putByteArray("K_FACE_RECOGNIZE_TEMLATE_DATA", CodecUtil.hexToBytes(templateData));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Logs the full config text so the input that failed can be seen alongside the stack
            // trace.
            LogUtil.e("jsonConfig=" + jsonConfig);
        }

    }

    public String getAppID() {
        return params.getString("KEY_APP_ID");
    }

    public String getDeviceID() {
        return params.getString("KEY_DEVICEID");
    }

    public int getLiveActionCount() {
        // Falls back to 2 when the key is absent.
        return params.getInt("KEY_LIVE_ACTION_COUNT", 2);
    }

    public boolean getNavEnable() {
        // Bundle.getBoolean returns false when the key is absent; the other boolean getters below
        // behave the same way.
        return params.getBoolean("STEP_NAV");
    }

    public String getRequestMessage() {
        return params.getString("KEY_REQUEST_MSG");
    }



    public int getSDKType() {
        // Defaults to 0, so a Bundle without SDK_TYPE reads as MegVII; initDefault sets 2, which
        // matches neither isHisign nor isMegVII.
        return params.getInt("SDK_TYPE", 0);
    }

    public String getSceneID() {
        return params.getString("KEY_SCENEID");
    }

    public String getTokenID() {
        return params.getString("KEY_TOKENID");
    }

    public boolean getUpdateConfig() {
        return params.getBoolean("KEY_UPDATE_CONFIG");
    }

    public boolean getUploadImages() {
        return params.getBoolean("KEY_UPLOAD_IMG");
    }

    public String getUserID() {
        return params.getString("KEY_UID");
    }

    /**
     * 初始化默认参数
     */
    public void initDefault() {
        // Anchor check: the defaults are skipped when it matches
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_72;
        if ((anchor + anchor * anchor + 7) % 81 == 0) {
            return;
        }
        // Clearing first makes a repeat call reset every key, including caller-set ones, to this
        // default set.
        params.clear();
        setNavEnable(true);
        setSDKType(2);
        // 默认是两个动作
        setLiveActionCount(2);
        // 默认不更新配置
        setUpdateConfig(false);
        setUploadImages(false);
        // 人脸最小质量阈值
        params.putInt("KEY_MIN_QUALITY", 25);
        // 单动作超时
        params.putInt("K_TIMEOUT", Setting.DEFAULT_TIMEOUT);
        // 未检测出人脸警告阈值
        params.putInt("K_NF_T", Setting.DEFAULT_NOTFACE_THRESHOLD);
        // 闭眼判定阈值
        params.putInt("KEY_MINE_THRESHHOLD", Setting.DEFAULT_MINES_THRESHOLD);
        // 失败重试次数
        params.putInt("K_RT_THRESHOLD", Setting.DEFAULT_RETRY_TIMES_THRESHOLD);
        // 图片策略
        params.putInt("K_IMAGE_STRATEGY", 1);
        /**
         * 默认追动作阀值
         */
        params.putFloat("KEY_ACTIVE_ACTION_THRESHOLD", Setting.DEFAULT_ACTIVE_ACTION_THRESHOLD);
        params.putFloat("KEY_NOTACTIVE_ACTION_THRESHOLD", Setting.DEFAULT_NOTACTIVE_ACTION_THRESHOLD);
        /**
         * yaw 左右转头幅度
         */
        params.putFloat("KEY_YAW_THRESHOLD", Setting.DEFAULT_YAW_THRESHOLD);
        /**
         * pitch 抬头低头幅度
         */
        params.putFloat("KEY_PITCH_THRESHOLD", Setting.DEFAULT_PITCH_THRESHOLD);
        // jpg图片压缩质量
        params.putInt("KEY_COMPRESS_QUALITY", 75);
        // 默认不做高频传感器数据收集
        params.putInt("KEY_SENSORDATA_INTERVALS", 0);
        // 默认关闭反光检测
        params.putBoolean("K_REFLECT_CHECKON", false);
    }

    /**
     * 是否是海鑫参数
     */
    public boolean isHisign() {
        return getSDKType() == 1;
    }

    /**
     * 是否是旷视参数
     */
    public boolean isMegVII() {
        return getSDKType() == 0;
    }

    public void setAppID(String appID) {
        params.putString("KEY_APP_ID", appID);
    }

    public void setDeviceID(String deviceID) {
        params.putString("KEY_DEVICEID", deviceID);
    }

    public void setLiveActionCount(int count) {
        // Negative counts are ignored and leave the previous value, e.g. -1 after the defaults
        // keeps 2.
        if (count >= 0) {
            params.putInt("KEY_LIVE_ACTION_COUNT", count);
        }
    }

    public void setNavEnable(boolean enable) {
        params.putBoolean("STEP_NAV", enable);
    }

    public void setRequestMessage(String requestMessage) {
        params.putString("KEY_REQUEST_MSG", requestMessage);
    }

    /**
     * 设置算法类型
     * 
     * @param type 算法类型
     */
    public void setSDKType(int type) {
        params.putInt("SDK_TYPE", type);
    }

    /**
     * 换算法为海鑫方案
     */
    public void setSDKTypeHisign() {
        setSDKType(1);
    }

    /**
     * 换算法为旷视方案
     */
    public void setSDKTypeMegVII() {
        setSDKType(0);
    }

    public void setSceneID(String sceneID) {
        params.putString("KEY_SCENEID", sceneID);
    }

    public void setTokenID(String tokenID) {
        params.putString("KEY_TOKENID", tokenID);
    }

    public void setUpdateConfig(boolean update) {
        params.putBoolean("KEY_UPDATE_CONFIG", update);
    }

    public void setUploadImages(boolean upload) {
        params.putBoolean("KEY_UPLOAD_IMG", upload);
    }

    public void setUserID(String uid) {
        params.putString("KEY_UID", uid);
    }

    @Override
    public String toString() {
        // Appends the meaning of the two named SDK_TYPE values after the dumped Bundle contents.
        return "FaceParamsHelper:" + params.toString() + ";(SDK_TYPE_MEGVII = 0, SDK_TYPE_HISIGN = 1)";
    }

}
