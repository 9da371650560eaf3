package com.alibaba.security.biometrics.face.auth.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.util.LogUtil;

/**
 * Surface callbacks and listener registration run in native code.
 */
public class CameraSurfaceView extends SurfaceView implements
    SurfaceHolder.Callback {

    static {
        // Loaded at class initialization so the native methods resolve. Load failure throws
        // UnsatisfiedLinkError on first use of the class.
        System.loadLibrary("FaceLivenessOpen-release_alijtca_plus");
    }

    SurfaceHolder holder;


    float ratio;
    Context context;

    public interface SurfaceViewListener {
        // 当surface创建时
        void onSurfaceCreated();

        // 当手机摄像头拿到预览数据时
        void onPreviewFrame(byte[] data, Camera camera);

        // 当surface销毁时
        void onSurfaceDestroyed();

        void onSizeChanged(int width, int height);

        void onPreviewStarted();

        void onError(int code);
    }

    /**
     * Stays null until a listener is set. Every forwarder checks for null first.
     */
    SurfaceViewListener listener = null;

    private boolean previewing = false;

    public CameraSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LogUtil.d("CameraSurfaceView");
        this.context = context;
        ratio = DisplayUtil.getScreenRate(this.context.getApplicationContext());
        ratio = 1.33333F;
        // SurfaceHolder是一个SurfaceView的控制器
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        // Older platform releases need push buffers for camera preview. Newer releases set this
        // type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registers this view so its native surface callbacks get called.
        holder.addCallback(this);

    }


    public native void setSurfaceViewListener(SurfaceViewListener listener);

    @Override
    public native void surfaceChanged(SurfaceHolder holder, int format, int width,
                                      int height);

    @Override
    public native void surfaceCreated(SurfaceHolder holder);

    @Override
    public native void surfaceDestroyed(SurfaceHolder holder);

    public native SurfaceHolder getSurfaceHolder();
}
