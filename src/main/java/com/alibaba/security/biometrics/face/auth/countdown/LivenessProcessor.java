package com.alibaba.security.biometrics.face.auth.countdown;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.alibaba.security.biometrics.face.auth.Setting;
import com.alibaba.security.biometrics.face.auth.camera.control.CameraController;
import com.alibaba.security.biometrics.face.auth.countdown.strategy.ResultSaver;
import com.alibaba.security.biometrics.face.auth.result.ActionResult;
import com.alibaba.security.biometrics.face.auth.result.ImageResult;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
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

/**
 * Drives one liveness session. It owns a countdown, a detector and the "face_recognize_thread"
 * background thread, and reports to a ProcessorListener and an optional LivenessListener.
 */
public class LivenessProcessor implements AuthCountdown.AuthCallback, CameraSurfaceView.SurfaceViewListener, LivenessDetector.DetectListener {
    // 加载 native 实现
    static {
        // Runs once, when the class is first loaded. Every native method below depends on this
        // library; if it cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("FaceLivenessOpen-release_alijtca_plus");
    }
    protected HandlerThread detectThread;
    protected Handler mainHandler;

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
    protected Camera.Size previewSize;
    protected AuthContext authContext;
    protected ProcessorListener authProcessor;
    protected long startTime = 0;

    // 检测图片数据
    protected List<YuvImage> yuvImages = new LinkedList<>();

    protected List<Rect> faceRects = new LinkedList<>();
    protected CameraController resultCallback;

    // 按当前检测类型开始检测
    private Runnable detectRunnable = new Runnable() {
        @Override
        public void run() {
            // The type is read when the runnable runs, not when it is posted, so a change made
            // after posting is seen.
            DetectType type = FaceContext.getInstance().getTracker().getCurrentType();
            LivenessProcessor.this.b(type);
            LivenessProcessor.this.t();
        }
    };

    /**
     * A null context or authContext only logs and returns early. Detector, countdown, handlers and
     * thread then stay null.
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
        // Creation is tried twice. A second null throws RuntimeException, so a processor that
        // finishes construction always has a detector.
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
        // The timeout comes from K_TIMEOUT in the auth params, with Setting.DEFAULT_TIMEOUT as the
        // fallback. This processor receives the countdown's callbacks.
        this.context = new AuthCountdown(paramHelper.getParams().getInt("K_TIMEOUT", Setting.DEFAULT_TIMEOUT));
        this.context.setAuthCallback(this);
        mainHandler = new Handler(Looper.getMainLooper());
        detectThread = new HandlerThread("face_recognize_thread");
        // The thread must be started before getLooper(). Otherwise getLooper() returns null and
        // detectHandler cannot be built.
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
    }

    /**
     * These static entry points let the Runnable classes in this package reach private methods of
     * the processor.
     */
    static void handleFrame(LivenessProcessor processor, FaceFrame frame) {
        processor.e(frame);
    }

    static void applyDetectType(LivenessProcessor processor, DetectType detectType) {
        processor.a(detectType);
    }


    private StringBuilder logBuilder = new StringBuilder();

    /**
     * Vector synchronizes each single call, but check-then-act sequences on these lists are not
     * atomic.
     */
    protected Vector<FaceFrame> frames = new Vector<>();
    protected Vector<FaceFrame> pendingFrames = new Vector<>();
    protected int frameCount = 0;

    // 实时状态回调
    protected LivenessListener listener;

    private native void a(LivenessResult result, byte[] image);

    private native void a(FaceFrame frame, ImageResult imageResult);

    /**
     * Treats the frame bytes as NV21 of width x height, which needs width*height*3/2 bytes
     * (640x480 gives 460800). Exceptions are swallowed, so the target file may be left unwritten.
     */
    private void saveFrameImage(FaceFrame frame, File target) {
        ByteArrayOutputStream buffer = null;
        int width = frame.getImageWidth();
        int height = frame.getImageHeight();
        YuvImage yuvImage = new YuvImage(frame.getImageData(), ImageFormat.NV21, width, height, null);
        try {
            buffer = new ByteArrayOutputStream();
            // The whole frame is encoded. Quality comes from KEY_COMPRESS_QUALITY, default 75, on
            // the JPEG scale 0 to 100.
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

    private native void a(DetectType detectType);

    private native void a(File file);

    @SuppressLint("SdCardPath")
    private native void a(String path);

    private native boolean a(byte[] data, String path, ImageResult imageResult);

    private native boolean a(byte[] data, String path, ImageResult imageResult, String extra);

    private native void b(LivenessResult result, byte[] image);

    private native void b(FaceFrame frame, File file);

    private native void b(DetectType detectType);

    private native int c(DetectType detectType);

    private native void c(int code);

    private native void c(LivenessResult result, byte[] image);

    private native void d(FaceFrame frame);

    private native boolean d(int code);

    private native void e(int code, Bundle params);

    private native void e(FaceFrame frame);

    private native boolean e(int code);

    final native void f(int phase);

    private native void p();

    private native void q();

    private native boolean r();

    final native void s();

    private native void t();

    private native void u();

    private native void v();

    private native void w();

    public native int a(FaceFrame frame);

    public native FaceParamsHelper a();

    @Override
    public native DetectType a(FaceFrame frame, DetectType previous);

    @Override
    public native void a(int code);

    @Override
    public native void a(int what, int extra);

    @Override
    public native void a(int code, Bundle params);

    @Override
    public native void a(long timestamp, FaceFrame frame);

    public native void a(SensorEvent event);

    public native void a(LivenessListener listener);

    public native void a(CameraController controller);

    public native void a(LivenessResult result);

    public native void a(DetectType detectType, boolean state);

    @Override
    public native void a(byte[] data, Camera camera);

    protected native boolean a(LivenessDetector detector);

    protected native boolean a(LivenessDetector detector, ActionResult result);

    public native boolean a(byte[] data, int w, int h, int rotation);

    public native void b();

    @Override
    public native void b(int code);

    @Override
    public native void b(int code, Bundle params);

    public native void b(FaceFrame frame);

    protected native void b(byte[] data, int w, int h, int rotation);

    protected native boolean b(LivenessDetector detector);

    protected native DetectType c(FaceFrame frame);

    @SuppressLint("SdCardPath")
    public native void c();

    @Override
    public native void c(int code, Bundle params);

    protected native boolean c(LivenessDetector detector);

    protected native DetectType d(int step, Bundle params);

    @Override
    public native void d();

    @Override
    public native void e();

    @Override
    public native void f();

    protected native void g();

    protected native String h();

    public native boolean i();

    public native void j();

    public native void k();

    public native void l();

    public native void m();

    public native void n();

    protected native void o();

    /**
     * Maps each prompted action to the raw resource played for it.
     */
    private enum DetectPrompt {
        BLINK(R.raw.face_blink),
        MOUTH(R.raw.face_open_mouth),
        POS_PITCH_DOWN(R.raw.face_pitch_up),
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
     * Receives session progress, state, timeout, result and per-frame callbacks.
     */
    public interface LivenessListener {

        void onStart2();

        void onDetectProgress(DetectType currentType, int progress, int total);

        void onDetectStateChanged(final DetectType detectType, final int index, final int count);

        void onTimeout();

        void onEvent(int code, final Bundle params);

        void onSuccess2();

        void onFailed();

        void onFinish2();

        void onPhaseChanged(int phase);

        void onFrame(FaceFrame frame);
    }
}
