/*
 * Tracks a detection session's progress: a running flag, a numeric phase and a cursor over a list
 * of action types. setDetectTypes rewinds the cursor to -1 and sets both types to NONE. Each
 * nextType call then shifts the current type into previousType and advances along the list,
 * yielding DONE past its end. start sets running, resets the phase to 0 and records the time that
 * logStep measures from.
 */
package com.alibaba.security.biometrics.face.auth.countdown;

import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector.DetectType;
import com.alibaba.security.biometrics.util.LogUtil;

import java.util.List;

public class DetectState {
    private boolean running = false;
    // 当前检测类型
    private DetectType currentType = DetectType.DONE;
    /**
     * Holds the value currentType had before the latest nextType call.
     */
    private DetectType previousType = DetectType.DONE;
    // 检测类型列表
    private List<DetectType> detectTypes;
    // 当前检测类型索引
    private int index = -1;
    /**
     * Set by start and read by logStep to report elapsed milliseconds.
     */
    protected long startTime;
    protected int phase = 0;

    public int getPhase(){
        return phase;
    }

    public void setPhase(int phase){
        LogUtil.d("=========setCurrentPhase===from" + this.phase + " to " + phase);
        synchronized (this) {
            this.phase = phase;
        }
    }

    public void setDetectTypes(List<DetectType> types) {
        this.detectTypes = types;
        // Index -1 means no type has been taken yet; nextType pre-increments, so its first call
        // reads entry 0.
        index = -1;
        currentType = DetectType.NONE;
        previousType = DetectType.NONE;
    }

    public int getIndex() {
        return this.index;
    }

    public int getCount() {
        return detectTypes == null ? 0 : detectTypes.size();
    }

    public List<DetectType> getDetectTypes() {
        return detectTypes;
    }


    public boolean isRunning() {
        return running;
    }

    public void start() {
        this.running = true;
        startTime = System.currentTimeMillis();
        phase = 0;
    }

    public void stop() {
        this.running = false;
    }

    public void clearTypes() {
        // Empties the stored list in place, which is the same list object passed to
        // setDetectTypes; index is left as is, so getCount can drop to 0 while index stays
        // positive.
        if (detectTypes != null) {
            detectTypes.clear();
        }
    }

    public DetectType getPreviousType() {
        return previousType;
    }

    public DetectType getCurrentType() {
        return currentType;
    }

    public DetectType nextType() {
        previousType = currentType;
        currentType = DetectType.DONE;
        // With two types the calls give entry 0, entry 1, then DONE on every later call, and index
        // stays at 1; detectTypes must have been set, or size() throws.
        if (index < detectTypes.size() - 1) {
            currentType = detectTypes.get(++index);
        }
        return currentType;
    }

    /**
     * Logs the session step that was reached, with the time since start.
     */
    public void logStep(int step) {
        LogUtil.d("DetectState step " + step + " after " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public int getScreenRotation() {
        return DisplayUtil.getRotationAngle();
    }
}
