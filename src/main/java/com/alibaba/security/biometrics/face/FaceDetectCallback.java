/*
 * Abstract auth callback that tracks the detection state and the latest FaceDetectResult for the
 * caller. Subclasses must supply onFaceDetected. onSuccess moves the state to STATE_SUCCESS, while
 * onError and onMessage do nothing unless overridden.
 */
package com.alibaba.security.biometrics.face;

import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;

/**
 * <p>
 * 人脸检测回调函数
 * </p>
 */
public abstract class FaceDetectCallback implements AuthContext.AuthCallback {
    public final static int STATE_DETECTING = 0;    //初始状态，检测中
    public final static int STATE_SUCCESS = 1;      //检测完成，检测通过
    public final static int STATE_FAIL = 2;         //检测完成，检测不通过

    /**
     * Starts at STATE_DETECTING; within this class only onSuccess and setState change it, so
     * STATE_FAIL is reached only through setState.
     */
    protected int state = STATE_DETECTING;          //当前检测状态

    /**
     * Stays null until setFaceDetectResult is called.
     */
    protected FaceDetectResult faceDetectResult = null;

    public FaceDetectResult getFaceDetectResult() {
        return faceDetectResult;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onError(AuthContext authContext, int code, Bundle resultBundle) {

    }

    @Override
    public void onMessage(AuthContext authContext, String msg, Bundle resultBundle) {

    }

    @Override
    public void onSuccess(AuthContext authContext, Bundle resultBundle) {
        state = STATE_SUCCESS;
    }

    public abstract void onFaceDetected(AuthContext authContext, FaceDetectResult faceDetectResult, FaceFrame faceFrame);

    public void setFaceDetectResult(FaceDetectResult faceDetectResult) {
        this.faceDetectResult = faceDetectResult;
    }

    public void setState(int state) {
        this.state = state;
    }
}
