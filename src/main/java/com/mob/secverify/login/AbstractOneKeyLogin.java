/*
 * Base class for carrier-specific one-key login implementations. Subclasses supply
 * pre-verification, verification, timeout and authorization-page handling, and inherit settings
 * for auto-closing that page and for debug mode. The constructor captures the SDK context and a
 * DeviceHelper. applyLogin shows the server exchange: it first obtains a verification token from
 * TokenGainer, then posts it together with the operator token to the login endpoint.
 */
package com.mob.secverify.login;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.secverify.core.ApiUrls;
import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.core.ParamsBuilder;
import com.mob.secverify.core.TokenGainer;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.network.HttpManager;
import com.mob.secverify.utils.VerifyUtils;
import com.mob.tools.utils.DeviceHelper;

import java.util.HashMap;

public abstract class AbstractOneKeyLogin {
	/**
	 * Both auto-finish flags start true; the controller changes them on the chosen implementations
	 * through the setters below.
	 */
	protected boolean autoFinishOAuthPage = true;
	protected boolean otherLoginAutoFinishOAuthPage = true;
	protected boolean debugMode = false;

	/**
	 * The system environment provided by the system
	 */
	protected Context context;

	/**
	 * Supplies the verification token that applyLogin sends; applyLogin asks it for a forced
	 * refresh when retrying.
	 */
	private TokenGainer tokenFetcher = new TokenGainer();

	protected InternalCallback<VerifyResult> callback;

	protected DeviceHelper deviceHelper;

	/**
	 * MobSDK must already hold a context, because DeviceHelper is built from it here.
	 */
	public AbstractOneKeyLogin() {
		context = MobSDK.getContext();
		deviceHelper = DeviceHelper.getInstance(context);
	}

	public abstract void preVerify(InternalCallback<AccessCode> callback);

	public abstract void verify(InternalCallback<VerifyResult> callback);

	public abstract void setTimeOut(int timeoutMills);

	public abstract void finishOAuthPage();

	public abstract void refreshOAuthPage();

	public void setAutoFinishOAuthPage(boolean autoFinishOAuthPage) {
		this.autoFinishOAuthPage = autoFinishOAuthPage;
	}

	public void setOtherLoginAutoFinishOAuthPage(boolean otherLoginAutoFinishOAuthPage) {
		this.otherLoginAutoFinishOAuthPage = otherLoginAutoFinishOAuthPage;
	}

	public boolean isAutoFinishOAuthPage() {
		return this.autoFinishOAuthPage;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Token fetch and server call are both asynchronous, and exactly one of the caller's onSuccess
	 * or onFailure ends each chain. A retry re-enters this method and fetches a fresh token.
	 * updateToken is false only as the caller passes it, so the first attempt may reuse a cached
	 * token.
	 */
	private void applyLogin(final int retryTimes, final boolean updateToken,
							final String operator, final String token,
							final InternalCallback<HashMap> callback) {
		tokenFetcher.fetchToken(updateToken, new InternalCallback() {
			@Override
			public void onSuccess(Object object) {
				String vToken = (String) object;

				// Starts from the common request parameters and adds the verification token, the
				// carrier token and the operator name.
				HashMap<String, Object> params = ParamsBuilder.getInstance().buildParams();
				params.put("token", vToken);
				params.put("operatorToken", token);
				params.put("operator", operator);
				// Appends the login path to the base URL that ApiUrls returns for index 2.
				String urls = ApiUrls.getBaseUrl(2) + "auth/mobAuth/sdkFreeLogin";

				HttpManager.getInstance(false).exec(params, urls, new HttpManager.NetworkCallback<HashMap>() {
					@Override
					public void onResultOk(HashMap hashMap) {
						VerifyLog.getInstance().d(VerifyLog.FORMAT, "AbstractOneKey", "doApplyLogin", "Login success: " + hashMap.toString());
						callback.onSuccess(hashMap);
					}

					@Override
					public void onResultError(VerifyException exception) {
						VerifyLog.getInstance().d(exception, VerifyLog.FORMAT, "AbstractOneKey", "doApplyLogin", "Login failed: " + VerifyUtils.formatError(exception));
						VerifyLog.getInstance().d(VerifyLog.FORMAT, "AbstractOneKey", "doApplyLogin", "token-problem-retry-times: " + retryTimes);
						// Token errors are retried with a forced token refresh, at most three times
						if (retryTimes < 3
								&& VerifyUtils.isTokenError(exception.getCode())) {
							VerifyLog.getInstance().d(VerifyLog.FORMAT, "AbstractOneKey", "doApplyLogin", "Token wrong, prepare to retry with force updating token.");
							// Trace: a first call with retryTimes 0 can recurse with 1, 2 and 3.
							// At 3 the check fails and the token error reaches the caller, giving
							// one attempt plus three retries.
							applyLogin(retryTimes + 1, true, operator, token, callback);
						} else {
							callback.onFailure(exception);
						}
					}
				});
			}

			@Override
			public void onFailure(VerifyException throwable) {
				// A failed token fetch is forwarded unchanged; only server-side token errors
				// trigger a retry.
				callback.onFailure(throwable);
			}
		});
	}
}
