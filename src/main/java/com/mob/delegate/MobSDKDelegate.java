/*
 * Bridges MobSDK privacy-policy calls to JavaScript running in a UZWebView. Each jsmethod_ reads
 * its arguments from the UZModuleContext and calls MobSDK; the two asynchronous ones answer from
 * inside the SDK listener. Results go back through throwSuccess. SDK failures go through
 * throwSdkError as code 600, and failures to build the JSON reply go through throwInternalError as
 * code 700 with a prefixed message. The two deprecated setters send no reply to the script at all.
 */
package com.mob.delegate;

import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.PrivacyPolicy;
import com.mob.commons.dialog.entity.MobPolicyUi;
import com.mob.delegate.util.MobComLog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MobSDKDelegate extends UZModule{
    /**
     * Field names of the error object sent to the script, for example {"code":600,"msg":"..."}.
     */
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";

    /**
     * Prepended by throwInternalError to every code 700 message.
     */
    private static final String ERROR_INTERNAL = "APICloud bridge internal error: ";

    // Error code
    private static final int ERR_CODE_SDK = 600;        // SDK error
    private static final int ERR_CODE_SDK_BRIDGE = 700; // APICloud SDK-JS bridge internal error

    private static final String LOCALE_EN = "en";
    private static final String LOCALE_ZH = "zh";

    public MobSDKDelegate(UZWebView webView) {
        super(webView);
    }

    private void throwSuccess(UZModuleContext moduleContext, JSONObject res){
        moduleContext.success(res, true);
    }

    public void jsmethod_getPrivacyPolicyAsync(final UZModuleContext moduleContext) {
        MobComLog.d("jsmethod_getPrivacyPolicyAsync called");
        int type = moduleContext.optInt("type");
        String localeStr = moduleContext.optString("locale");
        // Locale stays null for any value other than "en" or "zh", including a missing one, and
        // null is passed on to MobSDK unchanged.
        Locale locale = null;
        if (LOCALE_EN.equals(localeStr)) {
            locale = Locale.ENGLISH;
        } else if (LOCALE_ZH.equals(localeStr)) {
            // "zh" maps to Locale.CHINA (zh_CN), which carries a country as well as a language,
            // unlike the English case.
            locale = Locale.CHINA;
        }
        MobComLog.d("type: " + type);
        // Any type other than 2 falls back to 1
        MobSDK.getPrivacyPolicyAsync(type == 2 ? 2 : 1, locale, new PrivacyPolicy.OnPolicyListener() {
            @Override
            public void onComplete(PrivacyPolicy data) {
                try {
                    JSONObject resp = new JSONObject();
                    // A null policy still produces a success reply, just with an empty JSON
                    // object.
                    if (data != null) {
                        resp.put("content", data.getContent());
                        resp.put("title", data.getTitle());
                        resp.put("ppVersion", data.getPpVersion());
                        resp.put("timestamp", data.getTimestamp());
                    }
                    throwSuccess(moduleContext, resp);
                } catch(JSONException e) {
                    String msg = "jsmethod_getPrivacyPolicyAsync internal error. msg= " + e.getMessage();
                    MobComLog.e(msg, e);
                    throwInternalError(moduleContext, msg);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                String err = "getPrivacyPolicyAsync onFailed";
                // A null throwable keeps the fixed message; otherwise the throwable's own message
                // is sent, and that may itself be null.
                if(null != t){
                    MobComLog.e("Get policy failed", t);
                    err = t.getMessage();
                }
                throwSdkError(moduleContext, err);
            }
        });
    }

    public void jsmethod_submitPolicyGrantResult(final UZModuleContext moduleContext) {
        MobComLog.d("jsmethod_submitPolicyGrantResult called");
        boolean granted = moduleContext.optBoolean("granted");
        MobComLog.d("granted: " + granted);
        // On completion the Void data is ignored and the reply is always {"result":"success"}.
        MobSDK.submitPolicyGrantResult(granted, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                try {
                    JSONObject resp = new JSONObject();
                    resp.put("result", "success");
                    throwSuccess(moduleContext, resp);
                } catch(JSONException e) {
                    String msg = "jsmethod_submitPolicyGrantResult internal error. msg= " + e.getMessage();
                    MobComLog.e(msg, e);
                    throwInternalError(moduleContext, msg);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                String err = "jsmethod_submitPolicyGrantResult onFailed";
                if (null != t) {
                    MobComLog.e("Submit policy grant result failed", t);
                    err = t.getMessage();
                }
                throwSdkError(moduleContext, err);
            }
        });
    }

    /**
     * Fire-and-forget: the flag goes straight to MobSDK and nothing is sent back to the script.
     */
    @Deprecated
    public void jsmethod_setAllowDialog(UZModuleContext moduleContext) {
        MobComLog.d("jsmethod_setAllowDialog called");
        boolean allowDialog = moduleContext.optBoolean("allowDialog");
        MobComLog.d("allowDialog: " + allowDialog);
        MobSDK.setAllowDialog(allowDialog);
    }

    @Deprecated
    public void jsmethod_setPolicyUi(UZModuleContext moduleContext) {
        MobComLog.d("jsmethod_setPolicyUi called");
        // The three color strings are handed to the builder as received, with no checks here;
        // missing ones go in as whatever optString returns.
        String bgColor = moduleContext.optString("bgColor");
        String accColor = moduleContext.optString("acceptColor");
        String rejColor = moduleContext.optString("rejectColor");
        MobComLog.d("bgColor: " + bgColor + ", acceptColor: " + accColor + ", rejectColor:" + rejColor);
        MobPolicyUi policyUi = new MobPolicyUi.Builder()
                .setBackgroundColorStr(bgColor)
                .setPositiveBtnColorStr(accColor)
                .setNegativeBtnColorStr(rejColor)
                .build();
        MobSDK.setPolicyUi(policyUi);
    }

    /**
     * Sends {"code":600,"msg":errMsg} as the error reply; if building that object fails, it falls
     * back to a code 700 reply with a fixed message.
     */
    private void throwSdkError(UZModuleContext moduleContext, String errMsg) {
        try {
            JSONObject errJSON = new JSONObject();
            errJSON.put(KEY_CODE, ERR_CODE_SDK);
            errJSON.put(KEY_MSG, errMsg);
            moduleContext.error(null, errJSON, true);
        } catch (JSONException e) {
            MobComLog.e("throwSdkError() internal error. msg= " + e.getMessage(), e);
            throwInternalError(moduleContext, "Generate JSONObject error");
        }
    }

    private void throwInternalError(UZModuleContext moduleContext, String errMsg) {
        // Created outside the try so that the error below is still sent even if a put fails,
        // carrying whichever fields were added.
        JSONObject errJSON = new JSONObject();
        try {
            errJSON.put(KEY_CODE, ERR_CODE_SDK_BRIDGE);
            errJSON.put(KEY_MSG, ERROR_INTERNAL + errMsg);
        } catch (JSONException e) {
            MobComLog.e("throwInternalError() encountered exception. msg= " + e.getMessage(), e);
        }
        moduleContext.error(null, errJSON, true);
    }
}
