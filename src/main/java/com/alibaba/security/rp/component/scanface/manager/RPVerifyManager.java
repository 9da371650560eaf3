/*
 * Runs an identity verification flow in the background and reports the outcome to the caller's
 * listener. startVerify resolves a model directory, then process starts a thread that chains four
 * stages through nested callbacks. The stages are device info from DeviceInfoReporter, a blocking
 * start request whose parsed reply configures liveness, LivenessComponent.start2, and a blocking
 * submit request whose status decides pass or fail. Each failure, network-error or cancel callback
 * in the chain answers with AUDIT_NOT and a code string, and no later stage runs after it.
 */
package com.alibaba.security.rp.component.scanface.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.security.rp.R;
import com.alibaba.security.rp.RPSDK;
import com.alibaba.security.rp.component.LivenessCallback;
import com.alibaba.security.rp.component.LivenessComponent;
import com.alibaba.security.rp.component.scanface.beans.GlobalParams;
import com.alibaba.security.rp.component.scanface.device.DeviceInfoReporter;
import com.alibaba.security.rp.constants.Constants;
import com.alibaba.security.rp.report.EventReporter;
import com.alibaba.security.rp.utils.JsonUtils;
import com.alibaba.security.rp.utils.OkHttpManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RPVerifyManager {
    private static final String TAG = "RPVerifyManager";

    /**
     * Returns as soon as process has started its thread; the result arrives only through listener.
     */
    public static void startVerify(Context context, String verifyToken, String modelPath,
                                   RPSDK.RPCompletedListener listener) {
        // A non-empty caller path is used as given, without checking that it exists. Only a null
        // or empty one falls back to the app files directory plus tbrpsdk/, and then to
        // Constants.DEFAULT_MODEL_PATH when that directory is missing.
        if (modelPath == null || modelPath.isEmpty()) {
            modelPath = context.getFilesDir().getAbsolutePath() + File.separator + "tbrpsdk/";
            if (!new File(modelPath).exists()) {
                modelPath = Constants.DEFAULT_MODEL_PATH;
            }
        }

        process(context, verifyToken, modelPath, listener);
    }

    private static void process(final Context context, final String verifyToken, final String modelPath,
                                final RPSDK.RPCompletedListener listener) {
        // The requests made by start and submit block until a Response is returned, so the whole
        // chain runs on this new thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token is wrapped as a JSON string because DeviceInfoReporter parses its
                // argument as JSON and reads verifyToken from it; its callbacks run synchronously
                // on this thread.
                final Map<String, Object> postParams = new HashMap<>();
                postParams.put("verifyToken", verifyToken);
                // 1. 获取 deviceInfo
                DeviceInfoReporter.fetchDeviceInfo(JsonUtils.toJsonString(postParams), new LivenessCallback() {
                    @Override
                    public void onFailure(JSONObject obj) {

                        // Reached when the token string cannot be parsed or the client info cannot
                        // be turned into JSON; the event is logged before the listener hears
                        // AUDIT_NOT.
                        Map<String, Object> kvs = new HashMap<>();
                        kvs.put("errorCode", -2);
                        kvs.put("errorMsg", "NO_DEVICE_INFO");
                        EventReporter.report(0, TAG, "getDeviceInfo", kvs);

                        listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-2));
                    }

                    @Override
                    public void onSuccess(JSONObject obj) {
                        // This map shadows the outer postParams; it is the start request body
                        // carrying the token and the device info object under clientInfo.
                        final HashMap<String, Object> postParams = new HashMap<>();
                        postParams.put("verifyToken", verifyToken);
                        // DeviceInfoReporter places the assembled payload under result before
                        // onSuccess. That same object is later sent as clientInfo to submit and
                        // stored as a string in GlobalParams.
                        JSONObject deviceInfo = obj.optJSONObject("result");
                        postParams.put("clientInfo", deviceInfo);
                        EventReporter.setClientInfo(deviceInfo.toString());
                        // 2. 调用后端 - 获取活体配置信息
                        JSONObject result = start(context, postParams);
                        // start returns null when there is no response or parsing throws, and an
                        // object with error set to true for a non-2xx status; both end the flow
                        // here. A 2xx reply without data yields an empty object, which passes this
                        // check and continues with defaults.
                        if (result == null || result.optBoolean("error", false)) {
                            String retCode = String.valueOf(-2);
                            String retMsg = "null";
                            if (result != null) {
                                try {
                                    retCode = String.valueOf(result.optInt("errorCode"));
                                    retMsg = result.optString("errorMessage");
                                } catch (Throwable e) {
                                    Log.e(TAG, "[process] " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            // The real status and body go only to the event report, for example a
                            // 503 reply is logged with errorCode "503"; the listener gets "-2" in
                            // every case.
                            Map<String, Object> kvs = new HashMap<>();
                            kvs.put("errorCode", retCode);
                            kvs.put("errorMsg", retMsg);
                            EventReporter.report(0, TAG, "startFailed", kvs);

                            listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-2));
                            return;
                        }

                        // 3. 活体模块，这里肯定不是null，上面已经保护过了
                        GlobalParams params = new GlobalParams();
                        // GlobalParams is filled from the request inputs and the merged start
                        // reply; localAccelerateOpen and livenessConfig fall back to false and an
                        // empty string when the reply lacks them.
                        params.verifyToken = verifyToken;
                        params.localModelPath = modelPath;
                        params.clientInfo = deviceInfo.toString();
                        params.localAccelerateOpen = result.optBoolean("localAccelerateOpen", false);
                        params.livenessConfig = result.optString("livenessConfig", "");

                        // start2 receives both the raw merged start reply and params; which of its
                        // callbacks fires decides whether submit runs.
                        LivenessComponent livenessComponent = new LivenessComponent();
                        livenessComponent.start2(context, result, params,

                                new LivenessCallback() {
                                    @Override
                                    public void onFailure(JSONObject obj) {
                                        // The listener's code comes from RPSDK.getErrorCode()
                                        // rather than from obj.
                                        String retCode = RPSDK.getErrorCode();

                                        listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, retCode);
                                    }

                                    @Override
                                    public void onSuccess(JSONObject obj) {
                                        // A null obj, or any errorCode other than 3204, moves on
                                        // to submit; a missing errorCode reads as 0 and also
                                        // proceeds. 3204 skips submit and is reported with the
                                        // fail_liveness_limited string.
                                        if (obj == null || obj.optInt("errorCode") != 3204) {
                                            // 4. 通知 - 活体录制成功
                                            final HashMap<String, Object> postParams = new HashMap<>();
                                            postParams.put("verifyToken", verifyToken);
                                            // deviceInfo is the same object sent to start, so both
                                            // requests carry identical client info.
                                            postParams.put("clientInfo", deviceInfo);

                                            // submit makes its request inside this callback and
                                            // invokes the callback below before it returns.
                                            submit(context, postParams, new LivenessCallback() {
                                                @Override
                                                public void onFailure(JSONObject obj) {
                                                    // obj is null when there was no response or an
                                                    // exception occurred before a result was delivered;
                                                    // otherwise retCode holds the HTTP status. Only
                                                    // codes of 3000 or more reach the listener, so a 500
                                                    // status is logged as 500 while the listener gets
                                                    // "-2".
                                                    int errorCode = -2;
                                                    String retCode = String.valueOf(-2);
                                                    String retMsg = null;

                                                    if (obj != null) {
                                                        try {
                                                            errorCode = obj.optInt("retCode");
                                                            if (errorCode >= 3000) {
                                                                retCode = String.valueOf(errorCode);
                                                            }
                                                            retMsg = obj.optString("retMsg");
                                                        } catch (Throwable e) {
                                                            Log.e(TAG, "[Submit.onError] " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    Map<String, Object> kvs = new HashMap<>();
                                                    kvs.put("errorCode", errorCode);
                                                    kvs.put("errorMsg", retMsg);
                                                    EventReporter.report(0, TAG, "submitFailed", kvs);

                                                    listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, retCode);
                                                }

                                                @Override
                                                public void onSuccess(JSONObject object) {
                                                    // retCode comes from data.status, or from the
                                                    // top-level code when data is absent. Only 1 passes:
                                                    // a status of 2 gives AUDIT_FAIL with "2", and a
                                                    // missing status, read as 0, gives AUDIT_FAIL with
                                                    // "0".
                                                    if (object != null) {
                                                        int retCode = object.optInt("retCode");
                                                        if (retCode == 1) {
                                                            listener.onAuditResult(RPSDK.AUDIT.AUDIT_PASS, null);
                                                        } else {
                                                            listener.onAuditResult(RPSDK.AUDIT.AUDIT_FAIL, String.valueOf(retCode));
                                                        }
                                                    } else {
                                                        listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-2));
                                                    }
                                                }

                                                @Override
                                                public void onNetworkError(JSONObject obj) {
                                                    Map<String, Object> kvs = new HashMap<>();
                                                    kvs.put("errorCode", -2);
                                                    kvs.put("errorMsg", "网络异常，请检查您的网络后重试");
                                                    EventReporter.report(0, TAG, "livenessFailed", kvs);

                                                    listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-2));
                                                }

                                                @Override
                                                public void onCancel(JSONObject obj) {
                                                    listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-1));
                                                }
                                            });
                                        } else {
                                            // The fixed 3204 goes only to the event report; the
                                            // listener receives RPSDK.getErrorCode() instead.
                                            Map<String, Object> kvs = new HashMap<>();
                                            kvs.put("errorCode", 3204);
                                            kvs.put("errorMsg", context.getResources().getString(R.string.fail_liveness_limited));
                                            EventReporter.report(0, TAG, "livenessFailed", kvs);

                                            listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, RPSDK.getErrorCode());
                                        }
                                    }

                                    @Override
                                    public void onNetworkError(JSONObject obj) {
                                        Map<String, Object> kvs = new HashMap<>();
                                        kvs.put("errorCode", -2);
                                        kvs.put("errorMsg", "网络异常，请检查您的网络后重试");
                                        EventReporter.report(0, TAG, "livenessFailed", kvs);

                                        listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-2));
                                    }

                                    @Override
                                    public void onCancel(JSONObject obj) {
                                        // Cancels in this chain report "-1", which keeps them
                                        // apart from the "-2" used for failures and network
                                        // errors.
                                        listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-1));
                                    }
                                });
                    }

                    @Override
                    public void onNetworkError(JSONObject obj) {
                        Map<String, Object> kvs = new HashMap<>();
                        kvs.put("errorCode", -2);
                        kvs.put("errorMsg", "网络异常，请检查您的网络后重试");
                        EventReporter.report(0, TAG, "getDeviceInfoFailed", kvs);

                        listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-2));
                    }

                    @Override
                    public void onCancel(JSONObject obj) {
                        listener.onAuditResult(RPSDK.AUDIT.AUDIT_NOT, String.valueOf(-1));
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the token and client info to the start endpoint and flattens the reply into one
     * object. It takes ossUploadToken as uploadToken, then each key of data.extras, then each key
     * of the extras of the first step named FACE_LIVENESS. A step key overwrites a data key of the
     * same name: data extras {"a":1} and step extras {"a":2} give a = 2.
     */
    private static JSONObject start(Context context, HashMap<String, Object> postParams) {
        try {
            String apiName = "/cloud/auth/wireless/start";
            Response response = OkHttpManager.executeCall(context, apiName, null, JsonUtils.toJsonString(postParams));
            // No response means null, which process treats as a start failure.
            if (response == null) {
                return null;
            }
            // The body is read once, before the status check, so it serves both as the error
            // message and as the JSON to parse.
            String body = response.body().string();

            JSONObject resultObj = new JSONObject();
            // A non-2xx status becomes an object with error, errorCode and errorMessage instead of
            // an exception.
            if (!response.isSuccessful()) {
                resultObj.put("error", true);
                resultObj.put("errorCode", response.code());
                resultObj.put("errorMessage", body);
            } else {
                // A 2xx body that is not JSON throws here, and the catch then makes start return
                // null.
                JSONObject obj0 = new JSONObject(body);
                JSONObject data = obj0.optJSONObject("data");
                if (data != null) {
                    JSONObject uploadToken = data.optJSONObject("ossUploadToken");
                    if (uploadToken != null) {
                        resultObj.put("uploadToken", uploadToken);
                    }

                    JSONObject extras = data.optJSONObject("extras");
                    if (extras != null) {
                        Iterator<String> it = extras.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object val = extras.get(key);
                            resultObj.put(key, val);
                        }
                    }

                    JSONArray steps = data.optJSONArray("steps");
                    if (steps != null) {
                        for (int i = 0; i < steps.length(); i++) {
                            // The cast throws when an entry is not a JSON object, which likewise
                            // ends in null from the catch.
                            JSONObject step = (JSONObject) steps.get(i);
                            if (step == null) {
                                continue;
                            }
                            String biz = step.optString("name");
                            if ("FACE_LIVENESS".equals(biz)) {
                                extras = step.optJSONObject("extras");
                                if (extras != null) {
                                    Iterator<String> it = extras.keys();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        Object val = extras.get(key);
                                        resultObj.put(key, val);
                                    }
                                }

                                // Only the first FACE_LIVENESS step is merged; any later one is
                                // ignored.
                                break;
                            }
                        }
                    }
                }
            }

            return resultObj;
        } catch (Throwable e) {
            Log.e(TAG, "[Start] " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Posts to the verify endpoint and reports through callback before returning. There is no
     * response gives onFailure(null), a non-2xx status gives onFailure with retCode set to the
     * status and retMsg to the body, and otherwise onSuccess carries only retCode.
     */
    private static void submit(Context context, HashMap<String, Object> postParams, LivenessCallback callback) {
        // Marks that a result has been handed to callback, so the catch reports onFailure(null)
        // only when no outcome was delivered yet.
        boolean delivered = false;
        try {
            String apiName = "/cloud/auth/wireless/verify";
            Response response = OkHttpManager.executeCall(context, apiName, null, JsonUtils.toJsonString(postParams));
            if (response == null) {
                callback.onFailure(null);
                return;
            }

            String body = response.body().string();

            JSONObject resultObj = new JSONObject();
            if (!response.isSuccessful()) {
                resultObj.put("error", true);
                resultObj.put("retCode", response.code());
                resultObj.put("retMsg", body);
                delivered = true;
                callback.onFailure(resultObj);
                return;
            }

            JSONObject obj0 = new JSONObject(body);
            JSONObject data = obj0.optJSONObject("data");
            // optInt reads 0 when the field is absent; for example {"data":{"status":1}} yields
            // retCode 1, and {"code":5} with no data yields 5.
            int code = (data == null) ? obj0.optInt("code") : data.optInt("status");
            resultObj.put("retCode", code);
            delivered = true;
            callback.onSuccess(resultObj);

        } catch (Throwable e) {
            Log.e(TAG, "[Submit] " + e.getMessage());
            e.printStackTrace();
            // An exception thrown inside the callback also lands here; it is only logged, since a
            // result was already delivered.
            if (!delivered) {
                callback.onFailure(null);
            }
        }
    }
}
