/*
 * Ties the camera to the lifetime of this surface through the CameraMgr singleton. surfaceCreated
 * registers a state forwarder and opens the camera. The first surfaceChanged installs a frame
 * forwarder and starts the preview, and surfaceDestroyed clears the frame callback and stops the
 * camera. Two static nested forwarders relay CameraMgr events and preview frames to the single
 * listener.
 */
package com.alibaba.security.biometrics.face.auth.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alibaba.security.biometrics.face.auth.camera.CameraMgr;
import android.view.SurfaceView;

import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.util.LogUtil;
import com.alibaba.security.biometrics.face.auth.camera.CameraListener;

public class CameraSurfaceView extends SurfaceView implements
    SurfaceHolder.Callback {

    SurfaceHolder holder;


    /**
     * Aspect value handed to CameraMgr.startPreview.
     */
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
     * Single receiver for surface and camera events. Every use checks it for null, and the
     * forwarders read it when an event arrives, so it can be set or replaced after the camera
     * opens.
     */
    SurfaceViewListener listener = null;

    /**
     * Set when the preview is started and cleared only in surfaceDestroyed, so a recreated surface
     * starts the preview again.
     */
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
        // Camera preview on older Android versions needs a push-buffer surface.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this view as callback is what drives surfaceCreated, surfaceChanged and
        // surfaceDestroyed below.
        holder.addCallback(this);

    }


    public void setSurfaceViewListener(SurfaceViewListener listener) {
        this.listener = listener;
    }

    /**
     * The preview starts once the surface has its size; frames go to the listener.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
        // surfaceChanged can fire several times for one surface, and this guard keeps startPreview
        // to one call per surface.
        if (!previewing) {
            previewing = true;
            CameraMgr.getInstance().setPreviewCallback(new PreviewForwarder(this));
            CameraMgr.getInstance().startPreview(holder, ratio);
        }
    }

    /**
     * Opens the camera (front, or back in rotation mode) when the surface appears.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The state forwarder is registered before openCamera, so results from opening can reach
        // the listener.
        CameraMgr.getInstance().setListener(new CameraStateForwarder(this));
        CameraMgr.getInstance().openCamera(context);
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewing = false;
        // The frame callback is cleared before stopCamera, so no more frames are forwarded while
        // the camera shuts down.
        CameraMgr.getInstance().setPreviewCallback(null);
        CameraMgr.getInstance().stopCamera();
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    /**
     * A static class with an explicit view reference, relaying CameraMgr state events to whatever
     * listener the view holds at that moment.
     */
    private static class CameraStateForwarder
        implements CameraListener
    {

        CameraStateForwarder(CameraSurfaceView cameraSurfaceView)
        {
            super();
            view = cameraSurfaceView;
        }

        final CameraSurfaceView view;

        // 初始化相机成功并且开始预览
        @Override
        public void onPreviewStarted() {
            if (view.listener != null) {
                view.listener.onPreviewStarted();
            }
        }
        // 初始化相机失败
        @Override
        public void onError(int i) {
            if (view.listener != null) {
                view.listener.onError(i);
            }
        }
    }

    /**
     * Passes each preview frame and its Camera straight to the view's current listener, if one is
     * set.
     */
    private static class PreviewForwarder
        implements Camera.PreviewCallback
    {

        PreviewForwarder(CameraSurfaceView cameraSurfaceView)
        {
            super();
            view = cameraSurfaceView;
        }

        final CameraSurfaceView view;

        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            if (view.listener != null) {
                view.listener.onPreviewFrame(bytes, camera);
            }
        }
    }
}
