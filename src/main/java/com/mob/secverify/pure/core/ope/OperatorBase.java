/*
 * Base for carrier operators: the constructor stores the given config, takes the MobSDK context
 * and reads clientId and clientSecret from the config. Subclasses implement preVerify and verify
 * and report through InternalCallback.
 */
package com.mob.secverify.pure.core.ope;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;

import java.util.HashMap;

public abstract class OperatorBase {

    protected Context context;
    private HashMap<String, Object> config; // 运营商配置
    protected String clientId;
    protected String clientSecret;

    /**
     * 构造方法
     *
     * @param config 运营商配置
     */
    public OperatorBase(HashMap<String, Object> config) {
        this.config = config;
        context = MobSDK.getContext();
        // Runs inside the constructor, before subclass field initializers; a null config throws
        // NullPointerException, and a missing key yields the string "null" through String.valueOf.
        initCredentials(this.config);
    }

    /**
     * 初始化服务端秘钥
     */
    private void initCredentials(HashMap<String, Object> config) {
        // 服务端ID
        clientId = String.valueOf(config.get("clientId"));
        // 服务端秘钥
        clientSecret = String.valueOf(config.get("clientSecret"));
    }

    /**
     * 预取号方法
     *
     * @param callback 预取号回调
     */
    public abstract void preVerify(InternalCallback<PreVerifyResult> callback);

    /**
     * 一键登录方法
     *
     * @param callback 一键登陆回调
     */
    public abstract void verify(InternalCallback<VerifyResult> callback);
}
