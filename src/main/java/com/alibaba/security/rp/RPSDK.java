package com.alibaba.security.rp;

import android.content.Context;

import com.alibaba.security.rp.component.scanface.manager.RPVerifyManager;

/**
 * Entry of the real-person verification: initialize once with the application context, then
 * start a verification with the token that the app's server got for it.
 */
public class RPSDK {
    public static RPSDKEnv curEnv = RPSDKEnv.RPSDKEnv_ONLINE;
    /** Scheme, host and port of the verification gateway; null keeps the environment's host. */
    public static String gatewayHost;
    private static Context context;
    private static String errorCode;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void start(String verifyToken, Context ctx, RPCompletedListener listener) {
        RPVerifyManager.startVerify(ctx, verifyToken, null, listener);
    }

    public static Context getContext() {
        return context;
    }

    public static void setErrorCode(String code) {
        errorCode = code;
    }

    public static String getErrorCode() {
        return errorCode;
    }

    public enum RPSDKEnv {
        RPSDKEnv_ONLINE, RPSDKEnv_PRE, RPSDKEnv_DAILY
    }

    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }
}
