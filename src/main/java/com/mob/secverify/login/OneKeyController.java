/*
 * Routes pre-verify and verify requests to the carrier login implementation that matches the
 * detected SIM operator. prepareOneKeyImpl reads the operator type and which carrier SDKs are
 * unavailable, stores an app id in LoginConfig and fetches remote config. A configured
 * implementation is then handed to a wrapper callback, which calls preVerify or verify on it.
 * Further wrappers store or clear the cached access code in LoginConfig and report each outcome to
 * LogDispatcher after the caller has been notified. The setting methods fan their values out to
 * the implementations chosen by listAvailableImpls.
 */
package com.mob.secverify.login;

import android.text.TextUtils;

import com.mob.secverify.core.ConfigInitializer;
import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.core.LogDispatcher;
import com.mob.secverify.core.LoginConfig;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.login.impl.CmccOneKeyLogin;
import com.mob.secverify.login.impl.CtccOneKeyLogin;
import com.mob.secverify.login.impl.CuccOneKeyLogin;
import com.mob.secverify.utils.VerifyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OneKeyController {
	/**
	 * When false, any failed verify clears the cached access code. When true, the cache is kept
	 * only for the two error codes checked in wrapVerifyResultCallback.
	 */
	private boolean useCache = true;

	public void preVerify(InternalCallback<AccessCode> callback) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "preVerify", "Start pre-verify");
		// Chain: prepareOneKeyImpl, then wrapImplCallback calls preVerify on the chosen
		// implementation, then wrapAccessCodeCallback stores the result.
		prepareOneKeyImpl(wrapImplCallback(callback));
	}

	private InternalCallback<AbstractOneKeyLogin> wrapImplCallback(final InternalCallback<AccessCode> callback) {
		return new InternalCallback<AbstractOneKeyLogin>() {
			@Override
			public void onSuccess(AbstractOneKeyLogin impl) {
				impl.preVerify(wrapAccessCodeCallback(callback));
			}

			@Override
			public void onFailure(VerifyException throwable) {
				callback.onFailure(throwable);
				// Covers failures before any implementation runs, such as no SIM, disabled
				// cellular data or missing config. They are logged under preVerify as errors.
				LogDispatcher.getInstance().collectLog("preVerify", true, VerifyUtils.getErrorCode(throwable), VerifyUtils.getErrorMessage(throwable));
			}
		};
	}

	private InternalCallback<AccessCode> wrapAccessCodeCallback(final InternalCallback<AccessCode> callback) {
		return new InternalCallback<AccessCode>() {

			@Override
			public void onSuccess(AccessCode accessCode) {
				// The access code is stored before the caller hears of it, so a verify started
				// from the caller's callback can already find it.
				LoginConfig.getInstance().setAccessCode(accessCode);
				callback.onSuccess(accessCode);
				LogDispatcher.getInstance().collectLog("preVerify", false, null, null);
			}

			@Override
			public void onFailure(VerifyException throwable) {
				callback.onFailure(throwable);
				LogDispatcher.getInstance().collectLog("preVerify", true, VerifyUtils.getErrorCode(throwable), VerifyUtils.getErrorMessage(throwable));
			}
		};
	}

	public void verify(InternalCallback<VerifyResult> callback) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "verify", "Start verify.");
		// appId is whatever the last prepareOneKeyImpl stored; it is empty if none has run, and
		// then the operator check below is skipped.
		String appId = LoginConfig.getInstance().getAppId();
		// Drop the cached access code when the operator has changed
		if (!TextUtils.isEmpty(appId) && !appId.equals(VerifyUtils.getCurrentOperator())) {
			LoginConfig.getInstance().setAccessCode((AccessCode) null);
		}
		// Re-detects the operator and fetches config again, so the stored app id is refreshed on
		// every verify.
		prepareOneKeyImpl(wrapVerifyImplCallback(callback));
	}

	private InternalCallback<AbstractOneKeyLogin> wrapVerifyImplCallback(final InternalCallback<VerifyResult> callback) {
		return new InternalCallback<AbstractOneKeyLogin>() {

			@Override
			public void onSuccess(AbstractOneKeyLogin impl) {
				impl.verify(wrapVerifyResultCallback(callback));
			}

			@Override
			public void onFailure(VerifyException throwable) {
				callback.onFailure(throwable);
				LogDispatcher.getInstance().collectLog("verify", true, VerifyUtils.getErrorCode(throwable), VerifyUtils.getErrorMessage(throwable));
			}
		};
	}

	private InternalCallback<VerifyResult> wrapVerifyResultCallback(final InternalCallback<VerifyResult> callback) {
		return new InternalCallback<VerifyResult>() {
			@Override
			public void onSuccess(VerifyResult verifyResult) {
				callback.onSuccess(verifyResult);
				// Cleared after the caller is notified, so a later verify does not reuse a code
				// that has already been spent.
				LoginConfig.getInstance().setAccessCode((AccessCode) null);
				LogDispatcher.getInstance().collectLog("verify", false, null, null);
			}

			@Override
			public void onFailure(VerifyException throwable) {
				callback.onFailure(throwable);
				// Trace: with useCache false the code is cleared here. If the error code is one of
				// the two below, the method returns without logging. Any other code clears the
				// access code and is logged, regardless of useCache.
				if (!useCache) {
					LoginConfig.getInstance().setAccessCode((AccessCode) null);
				}
				if (throwable != null && (throwable.getCode() == 6119998 || throwable.getCode() == 6119999)) {
					return;
				}
				LoginConfig.getInstance().setAccessCode((AccessCode) null);
				LogDispatcher.getInstance().collectLog("verify", true, VerifyUtils.getErrorCode(throwable), VerifyUtils.getErrorMessage(throwable));
			}
		};
	}

	public void finishOAuthPage() {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "finishOAuthPage", "Start finishOAuthPage.");
		// withOperator true picks implementations by the app id stored in LoginConfig, not by
		// re-reading the operator type.
		List<AbstractOneKeyLogin> impls = listAvailableImpls(true);
		if (!impls.isEmpty()) for (AbstractOneKeyLogin impl : impls) {
			impl.finishOAuthPage();
		}
	}

	public void refreshOAuthPage() {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "refreshOAuthPage", "refreshOAuthPage");
		List<AbstractOneKeyLogin> impls = listAvailableImpls(true);
		if (!impls.isEmpty()) for (AbstractOneKeyLogin impl : impls) {
			impl.refreshOAuthPage();
		}

	}

	public void autoFinishOAuthPage(boolean autoFinish) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "autoFinishOAuthPage", "autoFinishOAuthPage" + autoFinish);
		// withOperator false picks implementations by the live operator type, so these settings
		// can be applied before any app id has been stored.
		List<AbstractOneKeyLogin> impls = listAvailableImpls(false);
		if (!impls.isEmpty()) for (AbstractOneKeyLogin impl : impls) {
			impl.setAutoFinishOAuthPage(autoFinish);
		}
	}

	public void otherLoginAutoFinishOAuthPage(boolean autoFinish) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "otherLoginAutoFinishOAuthPage", "otherLoginAutoFinishOAuthPage" + autoFinish);
		List<AbstractOneKeyLogin> impls = listAvailableImpls(false);
		if (!impls.isEmpty()) for (AbstractOneKeyLogin impl : impls) {
			impl.setOtherLoginAutoFinishOAuthPage(autoFinish);
		}
	}

	public void setTimeOut(int timeoutMills) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "setTimeOut", "timeout is " + timeoutMills);
		List<AbstractOneKeyLogin> impls = listAvailableImpls(false);
		if (!impls.isEmpty()) for (AbstractOneKeyLogin impl : impls) {
			impl.setTimeOut(timeoutMills);
		}
	}

	public void setDebugMode(boolean debugMode) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "setDebugMode", "debugmode is " + debugMode);
		List<AbstractOneKeyLogin> impls = listAvailableImpls(false);
		if (!impls.isEmpty()) for (AbstractOneKeyLogin impl : impls) {
			impl.setDebugMode(debugMode);
		}
	}

	/**
	 * Example: with withOperator true, app id "CTCC" and a zero at index 0, the list is just the
	 * CTCC instance. With app id "CMCC" but 1 at index 2, the list is empty. An empty or "UNKNOWN"
	 * app id, or an operator type outside 1 to 3, yields every available implementation in the
	 * order CMCC, CTCC, CUCC.
	 */
	private List<AbstractOneKeyLogin> listAvailableImpls(boolean withOperator) {
		List<AbstractOneKeyLogin> impls = new ArrayList<>();

		// Index 0: CTCC, 1: CUCC, 2: CMCC; a value of 0 means the operator SDK is available
		int[] operatorSdkUnavaliable = VerifyUtils.getUnavailableOperatorSdks();
		if (withOperator) {
			// An app id not matching any branch, or one whose SDK is unavailable, leaves the list
			// empty, and callers then do nothing.
			String appId = LoginConfig.getInstance().getAppId();
			if (TextUtils.isEmpty(appId) || "UNKNOWN".equals(appId)) {
				if (operatorSdkUnavaliable[2] == 0) {
					impls.add(CmccOneKeyLogin.getInstance());
				}
				if (operatorSdkUnavaliable[0] == 0) {
					impls.add(CtccOneKeyLogin.getInstance());
				}
				if (operatorSdkUnavaliable[1] == 0) {
					impls.add(CuccOneKeyLogin.getInstance());
				}
			} else if ("CMCC".equals(appId) && operatorSdkUnavaliable[2] == 0) {
				impls.add(CmccOneKeyLogin.getInstance());
			} else if ("CTCC".equals(appId) && operatorSdkUnavaliable[0] == 0) {
				impls.add(CtccOneKeyLogin.getInstance());
			} else if ("CUCC".equals(appId) && operatorSdkUnavaliable[1] == 0) {
				impls.add(CuccOneKeyLogin.getInstance());
			}
		} else {
			switch (VerifyUtils.getOperatorType()) {
				case 1:
					if (operatorSdkUnavaliable[2] == 0) {
						impls.add(CmccOneKeyLogin.getInstance());
					}
					break;
				case 2:
					if (operatorSdkUnavaliable[1] == 0) {
						impls.add(CuccOneKeyLogin.getInstance());
					}
					break;
				case 3:
					if (operatorSdkUnavaliable[0] == 0) {
						impls.add(CtccOneKeyLogin.getInstance());
					}
					break;
				default:
					if (operatorSdkUnavaliable[2] == 0) {
						impls.add(CmccOneKeyLogin.getInstance());
					}
					if (operatorSdkUnavaliable[0] == 0) {
						impls.add(CtccOneKeyLogin.getInstance());
					}
					if (operatorSdkUnavaliable[1] == 0) {
						impls.add(CuccOneKeyLogin.getInstance());
					}

			}
		}
		return impls;
	}

	public void setUseCache(boolean useCache) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "setUseCache", "useCache is " + useCache);
		this.useCache = useCache;
	}

	/**
	 * True only for operator types 1 to 3 whose matching SDK flag is not exactly 1. Example: type
	 * 2 with index 1 set to 1 gives false, while type 2 with only index 0 set to 1 gives true.
	 * Unlike listAvailableImpls, a flag value other than 0 or 1 counts as available here.
	 */
	public boolean isVerifySupport() {
		boolean result = false;
		int operatorType = VerifyUtils.getOperatorType();

		int[] operatorSdkUnavaliable = VerifyUtils.getUnavailableOperatorSdks();
		if (operatorType != -1 && operatorType != -2 && (operatorType == 1 || operatorType == 2 || operatorType == 3)) {
			if (operatorSdkUnavaliable[0] != 1 || operatorType != 3) {
				if (operatorSdkUnavaliable[1] != 1 || operatorType != 2) {
					if (operatorSdkUnavaliable[2] != 1 || operatorType != 1) {
						VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "isVerifySupport", "true");
						result = true;
					}
				}
			}
		}

		return result;
	}

	private void prepareOneKeyImpl(final InternalCallback<AbstractOneKeyLogin> callback) {
		VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "prepareOneKeyImpl", "Start check sim");
		final int operatorType = VerifyUtils.getOperatorType();
		int[] operatorSdkUnavaliable = VerifyUtils.getUnavailableOperatorSdks();
		// Types -1 and -2 fail immediately with the no-SIM and cellular-disabled errors, before
		// any app id is stored.
		if (operatorType == -1) {
			callback.onFailure(new VerifyException(VerifyErr.C_NO_SIM));
		} else if (operatorType == -2) {
			callback.onFailure(new VerifyException(VerifyErr.C_CELLULAR_DISABLED));
		} else {
			// Maps operator type to an app id: 1 to CMCC, 2 to CUCC, 3 to CTCC. An unavailable SDK
			// or any other type maps to "UNKNOWN".
			String appId = "";
			switch (operatorType) {
				case 1:
					appId = operatorSdkUnavaliable[2] == 1 ? "UNKNOWN" : "CMCC";
					break;
				case 2:
					appId = operatorSdkUnavaliable[1] == 1 ? "UNKNOWN" : "CUCC";
					break;
				case 3:
					appId = operatorSdkUnavaliable[0] == 1 ? "UNKNOWN" : "CTCC";
					break;
				default:
					appId = "UNKNOWN";
					break;
			}
			VerifyLog.getInstance().d(VerifyLog.FORMAT, "OneKeyController", "prepareOneKeyImpl", "Operator: " + operatorType + " " + appId);
			// Stored even when "UNKNOWN", so verify's operator check and listAvailableImpls(true)
			// see the latest detection.
			LoginConfig.getInstance().setAppId(appId);
			// Config is fetched only for types 1 to 3 with their SDK available; otherwise the
			// caller gets the unsupported-operator error.
			if (!"UNKNOWN".equals(appId)) ConfigInitializer.getInstance().getConfig(wrapOperatorConfigCallback(operatorType, callback));
			else
				callback.onFailure(new VerifyException(VerifyErr.C_UNSUPPORTED_OPERATOR));
		}
	}

	/**
	 * Picks the sub-map under the operator's key ("cmccLogin", "cuccLogin" or "ctccLogin"). A
	 * missing sub-map becomes a config error, and a parsed singleton is passed on.
	 */
	private InternalCallback<HashMap> wrapOperatorConfigCallback(final int operatorType, final InternalCallback<AbstractOneKeyLogin> callback) {
		return new InternalCallback<HashMap>() {
			@Override
			public void onSuccess(HashMap hashMap) {
				if (hashMap != null) {
					switch (operatorType) {
						case 1:
							HashMap cmccConfig = (HashMap) hashMap.get("cmccLogin");
							if (cmccConfig != null) {
								CmccOneKeyLogin impl = CmccOneKeyLogin.getInstance().parseConfig(cmccConfig);
								callback.onSuccess(impl);
							} else {
								Throwable error = new Throwable("Can not get operator config, problem encountered during sdk initializing");
								callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, error));
							}
							break;
						case 2:
							HashMap cuccConfig = (HashMap) hashMap.get("cuccLogin");
							if (cuccConfig != null) {
								// Only the CUCC parse is guarded. Its exception becomes a config
								// error, and the break leaves the switch without calling
								// onSuccess.
								CuccOneKeyLogin impl;
								try {
									impl = CuccOneKeyLogin.getInstance().parseConfig(cuccConfig);
								} catch (Throwable throwable) {
									callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable));
									break;
								}
								callback.onSuccess(impl);
							} else {
								Throwable error = new Throwable("Can not get operator config, problem encountered during sdk initializing");
								callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, error));
							}
							break;
						case 3:
							HashMap ctccConfig = (HashMap) hashMap.get("ctccLogin");
							if (ctccConfig != null) {
								CtccOneKeyLogin impl = CtccOneKeyLogin.getInstance().parseConfig(ctccConfig);
								callback.onSuccess(impl);
							} else {
								Throwable error = new Throwable("Can not get operator config, problem encountered during sdk initializing");
								callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, error));
							}
							break;
						// prepareOneKeyImpl requests config only for types 1 to 3, so this branch
						// is not reached from there, and it calls neither callback.
						default:
							break;
					}
				} else {
					// A null config map reports abnormal response data rather than a config error.
					callback.onFailure(new VerifyException(VerifyErr.C_RESPONSE_DATA_ABNORMAL));
				}
			}

			@Override
			public void onFailure(VerifyException throwable) {
				// The incoming error's own code is replaced by the config-error code; only its
				// cause, which may be null, is kept.
				callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable.getCause()));
			}
		};
	}
}
