/*
 * Runs the SDK's outgoing operations: building an access token from the duid, the init request
 * that returns the config map, page-view reports and log uploads. fetchAccessToken, reportPageView
 * and initSdk each start their own Thread, while uploadLog starts none and runs on its caller's
 * thread. The static pvSent flag is shared by all instances, so a page view is started at most
 * once while a report is pending or has succeeded. A failed report clears the flag, which lets the
 * next token fetch or init try again. All URLs are built from ApiUrls.getBaseUrl(1).
 */
package com.mob.secverify.core;

import android.text.TextUtils;

import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.network.HttpManager;
import com.mob.secverify.utils.CacheStore;
import com.mob.secverify.utils.ReportSwitch;
import com.mob.secverify.utils.TokenEncoder;
import com.mob.secverify.utils.VerifyHelper;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class VerifyRequester {

    private Hashon hashon;
    /**
     * Static so that separate VerifyRequester instances, such as the ones LogDispatcher creates
     * per message, share one page-view state.
     */
    private static boolean pvSent = false;


    public VerifyRequester() {
        hashon = new Hashon();
    }


    public void fetchAccessToken(final InternalCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String duid = ParamsBuilder.getInstance().getDuid();
                    // A null or empty duid ends in onFailure with an overtime exception instead of
                    // a token.
                    if (TextUtils.isEmpty(duid)) {
                        VerifyLog.getInstance().w("[SecVerify][%s][%s] ==>%s", "VerifyCore", "getAccessToken", "Get token failed: get duid cost more than 10 seconds ");
                        callback.onFailure(new VerifyException(new Throwable("Get token overtime")));
                    } else {
                        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "VerifyCore", "getAccessToken", "Get token success");
                        // The token is the encoded duid behind a fixed prefix. For example, if
                        // encode returns "abc", the result is "0:abc".
                        String accessToken = "0:" + TokenEncoder.encode(duid);
                        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "VerifyCore", "getAccessToken", "Get token success");
                        callback.onSuccess(accessToken);
                    }
                } catch (Throwable t) {
                    VerifyLog.getInstance().w(t, "[SecVerify][%s][%s] ==>%s", "VerifyCore", "getAccessToken", "Get token failed: " + t.getMessage());
                    callback.onFailure(new VerifyException(t));
                }
            }
        }).start();

        // Runs on the caller's thread right after the worker starts, not after the token is ready.
        sendPvIfNeeded();

    }

    public void reportPageView() {

        // reporting is only allowed in state 0
        if (ReportSwitch.getState() != 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = ParamsBuilder.getInstance().getPvParams();
                VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "VerifyCore", "", "start pv with params" + hashon.fromHashMap(params));
                String url = ApiUrls.getBaseUrl(1) + "api/pv";
                HttpManager.getInstance(false).post(params, url, true, new HttpManager.NetworkCallback<HashMap>() {
                    @Override
                    public void onResultOk(HashMap data) {
                        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "VerifyCore", "", "pv success: ");
                    }

                    @Override
                    public void onResultError(VerifyException exception) {
                        VerifyLog.getInstance().d(exception, "[SecVerify][%s][%s] ==>%s", "VerifyCore", "", "pv failed: " + VerifyHelper.toLogMessage(exception));
                        // Only a failure resets the flag. A success leaves it true, so no further
                        // page view is sent.
                        pvSent = false;

                    }
                });


            }
        }).start();
    }


    public void initSdk(final InternalCallback<HashMap> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Object> initParams = ParamsBuilder.getInstance().getInitParams();
                VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "VerifyCore", "init", "start init with params" + hashon.fromHashMap(initParams));

                String url = ApiUrls.getBaseUrl(1) + "api/initSec";
                HttpManager.getInstance(false).post(initParams, url, new HttpManager.NetworkCallback<HashMap>() {
                    @Override
                    public void onResultOk(HashMap data) {
                        callback.onSuccess(data);
                        // The caller is notified first, then the page view is triggered.
                        sendPvIfNeeded();
                    }

                    @Override
                    public void onResultError(VerifyException exception) {
                        VerifyLog.getInstance().d(exception, "[SecVerify][%s][%s] ==>%s", "VerifyCore", "init", "Init failed: " + VerifyHelper.toLogMessage(exception));

                        callback.onFailure(exception);

                        // A failed init is also queued for log upload through LogDispatcher's
                        // handler thread.
                        LogDispatcher.getInstance().collectLog("init", true, VerifyHelper.getErrorCode(exception), VerifyHelper.getErrorMessage(exception));

                        sendPvIfNeeded();

                    }
                });

                // Runs once post returns, whatever the request's outcome.
                ParamsBuilder.getInstance().setFirstInit(false);

            }
        }).start();
    }

    public void uploadLog(final String actionName, final boolean success, final String internalErrorCode, final String internalErrorMessage, final long endTime) {

        // Both gates must be open. If either is closed, nothing is built or sent and the log cache
        // is left untouched.
        if (!LogSwitch.enabled) {
            return;
        }

        // reporting is only allowed in state 0
        if (ReportSwitch.getState() != 0) {
            return;
        }
        final HashMap<String, Object> params = ParamsBuilder.getInstance().buildLogParams(actionName, success, internalErrorCode, internalErrorMessage, endTime);
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "VerifyCore", "logCollect", "start logCollect with params" + hashon.fromHashMap(params));

        String url = ApiUrls.getBaseUrl(1) + "api/log";
        HttpManager.getInstance(false).post(params, url, true, new HttpManager.NetworkCallback<HashMap>() {
            @Override
            public void onResultOk(HashMap data) {
                VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "VerifyCore", "log", "log success");
                // A successful upload clears the cached log list.
                CacheStore.saveLogList(null);
            }

            @Override
            public void onResultError(VerifyException exception) {
                VerifyLog.getInstance().d(exception, "[SecVerify][%s][%s] ==>%s", "VerifyCore", "log", "log failed: " + VerifyHelper.toLogMessage(exception));
                try {
                    // On failure, the request's list entry is saved in serialized form. If
                    // serializing throws, the cache is cleared instead.
                    CacheStore.saveLogList(hashon.fromObject(params.get("list")));
                } catch (Throwable t) {
                    CacheStore.saveLogList(null);
                    VerifyLog.getInstance().d(t, "[SecVerify][%s][%s] ==>%s", "VerifyCore", "log", "get log list fail ");
                }
            }
        });
    }

    private void sendPvIfNeeded() {
        // pvSent is set before reportPageView, so a second call while a report is pending starts
        // no other. If reportPageView returns early at its ReportSwitch check, pvSent stays true.
        if (!pvSent && !ParamsBuilder.getInstance().isPvDisabled()) {
            pvSent = true;
            reportPageView();
        }
    }
}
