package com.mob.secverify.pure.core.ope;

import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.exception.VerifyException;

import org.json.JSONObject;

import java.util.HashMap;

import operator.OperatorSdk;

/**
 * An operator of the UI-less stack over that operator's SDK: pre-verify gives the masked number,
 * verify the operator token, without the authorisation page.
 */
public class SdkOperator extends OperatorBase {
    private final String operator;
    private final OperatorSdk sdk;

    protected SdkOperator(String operator, HashMap<String, Object> config) {
        super(config);
        this.operator = operator;
        sdk = OperatorSdk.get(operator);
        sdk.init(clientId, clientSecret);
    }

    @Override
    public void preVerify(final InternalCallback<PreVerifyResult> callback) {
        sdk.getPhoneInfo(context, new Answer(callback) {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(new PreVerifyResult(operator, result.optString("securityPhone")));
            }
        });
    }

    @Override
    public void verify(final InternalCallback<VerifyResult> callback) {
        sdk.getToken(context, new Answer(callback) {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(new VerifyResult(result.optString("token"), operator));
            }
        });
    }

    private abstract static class Answer implements OperatorSdk.Listener {
        private final InternalCallback<?> callback;

        Answer(InternalCallback<?> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(int code, String desc) {
            callback.onFailure(new VerifyException(code, desc));
        }
    }
}
