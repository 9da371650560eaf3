package com.mob.secverify.login.impl;

import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.core.LoginConfig;
import com.mob.secverify.core.TokenGainer;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.login.AbstractOneKeyLogin;
import com.mob.secverify.login.OneKeyLoginListener;

import org.json.JSONObject;

import java.util.HashMap;

import operator.OperatorSdk;

/**
 * One-key login over one operator's SDK: pre-verify gives the masked number, verify shows the
 * operator's authorisation page and, once the user confirms, hands on the operator token with the
 * SDK's own token. Cmcc, Cucc and CtccOneKeyLogin name the operator.
 */
public class OperatorOneKeyLogin extends AbstractOneKeyLogin implements OneKeyLoginListener {
    private final String operator;
    private final OperatorSdk sdk;

    OperatorOneKeyLogin(String operator) {
        this.operator = operator;
        sdk = OperatorSdk.get(operator);
    }

    void applyConfig(HashMap config) {
        sdk.init(String.valueOf(config.get("clientId")), String.valueOf(config.get("clientSecret")));
    }

    @Override
    public void preVerify(final InternalCallback<AccessCode> callback) {
        sdk.getPhoneInfo(context, new OperatorSdk.Listener() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(new AccessCode(operator, result.optString("securityPhone"), result.optString("accessCode")));
            }

            @Override
            public void onFailure(int code, String desc) {
                callback.onFailure(new VerifyException(code, desc));
            }
        });
    }

    /**
     * Uses the access code of the last pre-verify, or pre-verifies first.
     */
    @Override
    public void verify(InternalCallback<VerifyResult> callback) {
        this.callback = callback;
        if (LoginConfig.getInstance().getAccessCode() != null) {
            showPage();
            return;
        }
        preVerify(new InternalCallback<AccessCode>() {
            @Override
            public void onSuccess(AccessCode accessCode) {
                LoginConfig.getInstance().setAccessCode(accessCode);
                showPage();
            }

            @Override
            public void onFailure(VerifyException exception) {
                getCallback().onFailure(exception);
            }
        });
    }

    private void showPage() {
        sdk.showAuthPage(context, getFakeNumber(), new OperatorSdk.PageListener() {
            @Override
            public void onLogin() {
                login();
            }

            @Override
            public void onCancel() {
                cancelLogin();
            }

            @Override
            public void onOtherLogin() {
                doOtherLogin();
            }
        });
    }

    private void login() {
        sdk.getToken(context, new OperatorSdk.Listener() {
            @Override
            public void onSuccess(final JSONObject result) {
                new TokenGainer().fetchToken(false, new InternalCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        if (autoFinishOAuthPage) {
                            finishOAuthPage();
                        }
                        callback.onSuccess(new VerifyResult(result.optString("token"), token, operator));
                    }

                    @Override
                    public void onFailure(VerifyException exception) {
                        callback.onFailure(exception);
                    }
                });
            }

            @Override
            public void onFailure(int code, String desc) {
                callback.onFailure(new VerifyException(code, desc));
            }
        });
    }

    @Override
    public void setTimeOut(int timeoutMills) {
        sdk.setTimeout(timeoutMills);
    }

    @Override
    public void finishOAuthPage() {
        sdk.quitAuthPage();
    }

    /**
     * The operator's page shows only the masked number, which does not change while it is open.
     */
    @Override
    public void refreshOAuthPage() {
    }

    @Override
    public String getFakeNumber() {
        AccessCode accessCode = LoginConfig.getInstance().getAccessCode();
        return accessCode == null ? null : accessCode.getSecurityPhone();
    }

    @Override
    public InternalCallback<VerifyResult> getCallback() {
        return callback;
    }

    @Override
    public void cancelLogin() {
        finishOAuthPage();
        callback.onFailure(new VerifyException(VerifyErr.C_USER_CANCELED));
    }

    /**
     * The operator's page has no custom login view.
     */
    @Override
    public void customizeLogin() {
    }

    @Override
    public void doOtherLogin() {
        if (otherLoginAutoFinishOAuthPage) {
            finishOAuthPage();
        }
        callback.onFailure(new VerifyException(VerifyErr.C_OTHER_LOGIN));
    }
}
