/*
 * Runs a face liveness check through AuthContext, configured from a server-supplied JSON object,
 * then uploads the captured images to OSS, posts them as one material record to the upload
 * endpoint and reports the outcome through LivenessCallback. start2 builds the parameter Bundle,
 * optionally attaches a local recognizer, creates the OSS client and calls process. A successful
 * check moves to a worker thread, where handleSuccess either restarts detection for a retry or
 * calls uploadImage for each image and then uploadMaterials. Errors go to handleError. The
 * volatile risk flags are written by the background reportRisk thread and read by onBeforeRetry
 * and handleError. The ossClient, bucket and path fields must be set in start2 before any upload.
 */
package com.alibaba.security.rp.component;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.auth.params.FaceParamsHelper;
import com.alibaba.security.biometrics.face.auth.result.ActionResult;
import com.alibaba.security.biometrics.face.auth.result.ImageResult;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
import com.alibaba.security.biometrics.facerecognition.IFaceRecognizer;
import com.alibaba.security.rp.R;
import com.alibaba.security.rp.RPSDK;
import com.alibaba.security.rp.config.OssConfig;
import com.alibaba.security.rp.component.scanface.beans.GlobalParams;
import com.alibaba.security.rp.component.scanface.manager.FaceFeatureExtractor;
import com.alibaba.security.rp.constants.Constants;
import com.alibaba.security.rp.track.EventTracker;
import com.alibaba.security.rp.utils.CommonUtils;
import com.alibaba.security.rp.utils.OkHttpManager;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-session state, so one instance serves one start2 call and the callbacks it triggers.
 */
public class LivenessComponent {

    private static final String TAG = "LivenessComponent";

    /**
     * Counts the restarts already made by handleSuccess. maxRetryCount comes from "retryCount",
     * and with retryCount 3 at most two restarts happen before the result is uploaded anyway.
     */
    private int currentRetry = 0;
    private int maxRetryCount = 0;

    private boolean needUserConfirm = false;
    /**
     * Defaults to true when "needActionImage" is absent. When false, handleSuccess uploads no
     * per-action images and sends no "actions" array.
     */
    private boolean needActionImage = true;

    /**
     * When set, the action count is forced to 0 and step adjustment is turned on, whatever the
     * action arrays say.
     */
    private boolean onlyGaze = false;

    /**
     * These flags are volatile because reportRisk writes them on its own thread while
     * onBeforeRetry and handleError read them on the detection callback threads.
     */
    private volatile boolean riskBlocked = false;
    private volatile boolean riskFailed = false;

    private LivenessCallback callback;
    private Context context;
    private GlobalParams params;
    /**
     * Stays null if the upload token could not be parsed; uploadImage then returns null for every
     * image.
     */
    private OSSClient ossClient;

    /**
     * The bucket and object-key prefix for uploads; start2 makes sure path ends with "/" before it
     * is used.
     */
    private String bucket;
    private String path;

    /**
     * Returns as soon as AuthContext.process has been called. All results arrive later through the
     * AuthCallback below, which ends in exactly one LivenessCallback call per finished check.
     */
    public void start2(final Context context, JSONObject uploadInfo, GlobalParams params, LivenessCallback callback) {
        this.context = context;
        this.callback = callback;
        this.params = params;
        FaceParamsHelper faceParamsHelper = new FaceParamsHelper();
        faceParamsHelper.initDefault();
        Bundle mParam = faceParamsHelper.getParams();
        // optBoolean yields false for missing keys, so navigation and gaze are off unless the
        // server turns them on.
        boolean showStep = uploadInfo.optBoolean("showNav");
        boolean needGaze = uploadInfo.optBoolean("needGaze");
        needActionImage = uploadInfo.optBoolean("needActionImage", true);
        JSONArray actions = null;
        // Prefers "actionDetailEx". optString returns "" for a missing key and new JSONArray("")
        // throws, so actions stays null and the code falls back to "actionDetail".
        try {
            actions = new JSONArray(uploadInfo.optString("actionDetailEx"));
        } catch (JSONException e) {
        }
        if (actions == null) {
            actions = null;
            try {
                actions = new JSONArray(uploadInfo.optString("actionDetail"));
            } catch (JSONException e) {

            }
        }
        onlyGaze = uploadInfo.optBoolean("onlyGaze");
        // -1 marks "not given". It is only used when neither action array parsed, and onlyGaze
        // later overrides it.
        int actionCount = uploadInfo.optInt("actionCount", -1);
        mParam.putBoolean("K_SOUNDON", true);
        mParam.putBoolean("K_SHOW_SOUND_SWITCH", true);
        if (actions != null) {
            mParam.putInt("KEY_ACTION_COUNT", actions.length());
            //动作数量为1时不动作错误提示
            if (actions.length() == 1) {
                mParam.putBoolean("K_DETECT_WRONG_ACTION", false);
            }
            // One strategy slot per action entry; an entry whose actionNames is missing or empty
            // leaves its slot at 0.
            if (actions.length() > 0) {
                int[] strategy = new int[actions.length()];
                for (int i = 0; i < actions.length(); i++) {
                    try {
                        JSONObject jsonAction = (JSONObject) actions.get(i);
                        JSONArray jsonArray = jsonAction.optJSONArray("actionNames");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Picks one name at random from the entry's candidates. Math.random()
                            // is in [0,1), so with three names the index is 0, 1 or 2. Any name
                            // not matched by actionNameToType becomes type 11.
                            strategy[i] = actionNameToType(jsonArray.getString((int) (Math.random() * jsonArray.length())));
                            Log.d(TAG, "actionStep[" + i + "]" + "=" + strategy[i]);
                        }
                    } catch (JSONException e) {
                    }
                }
                mParam.putIntArray("K_STRATEGY", strategy);
            }
        } else if (actionCount > -1) {
            mParam.putInt("KEY_ACTION_COUNT", actionCount);
        }
        // onlyGaze wins over both the arrays and actionCount. The KEY_STEP_ADJUST value written
        // here is rewritten at 146, where needGaze || onlyGaze keeps it true.
        if (onlyGaze) {
            mParam.putInt("KEY_ACTION_COUNT", 0);
            mParam.putBoolean("KEY_STEP_ADJUST", true);
        }
        mParam.putBoolean("STEP_NAV", showStep);
        mParam.putBoolean("K_LESS_IMAGE_MODE", true);
        mParam.putBoolean("KEY_STEP_ADJUST", needGaze || onlyGaze);
        mParam.putBoolean("SHOW_CHECK_DIALOG", true);
        // 算法配置
        String livenessConfig = uploadInfo.optString("livenessConfig");
        if (livenessConfig != null) {
            mParam.putString("livenessConfig", livenessConfig);
        }
        mParam.putString("verifyToken", params.verifyToken);
        if (!CommonUtils.isEmpty(params.userName)) {
            faceParamsHelper.getParams().putString("KEY_USERNAME", params.userName);
        }

        needUserConfirm = uploadInfo.optBoolean("needUserConfirm");
        // A missing "retryCount" gives 0. The retry test in handleSuccess is then currentRetry <
        // -1, so detection is never restarted.
        maxRetryCount = uploadInfo.optInt("retryCount");
        final AuthContext authContext = new AuthContext(context);
        boolean supportRecognize;
        try {
            // Probes for the optional recognizer class by reflection. If it is absent from the
            // build, the local 1:1 comparison path is skipped entirely.
            Class.forName("com.alibaba.security.biometrics.facerecognition.IFaceRecognizer");
            supportRecognize = true;
        } catch (ClassNotFoundException e) {
            supportRecognize = false;
        }

        // 是否支持1:1本地加速
        if (supportRecognize) {
            IFaceRecognizer recognizer = null;
            // Local comparison needs the flag plus jsonAssist.referpic[0] with "piccontent".
            // getJSONObject and getJSONArray throw JSONException on missing keys, and the catch
            // below leaves recognizer null. The template is extracted from the reference picture
            // and its "picsign", then passed as bytes together with K_FACE_R_ENABLE.
            if (uploadInfo.optBoolean("localAccelerateOpen")) {
                try {
                    JSONObject jsonAssist = uploadInfo.getJSONObject("jsonAssist");
                    if (jsonAssist != null) {
                        JSONArray jsonReferpic = jsonAssist.getJSONArray("referpic");
                        if (jsonReferpic != null && jsonReferpic.length() > 0) {
                            String base64Picture = ((JSONObject) jsonReferpic.get(0)).getString("piccontent");
                            if (base64Picture != null) {
                                //加载模型
                                FaceFeatureExtractor faceFeatureExtractor = new FaceFeatureExtractor(params.localModelPath);
                                recognizer = faceFeatureExtractor.initRecognizer(context);
                                if (recognizer != null) {
                                    // 提取模板
                                    faceFeatureExtractor.loadFeature(((JSONObject) jsonReferpic.get(0)).getString("picsign"),
                                            base64Picture);
                                    mParam.putString("KEY_FACEMODEL_PATH", params.localModelPath);
                                    mParam.putByteArray("K_FACE_RECOGNIZE_TEMLATE_DATA", faceFeatureExtractor.getFeature().getFeature());
                                    mParam.putBoolean("K_FACE_R_ENABLE", true);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
            // The recognizer is attached only when initRecognizer returned one, so a failed model
            // load silently falls back to liveness-only detection.
            if (recognizer != null) {
                authContext.setFaceRecognizer(recognizer);
            }
        }
        // Forces small-image mode, which is why handleSuccess always takes the global and local
        // image branch.
        params.bSmallImageMode = true;
        params.needActionImage = this.needActionImage;
        this.params = params;

        try {
            // Any Throwable while reading "uploadToken" is only logged. Detection still starts,
            // but ossClient stays null and every uploaded path becomes null.
            JSONObject tokenObject = uploadInfo.getJSONObject("uploadToken");
            final String accessId = tokenObject.optString("key");
            final String accessKey = tokenObject.optString("secret");
            final String securityToken = tokenObject.optString("token");
            final String expire = tokenObject.optString("expiration");
            String endpoint = tokenObject.optString("endPoint");
            bucket = tokenObject.optString("bucket");
            path = tokenObject.optString("path");
            // Normalizes the prefix so object names join cleanly. For example, "a/b" becomes
            // "a/b/", and the big image is stored as "a/b/bigImage".
            if (path != null && !path.endsWith("/")) {
                path += "/";
            }
            Log.d("RPSDKLOG", "uploadToken received");
            // The provider builds a token from the same captured strings each time the client
            // asks, so uploads use these credentials until their expiration.
            OSSFederationCredentialProvider provider =
                    new OSSFederationCredentialProvider() {
                        @Override
                        public OSSFederationToken getFederationToken() {
                            return new OSSFederationToken(accessId, accessKey, securityToken, expire);
                        }
                    };

            ossClient = new OSSClient(context, endpoint, provider, OssConfig.getClientConfiguration());

        } catch (Throwable e) {
            Log.e("RPSDKLOG", "uploadToken json parse error: " + e.getMessage());
            e.printStackTrace();
        }
        // 此处传入参数即为我们进行人脸活体检测所用到的param，authType指定为FACE：人脸
        // 调用process方法进行人脸活体检测，并将回调callback传入，即可获得成功或失败的返回结果

        authContext.process(AuthContext.AuthType.BIO_FACE, faceParamsHelper.buildParams(), new AuthContext.AuthCallback() {

            // handleSuccess runs on a new thread because it performs blocking OSS puts and a
            // synchronous HTTP call.
            @Override
            public void onSuccess(final AuthContext context, final Bundle data) {
                final LivenessResult result = (LivenessResult) data.getSerializable("K_RESULT_DATA");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleSuccess(context, result);
                    }
                }).start();
            }

            // Errors are handled on the calling thread, because handleError does no network I/O.
            @Override
            public void onError(final AuthContext context, int action, Bundle data) {
                final LivenessResult result = (LivenessResult) data.getSerializable("K_RESULT_DATA");
                handleError(context, result);
            }

            @Override
            public void onFinish(Bundle data) {
            }

            @Override
            public void onMessage(AuthContext context, String msg, Bundle data) {
            }

            // Copies every Bundle entry into a map for EventTracker. A null record produces no
            // event.
            @Override
            public void doRecord(Bundle record) {
                HashMap<String, Object> recordMap = new HashMap<>();
                if (record != null) {
                    for (String key : record.keySet()) {
                        Object value = record.get(key);
                        recordMap.put(key, value);
                    }
                    EventTracker.record(recordMap);
                }
            }

            // Returns 1 when the risk service blocked the user and 2 when the risk call failed;
            // otherwise it returns 0. In the 0 case it first starts an asynchronous BiometricFail
            // report. That report finishes later, so the flags it sets only affect a later retry
            // or handleError, not this return value.
            @Override
            public int onBeforeRetry(AuthContext context, Bundle data) {
                int action = 0;
                Log.i(TAG, "onBeforeRetry");
                if (riskBlocked) {
                    action = 1;
                } else if (riskFailed) {
                    action = 2;
                } else {
                    reportBiometricFail();
                }
                return action;
            }
        });
    }

    /**
     * A recognize result of 0 with retries left restarts detection through the AuthContext and
     * uploads nothing. Otherwise the images are uploaded and the material is posted. Example with
     * maxRetryCount 3: currentRetry goes 0→1 and 1→2, then 2 < 2 fails and the result is uploaded
     * even if recognition failed.
     */
    private void handleSuccess(final AuthContext context, final LivenessResult result) {
        int retry = result.getRecognizeResult();
        if (retry == 0 && currentRetry < maxRetryCount - 1) {
            // 验证结果失败
            Bundle faceErrorProgressBundle = new Bundle();
            faceErrorProgressBundle.putInt("FACE_ERROR_KEY", 0);
            currentRetry++;
            context.restartLivenessDetect(faceErrorProgressBundle);
        } else {
            ImageResult qi = result.getQi();
            // Without the best-quality image there is nothing to submit, so the check fails with
            // errorCode -2 before any upload.
            if (qi == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errorCode", -2);
                    RPSDK.setErrorCode(String.valueOf(-2));
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("errorCode", -2);
                    properties.put("errorMsg", this.context.getResources().getString(R.string.fail_liveness_failed));
                    EventTracker.trace(0, "LivenessComponent", "livenessFailed", properties);
                } catch (JSONException e) {
                }
                callback.onFailure(jsonObject);
            } else {
                String bigImagePath = uploadImage(qi.getP(), "bigImage", qi.getBf());

                JSONObject jsonResult = new JSONObject();
                try {
                    // The recognize fields are sent only for results 0 or 1. Any other value, such
                    // as when local comparison was off, leaves them out.
                    if (result.getRecognizeResult() == 1 || result.getRecognizeResult() == 0) {
                        jsonResult.put("K_FACE_R_ENABLE", result.getRecognizeResult());
                        jsonResult.put("recognizeResultScore", result.getRecognizeResultScore());
                    }
                    jsonResult.put("bigImage", bigImagePath);
                    jsonResult.put("smallImageMode", 1);
                    jsonResult.put("key", result.getK());

                    // Uploads only the last image of each action. Images are named action0,
                    // action1 and so on in list order, and each is tagged with the category name
                    // from actionTypeToName.
                    if (needActionImage) {
                        JSONArray actionsJson = new JSONArray();
                        for (int i = 0; i < result.getAs().size(); i++) {
                            ActionResult action = result.getAs().get(i);
                            String actionType = actionTypeToName(action.getAt());
                            JSONArray actionImages = new JSONArray();
                            ImageResult actionQi = action.getIs().get(action.getIs().size() - 1);
                            String actionImagePath = uploadImage(actionQi.getP(), "action" + i, actionQi.getBf());
                            actionImages.put(actionImagePath);
                            JSONObject actionJson = new JSONObject();
                            actionJson.put("category", actionType);
                            actionJson.put("images", actionImages);
                            actionsJson.put(actionJson);
                        }
                        jsonResult.put("actions", actionsJson);
                    }

                    // Always true here because start2 set it. The global and local images are
                    // uploaded next to the big image.
                    if (params.bSmallImageMode) {
                        ImageResult image = result.getGi();
                        String path = uploadImage(image.getP(), "globalImage", image.getBf());
                        jsonResult.put("globalImage", path);

                        image = result.getLi();
                        path = uploadImage(image.getP(), "localImage", image.getBf());
                        jsonResult.put("localImage", path);

                        // The face rectangle is sent only when it has exactly four values, joined
                        // by commas: {10,20,30,40} becomes "10,20,30,40".
                        int[] faceRect = result.getQi().getFr();
                        if (faceRect != null && faceRect.length == 4) {
                            jsonResult.put("faceRect", String.format("%d,%d,%d,%d", faceRect[0], faceRect[1], faceRect[2], faceRect[3]));
                        }
                    }

                    // The first ';'-separated item is keyed "stare", and item i is keyed "action"
                    // plus ACTION_SUFFIXES[i]. Blank items are dropped, so "a;;b" gives stare=a
                    // and an entry for index 2 only. The map is sent as a JSON string, or "" when
                    // there is no result.
                    String edgeDetectResult = result.getEdgeDetectResult();
                    if (edgeDetectResult != null) {
                        JSONObject edgeDetectResultJson = new JSONObject();
                        String[] split = edgeDetectResult.split(";");
                        for (int i = 0; i < split.length; i++) {
                            String key;
                            if (i == 0) {
                                key = "stare";
                            } else {
                                key = "action" + Constants.ACTION_SUFFIXES[i];
                            }
                            String item = split[i];
                            if (item != null && !"".equals(item.trim())) {
                                edgeDetectResultJson.put(key, item);
                            }
                        }
                        jsonResult.put("backgroundDetectResult", edgeDetectResultJson.toString());
                    } else {
                        jsonResult.put("backgroundDetectResult", "");
                    }
                } catch (JSONException e) {
                    // A JSON error here is only logged; the partly built jsonResult is still
                    // posted below.
                    Log.e("RPSDKLOG", "onDetectSuccess error:" + e.getMessage(), e);
                    e.printStackTrace();

                }

                uploadMaterials(jsonResult);
            }
        }
    }

    private String uploadImage(String dimension, String objectName, byte[] bytes) {
        String materialPath = null;
        if (ossClient == null) {
            return materialPath;
        }
        Log.d("RPSDKLOG", "[UploadOSS] " + dimension);
        PutObjectRequest request = new PutObjectRequest(bucket, path + objectName, bytes);
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("image/jpeg");
        request.setMetadata(meta);
        try {
            ossClient.putObject(request);
            materialPath = "oss://" + bucket + ":" + (path + objectName);
        } catch (ClientException e) {
            Log.e("RPSDKLOG", "[UploadOSS] " + e.getMessage());
            e.printStackTrace();
            materialPath = "";
        } catch (ServiceException e) {
            Log.e("RPSDKLOG", "[UploadOSS] ErrorCode=" + e.getErrorCode());
            Log.e("RPSDKLOG", "[UploadOSS] RawMessage=" + e.getRawMessage());
            Log.e("RPSDKLOG", "[UploadOSS] RequestId=" + e.getRequestId());
            Log.e("RPSDKLOG", "[UploadOSS] HostId=" + e.getHostId());
            e.printStackTrace();
            materialPath = "";
        }
        return materialPath;
    }

    /**
     * Wraps the result, serialized as a string, in a FACE_LIVENESS material and posts it with
     * verifyToken and clientInfo. Success requires an HTTP success and a first "data" entry whose
     * code is in [200, 300): 201 succeeds, 400 fails and traces the server's "msg". Success passes
     * the whole response object with errorCode 0 to the callback.
     */
    private void uploadMaterials(JSONObject jsonResult) {
        try {
            JSONObject materials = new JSONObject();
            materials.put("category", "FACE_LIVENESS");
            materials.put("material", jsonResult.toString());

            HashMap<String, Object> general = new HashMap<String, Object>();
            general.put("verifyToken", params.verifyToken);
            general.put("clientInfo", CommonUtils.toJsonString(params.clientInfo));
            JSONArray materialsList = new JSONArray();
            materialsList.put(materials);
            general.put("materials", materialsList);

            Response response = OkHttpManager.executeCall(context, "/cloud/auth/wireless/upload", null, CommonUtils.toJsonString(general));
            String result = null;
            if (response != null) {
                // Reads the body once as a string; a null response leaves result null and an empty
                // JSON object is used.
                result = response.body().string();
            }

            JSONObject resultJson;
            if (result == null) {
                resultJson = new JSONObject();
            } else {
                resultJson = new JSONObject(result);
            }
            if (response != null && response.isSuccessful()) {
                // getJSONArray throws when "data" is missing or not an array. That Throwable is
                // handled by the outer catch, which reports a fresh errorCode -2 object.
                JSONArray jsonArray = resultJson.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject data = jsonArray.getJSONObject(0);
                    int code = data.getInt("code");
                    if (code >= 200 && code < 300) {
                        resultJson.put("errorCode", 0);
                        callback.onSuccess(resultJson);
                    } else {
                        resultJson.put("errorCode", -2);
                        RPSDK.setErrorCode(String.valueOf(-2));
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("errorCode", -2);
                        properties.put("errorMsg", data.getString("msg"));
                        EventTracker.trace(0, "LivenessComponent", "uploadFailed", properties);
                        callback.onFailure(resultJson);
                    }
                } else {
                    resultJson.put("errorCode", -2);
                    RPSDK.setErrorCode(String.valueOf(-2));
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("errorCode", -2);
                    properties.put("errorMsg", context.getResources().getString(R.string.fail_upload_error_msg));
                    EventTracker.trace(0, "LivenessComponent", "uploadFailed", properties);
                    callback.onFailure(resultJson);
                }
            } else {
                resultJson.put("errorCode", -2);
                RPSDK.setErrorCode(String.valueOf(-2));
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("errorCode", -2);
                properties.put("errorMsg", context.getResources().getString(R.string.fail_upload_error_msg));
                EventTracker.trace(0, "LivenessComponent", "uploadFailed", properties);
                callback.onFailure(resultJson);
            }
        } catch (Throwable e) {
            Log.e("RPSDKLOG", "[Upload] " + e.getMessage());
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errorCode", -2);
            } catch (JSONException e1) {
            }
            RPSDK.setErrorCode(String.valueOf(-2));
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("errorCode", -2);
            properties.put("errorMsg", context.getResources().getString(R.string.fail_upload_error_msg));
            EventTracker.trace(0, "LivenessComponent", "uploadFailed", properties);
            callback.onFailure(jsonObject);
        }

    }

    /**
     * Several detector codes collapse onto one name, for example 3, 7, 8 and 23 all give
     * "SHAKE_HEAD". Unknown codes come back as their decimal text, so 5 becomes "5".
     */
    private String actionTypeToName(int type) {
        String typeName;
        switch (type) {
            case 21:
            case 1:
                typeName = "BLINK";
                break;
            case 22:
            case 2:
                typeName = "MOUTH";
                break;
            case 23:
            case 3:
            case 7:
            case 8:
                typeName = "SHAKE_HEAD";
                break;
            case 24:
            case 4:
            case 9:
            case 10:
                typeName = "NOD";
                break;
            case 11:
                typeName = "KEEP_STILL";
                break;
            default:
                typeName = String.valueOf(type);
                break;

        }
        return typeName;
    }

    /**
     * Not an exact inverse of actionTypeToName. "NOD" maps to 10 and any unknown name to 11, so
     * "NOD" round-trips to "NOD" but "FOO" comes back as "KEEP_STILL".
     */
    private int actionNameToType(String name) {
        int type;
        if ("BLINK".equals(name)) {
            type = 1;
        } else if ("MOUTH".equals(name)) {
            type = 2;
        } else if ("SHAKE_HEAD".equals(name)) {
            type = 3;
        } else if ("NOD".equals(name)) {
            type = 10;
        } else {
            type = 11;
        }
        return type;
    }

    /**
     * The risk flags take priority over the detector's code. A blocked or failed risk check, like
     * result code 162, is reported through onSuccess with errorCode 3204 rather than as a failure.
     */
    private void handleError(AuthContext context, LivenessResult result) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (riskBlocked || riskFailed) {
                RPSDK.setErrorCode(String.valueOf(3204));
                jsonObject.put("errorCode", 3204);
                callback.onSuccess(jsonObject);
            } else if (result != null) {

                // Code 159 reports errorCode 4 to the caller while recording -1 with RPSDK.
                // onInterrupt forwards to onCancel unless the callback overrides it.
                switch (result.getR()) {
                    case 159:
                        RPSDK.setErrorCode(String.valueOf(-1));
                        jsonObject.put("errorCode", 4);
                        callback.onInterrupt(jsonObject);
                        break;

                    case 162:
                        RPSDK.setErrorCode(String.valueOf(3204));
                        jsonObject.put("errorCode", 3204);
                        callback.onSuccess(jsonObject);
                        break;
                    default:
                        RPSDK.setErrorCode(String.valueOf(-2));
                        HashMap<String, Object> properties = new HashMap<>();
                        // Any other code fails with -2, and the raw detector code is put into the
                        // traced message for diagnosis.
                        properties.put("errorMsg", String.format(this.context.getResources().getString(R.string.fail_liveness_exception), String.valueOf(result.getR())));
                        EventTracker.trace(0, "LivenessComponent", "livenessFailed", properties);
                        jsonObject.put("errorCode", -2);
                        callback.onFailure(jsonObject);
                        break;
                }
            } else {
                RPSDK.setErrorCode(String.valueOf(-2));
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("errorMsg", "livenessResult is null");
                EventTracker.trace(0, "LivenessComponent", "livenessFailed", properties);
                jsonObject.put("errorCode", -2);
                callback.onFailure(jsonObject);
            }
        } catch (JSONException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously on the worker thread started by reportBiometricFail. A null response
     * leaves both flags as they were. An HTTP status of 3204 sets riskBlocked, and any other
     * failure sets riskFailed.
     */
    private void reportRisk(HashMap<String, Object> event) {
        Log.i("RPSDKLOG", "[EventHit] start...");
        Response response = OkHttpManager.executeCall(context, "/cloud/auth/wireless/risk", null, CommonUtils.toJsonString(event));
        if (response == null) {
            Log.e("RPSDKLOG", "[EventHit] response=null");
            return;
        } else if (!response.isSuccessful()) {
            if (response.code() == 3204) {
                riskBlocked = true;
            } else {
                riskFailed = true;
            }
            response.close();
            return;
        }
        // Clears the flags from earlier attempts. If the body then fails to parse, both stay
        // false.
        riskBlocked = riskFailed = false;
        try {
            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            // On an HTTP success, the body's "code" field decides whether the user is blocked. A
            // missing code reads as 0, which means not blocked.
            riskBlocked = (jsonObject.optInt("code") == 3204);
        } catch (Throwable e) {
            Log.e(TAG, "[EventHit] " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a "BiometricFail" event with empty details and sends it off the calling thread, so
     * onBeforeRetry can return at once.
     */
    private void reportBiometricFail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> eventBs = new HashMap<>();
                eventBs.put("verifyToken", params.verifyToken);
                eventBs.put("clientInfo", CommonUtils.toJsonString(params.clientInfo));
                eventBs.put("name", "BiometricFail");
                eventBs.put("details", "");
                reportRisk(eventBs);
            }
        }).start();
    }

}
