/*
 * Wraps an AuthContext and exposes it through an older callback interface. The constructor builds
 * the inner context; process always runs it as a BIO_FACE request and passes an adapter that
 * forwards each inner callback to the caller's AuthCallback2. The adapter substitutes this wrapper
 * for the inner context, so older callers receive the type they expect.
 */
package com.alibaba.security.biometrics;

import android.content.Context;
import android.os.Bundle;

/**
 * 兼容老版本。您如果看到AuthContext2的相关方法就请把它当做AuthContext。
 */
public class AuthContext2 {
    //自己的version
    public static String VERSION = "2.2.0.3 20190901(OPEN)";
    //内部实现的AuthContext
    protected AuthContext authContext;
    public static String KEY_RESULT_DATA="K_RESULT_DATA";

    public AuthContext2(Context context) {
        // The inner context is created once here and reused by every process call on this wrapper.
        authContext = new AuthContext(context);
    }

    /**
     * 以{@link AuthContext.AuthType#BIO_FACE}类型调用内部AuthContext的process,
     * 并把回调转发给{@link AuthCallback2}
     *
     * @param bundle       参数
     * @param authCallback 回调,可以为null
     * @return 内部AuthContext的处理结果
     */
    public boolean process(Bundle bundle, AuthCallback2 authCallback) {
        // Only reachable if a subclass clears the protected field; the request is then reported as
        // not handled and no callback fires.
        if (authContext == null) {
            return false;
        }
        return authContext.process(AuthContext.AuthType.BIO_FACE, bundle, new AuthContext.AuthCallback() {
            @Override
            public int onBeforeRetry(AuthContext authContext, Bundle bundle) {
                // AuthCallback2 has no retry hook, so every retry request gets 0 without
                // consulting the caller.
                return 0;
            }

            @Override
            public void onFinish(Bundle result) {
                // A null authCallback is allowed; each forwarded method then silently drops the
                // event.
                if (authCallback != null) {
                    authCallback.onFinish(result);
                }
            }

            @Override
            public void onMessage(AuthContext authContext, String message, Bundle result) {
                if (authCallback != null) {
                    authCallback.onMessage(AuthContext2.this, message, result);
                }
            }

            @Override
            public void onSuccess(AuthContext authContext, Bundle result) {
                if (authCallback != null) {
                    authCallback.onSuccess(AuthContext2.this, result);
                }
            }

            @Override
            public void onError(AuthContext authContext, int errorCode, Bundle result) {
                if (authCallback != null) {
                    authCallback.onError(AuthContext2.this, errorCode, result);
                }
            }
            @Override
            public void doRecord(Bundle result) {
                if (authCallback != null) {
                    authCallback.doRecord(result);
                }
            }
        });
    }

    //兼容旧版本的回调接口
    public interface AuthCallback2 {
        /**
         * Although declared without final, fields of an interface are implicitly public static
         * final, so these cannot be reassigned.
         */
        public static int CALLBACK_TYPE_SUCCESS = 0x01;
        public static int CALLBACK_TYPE_ERROR = 0x02;
        public static int CALLBACK_TYPE_MESSAGE = 0x03;

        /**
         * Shares the value 0x01 with CALLBACK_TYPE_SUCCESS, so compare it only against the key it
         * was stored under.
         */
        public static int MSG_ONFACEDETECT = 0x01;

        //doRecord中的消息
        public static final String KEY_RECORD_MSG = "msg";
        //doRecord中的结果码
        public static final String KEY_RECORD_CODE = "code";

        //回调类型，值为上面三种之一
        public static final String KEY_CALLBACK_TYPE = "K_CALLBACK_TYPE";
        //错误码
        public static final String KEY_CALLBACK_ERRORCODE = "K_CALLBACK_ERRORCODE";
        //返回串
        public static final String KEY_CALLBACK_RESULTDATA = "K_CALLBACK_RESULTDATA";
        //message信息
        public static final String KEY_CALLBACK_MESSAGE = "K_CALLBACK_MESSAGE";

        /**
         * 检测成功
         *
         * @param result 结果,参见{@link AuthConstants}
         */
        public void onSuccess(AuthContext2 authContext, Bundle result);

        /**
         * 检测失败
         *
         * @param errorCode 错误码,参见{@link AuthConstants}
         */
        public void onError(AuthContext2 authContext, int errorCode, Bundle result);

        /**
         * 通知
         *
         * @param message 消息
         */
        public void onMessage(AuthContext2 authContext, String message, Bundle result);

        /**
         * Forwarded unchanged from the inner context's doRecord with no wrapper argument, unlike
         * onSuccess, onError and onMessage.
         */
        public void doRecord(Bundle result);

        /**
         * 结束
         */
        public void onFinish(Bundle result);
    }
}
