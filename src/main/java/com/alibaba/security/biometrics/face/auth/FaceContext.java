/*
 * Holds the shared per-session state of a face liveness check: counters, the current and previous
 * face frames, result objects, failure codes and three Bundles for detection, result and extra
 * data. getInstance creates one instance lazily and returns it until releaseInstance drops it, so
 * callers that fetch it at different times see the same fields. Callers move the session forward
 * with the setters and incrementActionStep, and read progress through the tracker-backed index
 * methods. reset or clearState starts a fresh attempt.
 */
package com.alibaba.security.biometrics.face.auth;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.security.biometrics.face.auth.result.MineResult;

import com.alibaba.security.biometrics.face.auth.countdown.DetectState;
import com.alibaba.security.biometrics.face.auth.result.ActionResult;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.util.LogUtil;

/**
 * Face detect info.
 */
public class FaceContext {

    /**
     * Created by getInstance on first use; it stays null after releaseInstance until the next
     * getInstance call.
     */
    private static FaceContext instance;
    protected long timestamp;
    protected boolean livenessPassed;
    /**
     * The constructor does not set this, so it starts at 0, while reset sets it and rightCount to
     * -100.
     */
    protected int leftCount;
    protected int actionStep;
    protected int retryCount;
    protected int faceCount;
    protected int actionCount;
    protected int timeout;
    protected int rightCount;
    protected int score;
    protected DetectState tracker;
    protected int frameCounter;
    protected Bundle detectBundle;
    protected Bundle resultBundle;
    protected Bundle extras;
    protected LivenessResult livenessResult;
    protected ActionResult actionResult;
    protected FaceFrame faceFrame;
    protected FaceFrame previousFaceFrame;
    protected Bitmap faceBitmap;
    private boolean detecting;
    private boolean checkingEnabled;
    protected int stepIndex;
    protected int failedCode;
    /**
     * Starts at -1 rather than 0 and changes only through setFailed; reset leaves it and
     * failedCode untouched.
     */
    protected int failedType = -1;
    protected int businessErrorCode;
    /**
     * Starts true, and within this class only setAccelerometerOk changes it.
     */
    protected boolean accelerometerOk = true;
    protected MineResult mineResult = new MineResult();

    public FaceContext() {
        LogUtil.d("FaceContext()");
        this.actionCount = 0;
        this.actionStep = 0;
        this.checkingEnabled = false;
        this.faceCount = 0;
        this.frameCounter = 0;
        this.livenessPassed = false;
        this.retryCount = 0;
        this.stepIndex = 0;
        this.timeout = 0;
        this.faceBitmap = null;
        this.timestamp = 0L;
        this.score = 0;
        // Each context starts with its own DetectState, which getTrackedCount and getNextIndex
        // read; reset replaces it rather than reusing it.
        this.tracker = new DetectState();
        this.extras = new Bundle();
        this.detectBundle = new Bundle();
        this.resultBundle = new Bundle();
    }

    public static FaceContext getInstance() {
        // Later calls return this same object until releaseInstance clears the reference.
        if (instance == null) {
            instance = new FaceContext();
        }
        return instance;
    }

    public static void releaseInstance() {
        // Drops only the static reference: code still holding the old object keeps using it, and
        // the next getInstance builds a new one with constructor defaults.
        instance = null;
    }

    /**
     * Returns this so it can be chained with setStepIndex, setTimeout, setActionCount and
     * setScore.
     */
    public FaceContext setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }

    public void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    public void setLivenessResult(LivenessResult livenessResult) {
        this.livenessResult = livenessResult;
    }

    public void setFaceFrame(FaceFrame faceFrame) {
        this.faceFrame = faceFrame;
    }

    public void setCheckingEnabled(boolean checkingEnabled) {
        this.checkingEnabled = checkingEnabled;
    }

    public void setActionStep(int actionStep) {
        this.actionStep = actionStep;
    }

    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
    }

    public Bundle getResultBundle() {
        // Rebuilds a missing Bundle so callers such as reset always get a non-null one to clear or
        // fill.
        if (resultBundle == null) {
            resultBundle = new Bundle();
        }
        return resultBundle;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public void setLivenessPassed(boolean livenessPassed) {
        this.livenessPassed = livenessPassed;
    }

    public Bundle getDetectBundle() {
        if (detectBundle == null) {
            detectBundle = new Bundle();
        }
        return detectBundle;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    /**
     * Starts a fresh attempt with a new tracker, emptied detect and result Bundles, and zeroed
     * step, face and retry counters. livenessPassed, stepIndex, timeout, score, the failure codes,
     * extras and the result objects are kept. When keepPickedFrame is true the method returns
     * before dropping faceFrame and previousFaceFrame.
     */
    public void reset(boolean keepPickedFrame) {
        LogUtil.d("FaceContext.reset");
        tracker = new DetectState();
        getDetectBundle().clear();
        getResultBundle().clear();
        this.detecting = false;
        this.actionStep = 0;
        this.leftCount = -100;
        this.rightCount = -100;
        this.faceCount = 0;
        this.retryCount = 0;
        if (keepPickedFrame) {
            return;
        }
        this.faceFrame = null;
        this.previousFaceFrame = null;
    }

    public FaceContext setStepIndex(int index) {
        this.stepIndex = index;
        return this;
    }

    public boolean isDetecting() {
        return detecting;
    }

    public FaceContext setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public boolean isLivenessPassed() {
        return livenessPassed;
    }

    public FaceFrame getFaceFrame() {
        return faceFrame;
    }

    public FaceContext setActionCount(int i) {
        this.actionCount = i;
        return this;
    }

    public int getTrackedCount() {
        return tracker.getIndex();
    }

    public FaceContext setScore(int score) {
        this.score = score;
        return this;
    }

    /**
     * One past the tracker's current index; for example, an index of 2 gives 3.
     */
    public int getNextIndex() {
        return tracker.getIndex() + 1;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public LivenessResult getLivenessResult() {
        // Created on first read, so this getter never returns null, unlike getActionResult, which
        // returns whatever was last set and may be null.
        if (livenessResult == null) {
            livenessResult = new LivenessResult();
        }
        return livenessResult;
    }

    public ActionResult getActionResult() {
        return actionResult;
    }

    public int getActionStep() {
        return actionStep;
    }

    public void incrementActionStep() {
        this.actionStep++;
    }

    public DetectState getTracker() {
        return tracker;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getActionCount() {
        return actionCount;
    }

    public int getScore() {
        return score;
    }

    public void clearState() {
        // Same as reset with keepPickedFrame false, so both face frames are dropped as well.
        this.reset(false);
    }

    public int getFailedCode() {
        return failedCode;
    }

    public int getFailedType() {
        return failedType;
    }

    /**
     * Records why the current attempt failed: the detector's code and its DetectFailedType value.
     */
    public void setFailed(int failedCode, int failedType) {
        this.failedCode = failedCode;
        this.failedType = failedType;
    }

    public MineResult getMineResult() {
        return mineResult;
    }

    public int getBusinessErrorCode() {
        return businessErrorCode;
    }

    public void setAccelerometerOk(boolean accelerometerOk) {
        this.accelerometerOk = accelerometerOk;
    }

    public boolean isAccelerometerOk() {
        return accelerometerOk;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
