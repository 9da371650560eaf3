package com.mob.secverify;

import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.login.OneKeyController;

/**
 * The SDK's entry: pre-verify and one-key login through the operator's authorisation page.
 */
public class SecVerify {
    public static final String sdkTag = "SECVERIFY";
    public static final int SDK_VERSION_CODE = 1;

    private static final OneKeyController controller = new OneKeyController();

    static {
        VerifyLog.prepare();
    }

    public static void preVerify(final OperationCallback<AccessCode> callback) {
        controller.preVerify(new InternalCallback<AccessCode>() {
            @Override
            public void onSuccess(AccessCode data) {
                callback.onComplete(data);
            }

            @Override
            public void onFailure(VerifyException exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * The page's cancel and other-login buttons arrive as the failures C_USER_CANCELED and
     * C_OTHER_LOGIN and are handed on as the callback's own events.
     */
    public static void verify(final VerifyCallback callback) {
        controller.verify(new InternalCallback<VerifyResult>() {
            @Override
            public void onSuccess(VerifyResult data) {
                callback.onComplete(data);
            }

            @Override
            public void onFailure(VerifyException exception) {
                if (exception.getCode() == VerifyErr.C_USER_CANCELED.getCode()) {
                    callback.onUserCanceled();
                } else if (exception.getCode() == VerifyErr.C_OTHER_LOGIN.getCode()) {
                    callback.onOtherLogin();
                } else {
                    callback.onFailure(exception);
                }
            }
        });
    }
}
