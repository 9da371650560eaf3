/*
 * Runs a face liveness session by driving a LivenessDetector through phases kept in the shared
 * FaceContext tracker. Camera preview frames are posted to a background HandlerThread and detected
 * there. Detector callbacks move the tracker from phase 1 (waiting for a face) through 2 and then
 * 3 for each asked action, to 5 once the list is exhausted, 6 when a best frame is kept and 7 when
 * the session finishes. All listener callbacks run on the main looper. A countdown timeout or a
 * detector failure ends the attempt through failAttempt. init must run after construction and
 * before startDetect.
 */
package com.alibaba.security.biometrics.face.auth.countdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.auth.params.FaceParamsHelper;
import com.alibaba.security.biometrics.auth.processor.ProcessorListener;
import com.alibaba.security.biometrics.face.FaceDetectorFactory;
import com.alibaba.security.biometrics.face.auth.FaceContext;
import com.alibaba.security.biometrics.face.auth.FaceImageUtil;
import com.alibaba.security.biometrics.face.auth.Setting;
import com.alibaba.security.biometrics.face.auth.camera.control.CameraController;
import com.alibaba.security.biometrics.face.auth.countdown.strategy.ResultSaver;
import com.alibaba.security.biometrics.face.auth.result.ActionResult;
import com.alibaba.security.biometrics.face.auth.result.ImageResult;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
import com.alibaba.security.biometrics.face.auth.result.Mine;
import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.face.auth.util.FileUtil;
import com.alibaba.security.biometrics.face.auth.widget.CameraSurfaceView;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector.DetectType;
import com.alibaba.security.biometrics.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

public class LivenessProcessor implements AuthCountdown.AuthCallback, CameraSurfaceView.SurfaceViewListener, LivenessDetector.DetectListener {
    // 加载 native 实现
    protected HandlerThread detectThread;
    /**
     * Bound to the main looper; toListener and FinishTask post through it so listener code runs on
     * the UI thread.
     */
    protected Handler mainHandler;

    /**
     * Posts to detectThread, so frame detection, action switches and best-frame checks run one
     * after another on that thread.
     */
    protected Handler detectHandler;
    protected LivenessDetector detector;

    // 生成检测的配置
    protected FaceParamsHelper paramHelper;
    protected FrameSaver imageSaver;
    // 结果保存器
    protected ResultSaver resultSaver;
    // 计时
    protected AuthCountdown context;
    protected Context ctx;
    /**
     * Read from the camera parameters on the first frame and cached; onSizeChanged clears it so
     * the next frame reads it again.
     */
    protected Camera.Size previewSize;
    protected AuthContext authContext;
    protected ProcessorListener authProcessor;
    protected long startTime = 0;

    // 检测图片数据
    protected List<YuvImage> yuvImages = new LinkedList<>();

    protected List<Rect> faceRects = new LinkedList<>();
    /**
     * Used here only to play prompt sounds; every call is guarded for null because it may never be
     * set.
     */
    protected CameraController resultCallback;

    // 按当前检测类型开始检测
    private Runnable detectRunnable = new Runnable() {
        @Override
        public void run() {
            // Right after setDetectTypes this is NONE, which resetDetector turns into AIMLESS.
            DetectType type = FaceContext.getInstance().getTracker().getCurrentType();
            LivenessProcessor.this.resetDetector(type);
            LivenessProcessor.this.beginAdjust();
        }
    };

    /**
     * Returns early, logging the error, when context or authContext is null. Otherwise it builds
     * the detector, retrying once if the factory returns null and then throwing, followed by the
     * result strategy, the countdown and the detect thread.
     */
    public LivenessProcessor(Context context, AuthContext authContext, ProcessorListener authProcessor) {
        if (context == null) {
            LogUtil.e("context is null");
            return;
        }
        this.ctx = context;
        if (authContext == null) {
            LogUtil.e("AuthContext is null");
            return;
        }
        this.authContext = authContext;
        this.authProcessor = authProcessor;
        paramHelper = FaceParamsHelper.explain(authContext.getAuthParams());
        detector = FaceDetectorFactory.createLivenessDetector(paramHelper);
        if (detector == null) {
            LogUtil.e("mDetector create failed, creat again");
            detector = FaceDetectorFactory.createLivenessDetector(paramHelper);
        }
        if (detector == null) {
            LogUtil.e("mDetector create failed");
            throw new RuntimeException("init Detector failed");
        }
        detector.setDetectListener(this);
        resultSaver = FaceDetectorFactory.createStrategy(paramHelper);
        imageSaver = new FrameSaver(context);
        this.context = new AuthCountdown(paramHelper.getParams().getInt("K_TIMEOUT", Setting.DEFAULT_TIMEOUT));
        this.context.setAuthCallback(this);
        mainHandler = new Handler(Looper.getMainLooper());
        // The HandlerThread must be started before getLooper is called, or no looper exists yet
        // for the handler.
        detectThread = new HandlerThread("face_recognize_thread");
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
    }


    private StringBuilder logBuilder = new StringBuilder();

    /**
     * Keeps only the latest Setting.DETECT_IMAGE_HISTORY_COUNT frames, dropping the oldest first;
     * frames without a face are kept too.
     */
    protected Vector<FaceFrame> frames = new Vector<>();
    /**
     * Holds at most one frame in phase 5, so only one BestFrameTask is posted per attempt; only
     * startDetect empties it.
     */
    protected Vector<FaceFrame> pendingFrames = new Vector<>();
    /**
     * Counts frames handed to the detector while the tracker is running; startDetect resets it to
     * 0.
     */
    protected int frameCount = 0;

    // 实时状态回调
    protected DetectListener listener;

    /**
     * Wraps the frame's bytes as an NV21 image and compresses the whole frame to JPEG at
     * KEY_COMPRESS_QUALITY (default 75) before writing it; any exception is swallowed, leaving the
     * file unwritten.
     */
    private void saveFrameImage(FaceFrame frame, File target) {
        ByteArrayOutputStream buffer = null;
        int width = frame.getImageWidth();
        int height = frame.getImageHeight();
        YuvImage yuvImage = new YuvImage(frame.getImageData(), ImageFormat.NV21, width, height, null);
        try {
            buffer = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()),
                    paramHelper.getParams().getInt("KEY_COMPRESS_QUALITY", 75), buffer);
            FileUtil.save(target, buffer.toByteArray());
        } catch (Exception e) {
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sets the detector up with the session's params; called once after construction.
     */
    public void init() {
        // A false return from the detector's init is turned into a RuntimeException, so
        // construction plus init either yields a ready detector or throws.
        if (!detector.init(ctx, paramHelper.getParams())) {
            throw new RuntimeException("init Detector failed");
        }
    }

    public void setDetectListener(DetectListener listener) {
        this.listener = listener;
    }

    public void setCameraController(CameraController controller) {
        this.resultCallback = controller;
    }

    /**
     * Starts a new attempt: the action list from the strategy, phase 1 (adjust begin), then the
     * countdown. Failed attempts before it keep counting.
     */
    public void startDetect() {
        // Action types are set before start, because setDetectTypes rewinds the cursor and start
        // resets the phase to 0. The retry count is only copied into the action count, never reset
        // here.
        FaceContext faceContext = FaceContext.getInstance();
        faceContext.getTracker().setDetectTypes(resultSaver.getDetectTypes());
        faceContext.getTracker().start();
        faceContext.setLivenessPassed(false);
        faceContext.setLivenessResult(new LivenessResult());
        faceContext.setActionCount(faceContext.getRetryCount());
        frames.clear();
        pendingFrames.clear();
        frameCount = 0;
        // Drops frame and action tasks queued by the previous attempt, so they cannot act on the
        // new state; beginAdjust then runs on the detect thread.
        detectHandler.removeCallbacksAndMessages(null);
        detectHandler.post(detectRunnable);
    }

    public void stopDetect() {
        // Clearing running first makes frames already queued return early in detectFrame and
        // onFrame.
        FaceContext.getInstance().getTracker().stop();
        if (context != null) {
            context.stop();
        }
        if (detectHandler != null) {
            detectHandler.removeCallbacksAndMessages(null);
        }
    }

    public void restartDetect() {
        stopDetect();
        startDetect();
    }

    public void release() {
        stopDetect();
        detector.release();
        // After quit, anything still posted to detectHandler is no longer processed, so release
        // ends the processor for good.
        detectThread.quit();
    }

    /**
     * Posture: the phone held too low while an action is asked gives hint 1054.
     */
    public void onSensorChanged(SensorEvent event) {
        if (FaceContext.getInstance().getTracker().getPhase() == 3 && !FaceContext.getInstance().isAccelerometerOk()) {
            hint(1054);
        }
    }

    // Sets the detector to the type read by detectRunnable: NONE (no action yet) looks for a face only.
    private void resetDetector(DetectType detectType) {
        detector.reset();
        // reset clears the detector's state before the new type is applied.
        detector.changeDetectType(detectType == DetectType.NONE ? DetectType.AIMLESS : detectType);
    }

    // Phase 1 (adjust begin) and the countdown start once the detector is set.
    private void beginAdjust() {
        startTime = System.currentTimeMillis();
        // Phase 1 is set before the countdown starts, so an immediate timeout tick sees a phase
        // below 3 and reports an adjust failure.
        FaceContext.getInstance().getTracker().setPhase(1);
        context.start();
        toListener(DetectListener::onStart2);
    }

    // Asks for one action: detector type, its sound, and the activity's progress.
    private void askAction(final DetectType detectType) {
        detector.changeDetectType(detectType);
        // nextType has already advanced the cursor, so the first action reports index 0 out of
        // count.
        final int index = FaceContext.getInstance().getTracker().getIndex();
        final int count = FaceContext.getInstance().getTracker().getCount();
        FaceContext.getInstance().setActionStep(index);
        FaceContext.getInstance().setActionResult(new ActionResult(detectType.getValue()));
        // Prompts are matched by enum constant name against the detect type; a type with no
        // same-named prompt plays nothing.
        for (DetectPrompt prompt : DetectPrompt.values()) {
            if (prompt.name().equals(detectType.name()) && resultCallback != null) {
                resultCallback.play(prompt.getResId());
            }
        }
        toListener(l -> l.onDetectProgress(detectType, index, count));
    }

    // A hint code for the activity (too far, too dark, not in region, ...).
    private void hint(final int hint) {
        toListener(l -> l.onDetectFinished(hint));
    }

    // Hands a callback to the listener, when there is one, on the main thread.
    private void toListener(final Consumer<DetectListener> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callback.accept(listener);
                }
            }
        });
    }

    // Per-frame detection; true while the detector found a usable face in it.
    public boolean detectFrame(byte[] data, int w, int h, int rotation) {
        // Frames arriving after stopDetect are neither counted nor detected.
        if (!FaceContext.getInstance().getTracker().isRunning()) {
            return false;
        }
        frameCount++;
        return detector.doDetect(data, w, h, rotation);
    }

    private ImageResult toImageResult(FaceFrame frame, String dimension) {
        Rect r = frame.getFaceSize();
        // The face rectangle becomes [left, top, right, bottom], or null when the frame has none.
        int[] fr = r == null ? null : new int[]{r.left, r.top, r.right, r.bottom};
        byte[] jpeg = FaceImageUtil.getUploadImage(frame, Bitmap.CompressFormat.JPEG,
                paramHelper.getParams().getInt("KEY_COMPRESS_QUALITY", 75));
        return new ImageResult(dimension, jpeg, fr);
    }

    // The best frame after the last action: quality, global and local images, then passed.
    private void keepBestFrame(FaceFrame frame) {
        LivenessResult result = FaceContext.getInstance().getLivenessResult();
        // The dimension label is the frame size, e.g. 640x480. The JPEG bytes stored here are
        // decoded below into the face bitmap.
        result.setQi(toImageResult(frame, frame.getImageWidth() + "x" + frame.getImageHeight()));
        if (detector.getGlobalImage() != null) {
            result.setGi(new ImageResult("global", detector.getGlobalImage(), null));
        }
        if (detector.getLocalImage() != null) {
            result.setLi(new ImageResult("local", detector.getLocalImage(), null));
        }
        FaceContext.getInstance().setFaceFrame(frame);
        FaceContext.getInstance().setFaceBitmap(BitmapFactory.decodeByteArray(result.getQi().getBf(), 0, result.getQi().getBf().length));
        // Phase 6 is set before livenessPassed, which is the flag AwaitPassTask polls.
        FaceContext.getInstance().getTracker().setPhase(6);
        FaceContext.getInstance().setLivenessPassed(true);
    }

    /**
     * The session passed: phase 7, the closing sound, then onFinish2 and result 0.
     */
    final void finishPassed() {
        // Stopping first halts the countdown and clears queued tasks before phase 7 is set and the
        // pass is reported.
        stopDetect();
        FaceContext.getInstance().getTracker().setPhase(7);
        if (resultCallback != null) {
            resultCallback.play(R.raw.face_very_good);
        }
        mainHandler.post(new FinishTask(this));
    }

    // Ends the session with a result code.
    final void finish(int code) {
        // With no ProcessorListener the result code goes nowhere.
        if (authProcessor != null) {
            authProcessor.onResult(code);
        }
    }

    @Override
    public void onCountdown(int remainingSeconds) {
        // Ticks with time left are ignored, as is expiry once phase 5 is reached, so a timeout
        // fails an attempt only while adjusting or during an action.
        if (remainingSeconds > 0 || FaceContext.getInstance().getTracker().getPhase() >= 5) {
            return;
        }
        stopDetect();
        failAttempt(LivenessDetector.DetectFailedType.TIMEOUT.getValue(), 2);
    }

    // One failed attempt: counted, and either the retry limit (1024) or an action or adjust failure.
    private void failAttempt(int code, int mineType) {
        // Both failure fields get the same code, a Mine entry records the kind (2 timeout, 0
        // detector failure), and the retry count rises by one. With a threshold of 3 and a count
        // of 2, the count becomes 3 and event 1024 is sent. Below the threshold the host's
        // onBeforeRetry is asked, and a nonzero answer also gives 1024. Otherwise phase 0 to 2
        // gives 1058 and phase 3 or later gives 1059.
        final FaceContext faceContext = FaceContext.getInstance();
        faceContext.setFailed(code, code);
        faceContext.getMineResult().getMs().add(new Mine(mineType));
        faceContext.setRetryCount(faceContext.getRetryCount() + 1);
        final boolean adjusting = faceContext.getTracker().getPhase() < 3;
        // Before a retry the host may refuse it (for example when its risk check blocked the session).
        final boolean limit = faceContext.getRetryCount() >= paramHelper.getParams().getInt("K_RT_THRESHOLD", Setting.DEFAULT_RETRY_TIMES_THRESHOLD)
                || authContext.getAuthCallback() != null && authContext.getAuthCallback().onBeforeRetry(authContext, new Bundle()) != 0;
        toListener(l -> {
            l.onTimeout();
            l.onEvent(limit ? 1024 : adjusting ? 1058 : 1059, null);
        });
    }

    // --- camera surface ---

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read once per preview size and the raw buffer is handed to the task as is;
        // DisplayUtil.captureRotation is read at post time.
        if (!FaceContext.getInstance().getTracker().isRunning() || data == null) {
            return;
        }
        if (previewSize == null) {
            previewSize = camera.getParameters().getPreviewSize();
        }
        detectHandler.post(new DetectFrameTask(this, data, previewSize.width, previewSize.height, DisplayUtil.captureRotation));
    }

    @Override
    public void onSurfaceDestroyed() {
        // Losing the surface ends the attempt without reporting a failure.
        stopDetect();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Clearing the cached size makes the next preview frame read the new one.
        previewSize = null;
    }

    @Override
    public void onPreviewStarted() {
    }

    @Override
    public void onError(final int code) {
        toListener(l -> l.onEvent(code, null));
    }

    // --- detector ---

    @Override
    public void onFrame(long verifyScore, final FaceFrame frame) {
        // Frames after stopDetect are ignored. Each running frame is added to the history and
        // shown to the listener, and a frame without a face only sends hint 1002.
        DetectState tracker = FaceContext.getInstance().getTracker();
        if (!tracker.isRunning()) {
            return;
        }
        frames.add(frame);
        if (frames.size() > Setting.DETECT_IMAGE_HISTORY_COUNT) {
            frames.remove(0);
        }
        toListener(l -> l.onFrame(frame));
        if (!frame.hasFace()) {
            hint(1002);
            return;
        }
        // Phase 2 lasts only until ApplyActionTask sets phase 3 on the detect thread.
        if (tracker.getPhase() == 1) {
            // adjust: the face is in place
            tracker.setPhase(2);
            toListener(DetectListener::onFailed);
            nextAction();
        } else if (tracker.getPhase() == 5 && pendingFrames.isEmpty()) {
            pendingFrames.add(frame);
            detectHandler.post(new BestFrameTask(this, frame));
        }
    }

    private void nextAction() {
        // DONE leads to phase 5 and a polling thread that waits for keepBestFrame; any other type
        // is applied later on the detect thread.
        DetectType next = FaceContext.getInstance().getTracker().nextType();
        if (next == DetectType.DONE) {
            FaceContext.getInstance().getTracker().setPhase(5);
            toListener(DetectListener::onSuccess2);
            new Thread(new AwaitPassTask(this)).start();
        } else {
            detectHandler.post(new ApplyActionTask(this, next));
        }
    }

    /**
     * The detector saw the asked action: its images are kept and the next action is asked. The
     * detector waits (NONE) until that action is applied on the detect thread.
     */
    @Override
    public DetectType nextDetectType(FaceFrame frame, final DetectType done) {
        // Stale reports are dropped: only a running tracker in phase 3 whose current type equals
        // the reported one counts. Every path returns NONE, so the detector idles until askAction
        // sets the next type.
        DetectState tracker = FaceContext.getInstance().getTracker();
        if (!tracker.isRunning() || tracker.getPhase() != 3 || done != tracker.getCurrentType()) {
            return DetectType.NONE;
        }
        ActionResult action = FaceContext.getInstance().getActionResult();
        // The image is labelled by the one-based action number, e.g. action1 for index 0.
        action.getIs().add(toImageResult(frame, "action" + (tracker.getIndex() + 1)));
        FaceContext.getInstance().getLivenessResult().getAs().add(action);
        final int index = tracker.getIndex();
        final int count = tracker.getCount();
        if (resultCallback != null) {
            resultCallback.play(R.raw.face_good);
        }
        toListener(l -> l.onDetectStateChanged(done, index, count));
        nextAction();
        return DetectType.NONE;
    }

    @Override
    public void onDetectFailed(int errorCode, Bundle extras) {
        // stopDetect clears the running flag, so only the first failure of an attempt is counted.
        if (FaceContext.getInstance().getTracker().isRunning()) {
            stopDetect();
            failAttempt(errorCode, 0);
        }
    }

    @Override
    public void onDetectWarning(int warningCode, Bundle extras) {
        hint(warningCode);
    }

    @Override
    public void onDetectInfo(int infoCode, Bundle extras) {
        hint(infoCode);
    }

    /**
     * Constant names must match DetectType names, because askAction picks a sound by name.
     */
    private enum DetectPrompt {
        BLINK(R.raw.face_blink),
        MOUTH(R.raw.face_open_mouth),
        POS_PITCH_DOWN(R.raw.face_pitch_down),
        POS_PITCH_UP(R.raw.face_pitch_up),
        POS_YAW(R.raw.face_yaw_left_right);
        int resId;

        DetectPrompt(int res) {
            resId = res;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * Every method is called on the main looper, through toListener or FinishTask.
     */
    public interface DetectListener {

        void onStart2();

        void onDetectProgress(DetectType currentType, int progress, int total);

        void onDetectStateChanged(final DetectType detectType, final int index, final int count);

        void onTimeout();

        void onEvent(int code, final Bundle params);

        void onSuccess2();

        void onFailed();

        void onFinish2();

        void onDetectFinished(int hintCode);

        void onFrame(FaceFrame frame);
    }

    private static class ApplyActionTask implements Runnable {
        final LivenessProcessor processor;
        final DetectType detectType;

        ApplyActionTask(final LivenessProcessor processor, final DetectType detectType) {
            this.processor = processor;
            this.detectType = detectType;
        }

        @Override
        public void run() {
            // Phase 3 is set before the action is asked, so nextDetectType accepts results for it;
            // a stopped session skips both.
            if ((this.detectType != DetectType.DONE) && (FaceContext.getInstance().getTracker().isRunning())) {
                FaceContext.getInstance().getTracker().setPhase(3);
                this.processor.askAction(this.detectType);
            }
        }
    }

    private static class AwaitPassTask
            implements Runnable {
        final LivenessProcessor processor;

        AwaitPassTask(final LivenessProcessor processor) {
            this.processor = processor;
        }

        @Override
        public void run() {
            // Polls up to 50 times at 100 ms, about 5 seconds. If the pass has not been set by
            // then, this thread reports no finish.
            try {
                int i = 0;
                while ((i < 50) && (!FaceContext.getInstance().isLivenessPassed())) {
                    Thread.sleep(100L);
                    i += 1;
                }
            } catch (InterruptedException interruptedException) {
            }
            if (FaceContext.getInstance().isLivenessPassed()) {
                this.processor.finishPassed();
            }
        }
    }

    private static class DetectFrameTask implements Runnable {
        final LivenessProcessor processor;
        final byte[] data;
        final int width;
        final int height;
        final int rotation;

        DetectFrameTask(final LivenessProcessor processor, final byte[] data, final int width, final int height, final int rotation) {
            this.processor = processor;
            this.data = data;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        @Override
        public void run() {
            // Every Throwable from detection is swallowed so it cannot escape the task and end the
            // detect thread's looper.
            try {
                this.processor.detectFrame(this.data, this.width, this.height, this.rotation);
            } catch (Throwable e) {
            }
        }
    }

    private static class FinishTask implements Runnable {
        final LivenessProcessor processor;

        FinishTask(final LivenessProcessor livenessProcessor) {
            this.processor = livenessProcessor;
        }

        @Override
        public void run() {
            // The listener is optional. finish(0) runs whether or not one is set.
            if (this.processor.listener != null) {
                // onFinish2 runs before finish(0), both on the main looper.
                this.processor.listener.onFinish2();
            }
            this.processor.finish(0);
        }
    }

    private static class BestFrameTask implements Runnable {
        final LivenessProcessor processor;
        final FaceFrame face;

        BestFrameTask(final LivenessProcessor livenessProcessor, final FaceFrame face) {
            this.processor = livenessProcessor;
            this.face = face;
        }

        @Override
        public void run() {
            try {
                // Runs detection again on the kept frame with its own size and angle. Only a true
                // result in phase 5 keeps it; otherwise the frame stays in pendingFrames and no
                // other candidate is tried this attempt.
                if (FaceContext.getInstance().getTracker().getPhase() == 5 && this.processor.detectFrame(this.face.getImageData(), this.face.getImageWidth(),
                        this.face.getImageHeight(), this.face.getImageAngle())) {
                    this.processor.keepBestFrame(this.face);
                }
            } catch (Throwable e) {
            }
        }
    }
}
