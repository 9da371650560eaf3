/*
 * Turns the device's carrier into an operator object and runs pre-verification or one-key login
 * through it, handing each outcome to the caller's OperationCallback via UIHandler messages. The
 * constructor requests the server config, starts two threads that refresh the static forbidden and
 * mob flags, and then runs an automatic pre-verify on the calling thread. Each public call first
 * passes checkEnvironment, then initOperator, which picks a carrier from the operator type and SIM
 * states and blocks until a background config lookup builds the operator or reports a failure.
 * verify also fetches a token through TokenGainer and attaches it to the result before completing.
 */
package com.mob.secverify.pure.core;

import android.os.Handler;
import android.os.Message;

import com.mob.MobSDK;
import com.mob.commons.ForbThrowable;
import com.mob.commons.dialog.PolicyThrowable;
import com.mob.secverify.core.ConfigInitializer;
import com.mob.secverify.core.LogDispatcher;
import com.mob.secverify.core.TokenGainer;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.pure.OperationCallback;
import com.mob.secverify.pure.core.ope.InternalCallback;
import com.mob.secverify.pure.core.ope.OperatorBase;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.exception.VerifyErr;
import com.mob.secverify.pure.exception.VerifyException;
import com.mob.secverify.pure.util.OperatorInfo;
import com.mob.secverify.pure.util.OperatorUtil;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class PureImpl {
    private OperatorBase operator;
    /**
     * Starts false and is overwritten by a background thread started in the constructor, so calls
     * made before that thread finishes are checked against false.
     */
    public static boolean forbidden = false;// 是否禁用
    /**
     * Starts true and is replaced with MobSDK.isMob() by the second constructor thread; if that
     * call throws, the previous value stays and a warning is logged.
     */
    public static boolean mob = true;
    /**
     * Used by verify to fetch the token that is attached to a successful VerifyResult.
     */
    private TokenGainer coreImpl; // 令牌核心类

    /**
     * 构造方法
     */
    public PureImpl() {
        // Order matters here: the config fetch and the flag threads are only started, while
        // autoPreVerify runs synchronously at the end, so the constructor can block inside
        // createOperator until the operator config arrives.
        VerifyLog.prepare();
        // 加载配置
        loadConfig();
        // 初始化CoreImpl
        coreImpl = new TokenGainer();
        // 加载forb标识
        new Thread(new Runnable() {
            public void run() {
                try {
                    // If isForb throws, forbidden keeps its current value and only a warning is
                    // logged.
                    forbidden = MobSDK.isForb();
                } catch (Throwable t) {
                    VerifyLog.getInstance().w(t, "[SecVerify][%s][%s] ==>%s",
                            new Object[]{"PureImpl", "isForb", "isForb exception" + t.getMessage()});
                }
            }
        }).start();
        // 加载mob标识
        new Thread(new Runnable() {
            public void run() {
                try {
                    mob = MobSDK.isMob();
                } catch (Throwable t) {
                    VerifyLog.getInstance().w(t, "[SecVerify][%s][%s] ==>%s",
                            new Object[]{"PureImpl", "isMob", "isMob exception" + t.getMessage()});
                }
            }
        }).start();
        // 预取号
        autoPreVerify();
    }

    /**
     * 预取号接口
     *
     * @param callback 预取号回调
     */
    public void preVerify(final OperationCallback<PreVerifyResult> callback) {
        // A null callback returns silently: no operator is built and no log is collected.
        if (callback == null) {
            return;
        }
        // 禁用判断
        if (checkEnvironment(callback)) {
            // 初始化operator
            final OperatorBase ope = initOperator(callback);
            // A null operator means checkEnvironment passed but createOperator failed; that
            // failure has already been posted to the callback.
            if (ope != null) {
                ope.preVerify(new InternalCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handlePreVerifyResult((PreVerifyResult) o);
                    }

                    // Passes the result on as received, with no null check, and records a success
                    // log after posting the completion.
                    public void handlePreVerifyResult(PreVerifyResult preVerifyRet) {
                        // 回调完成逻辑
                        doCompleteOnUiThread(callback, preVerifyRet);
                        // 回调完成数据搜集
                        LogDispatcher.getInstance().collectLog("preVerify", false, null, null);
                    }

                    @Override
                    public void onFailure(VerifyException e) {
                        // 回调失败逻辑
                        doFailOnUiThread(callback, e);
                        // 回调失败数据搜集
                        LogDispatcher.getInstance().collectLog("preVerify", true, OperatorUtil.getErrorCode(e), OperatorUtil.getErrorMessage(e));
                    }
                });
            }
        }
    }

    /**
     * 一键登录接口
     *
     * @param callback 一键登录回调
     */
    public void verify(final OperationCallback<VerifyResult> callback) {
        if (callback == null) {
            return;
        }
        // 禁用判断
        if (checkEnvironment(callback)) {
            // 初始化operator
            final OperatorBase ope = initOperator(callback);
            if (ope != null) {
                ope.verify(new InternalCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleVerifyResult((VerifyResult) o);
                    }

                    // A null result is treated as a token error instead of reaching the caller as
                    // an empty success.
                    public void handleVerifyResult(final VerifyResult verifyRet) {
                        if(verifyRet != null) {
                            // The success log below is collected right after this token request is
                            // issued, independent of whether the token callback later succeeds or
                            // fails.
                            coreImpl.fetchToken(false, new com.mob.secverify.core.InternalCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleToken((String) o);
                                }

                                public void handleToken(String token) {
                                    // The token is written into the same VerifyResult before it is
                                    // posted, so the caller sees it in onComplete.
                                    verifyRet.setToken(token);
                                    // 回调完成逻辑
                                    doCompleteOnUiThread(callback, verifyRet);
                                }

                                // The core-package exception is wrapped into this package's
                                // VerifyException; no log is collected on this path.
                                @Override
                                public void onFailure(com.mob.secverify.exception.VerifyException e) {
                                    //回调失败逻辑
                                    doFailOnUiThread(callback, new VerifyException(e));
                                }
                            });
                            // 回调完成数据搜集
                            LogDispatcher.getInstance().collectLog("verify", false, null, null);
                        } else {
                            VerifyException exception = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR);
                            //回调失败逻辑
                            doFailOnUiThread(callback, exception);
                            // 回调失败数据搜集
                            LogDispatcher.getInstance().collectLog("verify", true, OperatorUtil.getErrorCode(exception), OperatorUtil.getErrorMessage(exception));
                        }
                    }

                    @Override
                    public void onFailure(VerifyException e) {
                        // 回调失败逻辑
                        doFailOnUiThread(callback, e);
                        // 回调失败数据搜集
                        LogDispatcher.getInstance().collectLog("verify", true, OperatorUtil.getErrorCode(e), OperatorUtil.getErrorMessage(e));
                    }
                });
            }
        }
    }

    /**
     * 检查禁用是否异常
     *
     * @param callback 检查结果回调
     */
    private boolean checkEnvironment(OperationCallback callback) {
        // 默认结果为true
        boolean ret = true;
        // Forbidden is checked before the policy state; each failing branch posts its error before
        // returning false, so callers just stop. Example: forbidden false and getPolicyState()
        // returning 0 gives true and nothing is posted.
        if (forbidden) {
            // 回调失败逻辑
            doFailOnUiThread(callback, new VerifyException(new ForbThrowable()));
            // 修改结果为false
            ret = false;
        } else if (com.mob.secverify.pure.util.PolicyUtil.getPolicyState() != 0) {
            // 回调失败逻辑
            doFailOnUiThread(callback, new VerifyException(new PolicyThrowable()));
            // 修改结果为false
            ret = false;
        }
        return ret;
    }

    /**
     * 加载SDK配置
     */
    private void loadConfig() {
        // Both handlers discard their argument, so nothing in this class depends on the outcome of
        // this fetch.
        ConfigInitializer.getInstance().fetchServerConfig(new com.mob.secverify.core.InternalCallback() {
            @Override
            public void onSuccess(Object o) {
                handleConfig((HashMap<String, Object>) o);
            }

            public void handleConfig(HashMap<String, Object> hashMap) {
            }

            @Override
            public void onFailure(com.mob.secverify.exception.VerifyException throwable) {
            }
        });
    }

    /**
     * 初始化运营商
     *
     * @param callback 初始化结果回调
     * @return 初始化结果: the operator built by this call, or null
     */
    private OperatorBase initOperator(OperationCallback callback) {
        // 初始化Operator
        synchronized (PureImpl.class) {
            // Locking on the class serializes operator creation across all instances: a second
            // caller waits while the first blocks inside createOperator, and each call overwrites
            // the operator field.
            operator = createOperator(callback);
            // In every config failure path, createOperator has already posted the failure to the
            // callback. Callers only need to stop on null.
            return operator;
        }
    }

    /**
     * 创建目标Operator
     *
     * @param callback 创建结果回调
     */
    private OperatorBase createOperator(OperationCallback callback) {
        OperatorBase ret = null;
        String TAG = "PureImpl";
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", TAG, "getOpeImpl", "Start check sim");
        // Codes handled here: -1 no SIM, -2 cellular disabled, 1, 2 and 3 map to CMCC, CUCC and
        // CTCC; simStates is read by index per carrier.
        int operatorType = OperatorUtil.getOperatorType();
        int[] simStates = OperatorUtil.getSimStates();
        if (operatorType == -1) {
            // 没有SIM卡
            doFailOnUiThread(callback, new VerifyException(VerifyErr.C_NO_SIM));
        } else if (operatorType == -2) {
            // 蜂窝网不可用
            doFailOnUiThread(callback, new VerifyException(VerifyErr.C_CELLULAR_DISABLED));
        } else {
            // Name stays UNKNOWN unless the carrier's SIM state slot differs from 1. Example:
            // operatorType 2 with simStates[1] == 1 leaves UNKNOWN and leads to
            // C_UNSUPPORTED_OPERATOR; with simStates[1] == 0 the name becomes CUCC.
            String name = "UNKNOWN";
            switch (operatorType) {
                case 3:
                    // 电信
                    if (simStates[0] != 1) {
                        name = "CTCC";
                    }
                    break;
                case 2:
                    // 联通
                    if (simStates[1] != 1) {
                        name = "CUCC";
                    }
                    break;
                case 1:
                    // 移动
                    if (simStates[2] != 1) {
                        name = "CMCC";
                    }
                    break;
                // Any other positive type, such as 4, leaves the name UNKNOWN.
                default:
                    break;

            }
            VerifyLog.getInstance().i("[SecVerify][%s][%s] ==>%s", TAG, "getOpeImpl", ">>> Operator: " + operatorType + " " + name);
            // The name is recorded even when it is UNKNOWN, before the support check below.
            OperatorInfo.getInstance().setOperator(name);
            if ("UNKNOWN".equals(name)) {
                // 不支持的运营商
                doFailOnUiThread(callback, new VerifyException(VerifyErr.C_UNSUPPORTED_OPERATOR));
            } else {
                // One-element arrays let the anonymous callback write results that this method
                // reads back, and operatorHolder also serves as the lock and wait monitor.
                final OperatorBase[] operatorHolder = new OperatorBase[1];
                // 标记配置回调是否已结束，防止通知早于等待而丢失
                final boolean[] configDone = new boolean[1];
                // 初始化Operator 从缓存里取对应运营商配置
                final int finalOperatorType = operatorType;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigInitializer.getInstance().getConfig(new com.mob.secverify.core.InternalCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleConfig((HashMap<String, Object>) o);
                            }

                            public void handleConfig(HashMap<String, Object> hashMap) {
                                // The operator is built while holding the lock, so the waiting
                                // thread sees operatorHolder[0] only after this block completes
                                // and notifies.
                                synchronized (operatorHolder) {
                                    if (hashMap != null) {
                                        // 分运营商处理配置
                                        try {
                                            switch (finalOperatorType) {
                                                case 3:
                                                    // 初始化电信operator
                                                    HashMap<String, Object> ctccConfig = (HashMap<String, Object>) hashMap.get("ctccLogin");
                                                    // A missing carrier entry posts a config error and
                                                    // leaves operatorHolder[0] null, which
                                                    // createOperator returns.
                                                    if (ctccConfig != null) {
                                                        operatorHolder[0] = new com.mob.secverify.pure.core.ope.ct.CtccOperator(ctccConfig);
                                                    } else {
                                                        Throwable throwable = new Throwable("Can not get operator config, problem encountered during sdk initializing");
                                                        doFailOnUiThread(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable));
                                                    }
                                                    break;
                                                case 2:
                                                    // 初始化联通operator
                                                    HashMap<String, Object> cuccConfig = (HashMap<String, Object>) hashMap.get("cuccLogin");
                                                    if (cuccConfig != null) {
                                                        operatorHolder[0] = new com.mob.secverify.pure.core.ope.cu.CuccOperator(cuccConfig);
                                                    } else {
                                                        Throwable throwable = new Throwable("Can not get operator config, problem encountered during sdk initializing");
                                                        doFailOnUiThread(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable));
                                                    }
                                                    break;
                                                case 1:
                                                    // 初始化移动operator
                                                    HashMap<String, Object> cmccConfig = (HashMap<String, Object>) hashMap.get("cmccLogin");
                                                    if (cmccConfig != null) {
                                                        operatorHolder[0] = new com.mob.secverify.pure.core.ope.cm.CmccOperator(cmccConfig);
                                                    } else {
                                                        Throwable throwable = new Throwable("Can not get operator config, problem encountered during sdk initializing");
                                                        doFailOnUiThread(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable));
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Throwable t) {
                                            // Any throwable while reading or building, such as a
                                            // ClassCastException when the entry is not a HashMap,
                                            // is posted as a config error and the holder stays
                                            // null.
                                            doFailOnUiThread(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, t));
                                        }
                                    } else {
                                        // A null config map is reported as abnormal response data
                                        // rather than a config error.
                                        doFailOnUiThread(callback, new VerifyException(VerifyErr.C_RESPONSE_DATA_ABNORMAL));
                                    }
                                    // 最终解锁operatorHolder阻塞
                                    configDone[0] = true;
                                    // configDone is set on every path through handleConfig, so the
                                    // waiter is released whether or not an operator was built.
                                    operatorHolder.notifyAll();
                                }
                            }

                            @Override
                            public void onFailure(com.mob.secverify.exception.VerifyException throwable) {
                                // The failure path also sets configDone and notifies, and it wraps
                                // the cause of the error rather than the error itself.
                                synchronized (operatorHolder) {
                                    // 回调失败逻辑
                                    doFailOnUiThread(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable.getCause()));
                                    // 最终解锁operatorHolder阻塞
                                    configDone[0] = true;
                                    operatorHolder.notifyAll();
                                    // 回调失败数据搜集
                                    LogDispatcher.getInstance().collectLog("preVerify", true, com.mob.secverify.util.ErrorUtil.getErrorCode(throwable), com.mob.secverify.util.ErrorUtil.getErrorMessage(throwable));
                                }
                            }
                        });
                    }
                })).start();
                synchronized (operatorHolder) {
                    try {
                        // 等待Operator初始化完成
                        while (!configDone[0]) {
                            operatorHolder.wait();
                        }
                    } catch (Throwable t) {
                        VerifyLog.getInstance().d(t, "[SecVerify][%s][%s] ==>%s", new Object[]{TAG, "Lock error"});
                    }
                }
                ret = operatorHolder[0];
            }
        }
        return ret;
    }

    /**
     * 获取预取号结果
     */
    private void autoPreVerify() {
        // Results go only to the log; no caller is told about the automatic pre-verify.
        OperationCallback<PreVerifyResult> callback = new OperationCallback<PreVerifyResult>() {
            @Override
            public void onComplete(PreVerifyResult data) {
                VerifyLog.getInstance().i("[SecVerify] ==>%s",
                        ">>> Auto prePhoneScrip success! PreVerifyResult: " + data.toJson());

            }

            @Override
            public void onFailure(VerifyException throwable) {
                VerifyLog.getInstance().i(throwable, "[SecVerify] ==>%s", new Object[]{">>> Auto prePhoneScrip failed!"});
            }
        };

        // Failures from the environment check or operator creation are delivered to the logging
        // callback above.
        if (checkEnvironment(callback)) {
            // 初始化operator
            OperatorBase ope = initOperator(callback);
            // 只有cmcc进行预取号
            if (ope instanceof com.mob.secverify.pure.core.ope.cm.CmccOperator) {
                // preVerify repeats the environment check and builds the operator again through
                // initOperator; for other carriers the operator built here is left in the field
                // and no pre-verify runs.
                preVerify(callback);
            }
        }
    }

    /**
     * 回调完成逻辑
     */
    private void doCompleteOnUiThread(final OperationCallback callback, final Object ret) {
        if (null != callback) {
            try {
                // The message is sent with what 0 and runs onComplete in the handler callback; if
                // sending throws, the error is only logged and the caller gets no result.
                UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        callback.onComplete(ret);
                        return false;
                    }
                });
            } catch (Throwable t) {
                VerifyLog.getInstance().d(t, "[SecVerify][%s][%s] ==>%s",
                        new Object[]{"PureImpl", "doCompleteOnUiThread", "Callback on UI thread error."});
            }
        }
    }

    /**
     * 回调失败逻辑
     *
     * @param error 具体错误信息
     */
    private void doFailOnUiThread(final OperationCallback callback, final VerifyException error) {
        if (null != callback) {
            try {
                // Same delivery as doCompleteOnUiThread, but calls onFailure; a throw while
                // sending is logged and the failure is not delivered.
                UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        callback.onFailure(error);
                        return false;
                    }
                });
            } catch (Throwable t) {
                VerifyLog.getInstance().d(t, "[SecVerify][%s][%s] ==>%s",
                        new Object[]{"PureImpl", "doCompleteOnUiThread", "Callback on UI thread error."});
            }
        }
    }
}
