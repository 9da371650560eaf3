/*
 * Connects a web-view script layer to MobSDK phone-number verification. Each jsmethod_ entry point
 * reads its arguments from the module context and calls the SDK, then answers asynchronously from
 * the SDK callback with a JSON object. Every outcome, failures included, is sent back through
 * success. Each reply carries a numeric status under a per-method key (type, ytype or ltype) plus
 * a Chinese msg, so callers must branch on that code rather than on success versus error.
 */
package com.galvetor.qflmob;

import android.util.Log;

import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MobMoudle extends UZModule {

    public MobMoudle(UZWebView webView) {
        super(webView);
    }

    //初始化
    public void jsmethod_initSdk(final UZModuleContext moduleContext){
        // Reads key and ser from the call's arguments and hands them to MobSDK.init with the
        // application context; no reply is sent, so the script gets no confirmation that
        // initialisation ran.
        String key = moduleContext.optString("key");
        String ser = moduleContext.optString("ser");

        MobSDK.init(context(), key, ser);
    }

    //隐私政策同意
    public void jsmethod_Grant(final UZModuleContext moduleContext){

        // Consent is always submitted as granted (true), so the script cannot report a refusal
        // through this method.
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {

                Log.e("MobMoudle","完成："+"");
                JSONObject ret = new JSONObject();
                try {
                    // 000 is an int literal equal to 0 (the leading zero makes it octal), so
                    // success reports type 0 while failure reports type 1.
                    ret.put("type", 000);
                    ret.put("msg", "同意成功！");
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    // If building the reply throws, only the stack trace is printed and the script
                    // receives no answer for this call.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

                // The failure cause goes only to the log; the script sees just type 1 and a fixed
                // message.
                Log.e("MobMoudle","失败："+throwable.toString());

                JSONObject ret = new JSONObject();
                try {
                    ret.put("type", 1);
                    ret.put("msg", "同意失败！");
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    //预登录
    public void jsmethod_yLogin(final UZModuleContext moduleContext){

        // The pre-login result is reported under ytype, 0 on success and 1 on failure; the data
        // passed to onComplete is discarded.
        SecVerify.preVerify(new com.mob.secverify.OperationCallback() {
            @Override
            public void onComplete(Object data) {

                Log.e("MobMoudle","预登记："+"");
                JSONObject ret = new JSONObject();
                try {
                    ret.put("ytype", 000);
                    ret.put("msg", "预登录成功！");
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(com.mob.secverify.exception.VerifyException e) {
                Log.e("MobMoudle","预登记失败："+e.toString());

                JSONObject ret = new JSONObject();
                try {
                    ret.put("ytype", 1);
                    ret.put("msg", "预登录失败！");
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    //登录
    public void jsmethod_login(final UZModuleContext moduleContext){

        // The login result is reported under ltype with four outcomes: 0 success, 1 failure, 2
        // user cancelled, 3 user chose another login method.
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {

                Log.e("MobMoudle","登录："+"+other");

                JSONObject ret = new JSONObject();
                try {
                    ret.put("ltype", 3);
                    ret.put("msg", "选择其他登录方式！");
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onUserCanceled() {

                Log.e("MobMoudle","登录："+"+取消");
                JSONObject ret = new JSONObject();
                try {
                    ret.put("ltype", 2);
                    ret.put("msg", "登录取消！");
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete(VerifyResult verifyResult) {

                Log.e("MobMoudle","完成："+verifyResult.getOperator());
                JSONObject ret = new JSONObject();
                try {
                    ret.put("ltype", 000);
                    ret.put("msg", "登录成功！");
                    // Only the success reply carries the operator, operator token and token, for
                    // the caller to pass on.
                    ret.put("Operator", verifyResult.getOperator());
                    ret.put("OpToken", verifyResult.getOpToken());
                    ret.put("Token", verifyResult.getToken());
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


            }

            @Override
            public void onFailure(com.mob.secverify.exception.VerifyException e) {

                // As in pre-login, the exception detail is logged but not sent to the script.
                Log.e("MobMoudle","失败："+e.toString());

                JSONObject ret = new JSONObject();
                try {
                    ret.put("ltype", 1);
                    ret.put("msg", "登录失败！");
                    moduleContext.success(ret,false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

}
