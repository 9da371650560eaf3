package com.alibaba.security.biometrics.auth.processor;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;
import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.broadcast.BroadcastHelper;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.camera.check.CameraChecker;
import com.alibaba.security.biometrics.face.auth.camera.check.CameraCheckerFactory;
import com.alibaba.security.biometrics.face.auth.util.CpuUtil;
import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.util.LogUtil;

/**
 * 活体检测业务流程处理
 */
public class FaceLivenessProcessor extends AuthActivityProcessor {

    private static final String TAG = "FaceLivenessProcessor";

    /**
     * Logs the SDK version banner once per processor instance.
     */
    public FaceLivenessProcessor() {
        super();
        LogUtil.i(TAG + ": " + "version=2.2.0.3 20190901(OPEN)");
    }

    /**
     * Accepts only BIO_FACE requests that are not detect-only, with SDK_TYPE 1 or 2 and K_ACTION_T
     * missing or 0. A null context or params, or a missing SDK_TYPE (read as 0), means this
     * processor declines.
     */
    @Override
    protected boolean canHandle(AuthContext authContext) {
        int i = CFOAnchor_172108064_67873901.cfoAnchor_117;
        if ((i * i + i + 7) % 81 != 0) {
            if (authContext != null && authContext.getAuthParams() != null && authContext.getAuthType() == AuthContext.AuthType.BIO_FACE && !authContext
                    .getAuthParams().getBoolean("K_FACEDETECT_ONLY") && (
                    authContext.getAuthParams().getInt("SDK_TYPE") == 2 || authContext.getAuthParams().getInt("SDK_TYPE") == 1)) {
                return authContext.getAuthParams().getInt("K_ACTION_T", 0) == 0;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true on every path, including the error paths, so once this processor accepts a
     * request, later processors in the chain never see it.
     */
    @Override
    protected boolean handle(AuthContext authContext) {
        int i = CFOAnchor_172108064_67873901.cfoAnchor_65;
        Bundle authResultBundle;
        Bundle eventResultBundle;
        if ((i * i + i + 7) % 81 != 0) {
            LogUtil.d("FaceLivenessProcessor.doProcess");
            // Without NEON support, records 10000 and then 10031 (reason 170) and reports error
            // 170 without opening the camera. This matches the record order of the camera-check
            // failure below.
            if (!CpuUtil.supportsNeon()) {
                authResultBundle = new Bundle();
                authResultBundle.putString("nav", authContext.getAuthParams().getBoolean("STEP_NAV", false) ? "1" : "0");
                authResultBundle.putString("code", "10000");
                authResultBundle.putString("eventId", "10000");
                authContext.getAuthCallback().doRecord(authResultBundle);
                eventResultBundle = new Bundle();
                eventResultBundle.putInt("succ", 0);
                eventResultBundle.putInt("reason", 170);
                eventResultBundle.putString("code", "10031");
                eventResultBundle.putString("eventId", "10031");
                eventResultBundle.putInt("retry_tt", 0);
                authContext.getAuthCallback().doRecord(eventResultBundle);
                LogUtil.d("before authContext.getAuthCallback().onError");
                authContext.getAuthCallback().onError(getContext(), 170, new Bundle());
                LogUtil.d("after authContext.getAuthCallback().onError");
                return true;
            }
            // The back-camera config is passed on only when the key is present. Otherwise
            // DisplayUtil is left unchanged.
            if (authContext != null && authContext.getAuthParams() != null && authContext
                    .getAuthParams().containsKey("K_BACK_CAMERA_CFG")) {
                DisplayUtil.setBackCameraConfig(authContext.getAuthParams().getString("K_BACK_CAMERA_CFG"));
            } else {
                LogUtil.d("no KEY_BACK_CAMERA_CFG");
            }
            CameraChecker cameraChecker;
            // With SHOW_CHECK_DIALOG set, the camera check is skipped by short-circuit. So
            // cameraChecker is always assigned whenever the failure path below is reached.
            if (authContext.getAuthParams().getBoolean("SHOW_CHECK_DIALOG", false) || (cameraChecker = new
                    CameraCheckerFactory(authContext.getContext())).check(authContext
                    .getAuthParams())) {
                // The receiver is registered only once per processor, so repeated runs reuse it
                // instead of adding duplicate listeners for processorAction.
                if (resultReceiver == null) {
                    resultReceiver = new AuthBroadCastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(processorAction);
                    BroadcastHelper.getInstance(authContext.getContext().getApplicationContext()
                    ).registerReceiver(resultReceiver, filter);
                }
                // The context is stored under the activity's class name before the activity is
                // started.
                authContext.setActualProcessor(this);
                Intent intent = new Intent();
                intent.setClassName(authContext.getContext(), FaceLivenessActivity
                        .class.getName());
                // NEW_TASK lets startActivity work when getContext() is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tells the activity which action to broadcast its result on, matching the
                // receiver's filter.
                intent.putExtra("K_PROCESSOR_NAME", processorAction);
                intent.putExtra("KEY_FACE_PARAMS", authContext.getAuthParams());
                putAuthContext(FaceLivenessActivity.class.getName(), authContext);
                getContext().startActivity(intent);
                return true;
            }
            // With no callback there is nowhere to report the failure, but the request still
            // counts as handled.
            if (authContext == null || authContext.getAuthCallback() == null) {
                return true;
            }
            authResultBundle = new Bundle();
            authResultBundle.putString("nav", authContext.getAuthParams().getBoolean("STEP_NAV", false) ? "1" : "0");
            authResultBundle.putString("code", "10000");
            authResultBundle.putString("eventId", "10000");
            authContext.getAuthCallback().doRecord(authResultBundle);
            eventResultBundle = new Bundle();
            eventResultBundle.putInt("succ", 0);
            // The camera checker supplies both the recorded reason and the onError code.
            eventResultBundle.putInt("reason", cameraChecker.getErrorCode());
            eventResultBundle.putString("code", "10031");
            eventResultBundle.putString("eventId", "10031");
            eventResultBundle.putInt("retry_tt", 0);
            authContext.getAuthCallback().doRecord(eventResultBundle);
            LogUtil.d("before authContext.getAuthCallback().onError");
            authContext.getAuthCallback().onError(getContext(), cameraChecker.getErrorCode(), new Bundle()
            );
        } else {
            return true;
        }
        LogUtil.d("after authContext.getAuthCallback().onError");
        return true;
    }

    /**
     * prepareAuth and the PROCESSING state are applied only when this processor accepts. Because
     * handle always returns true, the next processor runs only when canHandle is false.
     */
    @Override
    public boolean process(AuthContext authContext) {
        boolean handled = false;
        int i = CFOAnchor_172108064_67873901.cfoAnchor_79;
        if ((i + (i * i) + 7) % 81 != 0) {
            if (canHandle(authContext)) {
                prepareAuth(authContext);
                authContext.setAuthState(AuthContext.AuthState.PROCESSING);
                handled = handle(authContext);
            }
            if (!handled && getNext() != null) {
                handled = getNext().process(authContext);
            }
        }
        return handled;
    }
}
