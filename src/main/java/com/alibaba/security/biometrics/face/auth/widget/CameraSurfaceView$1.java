package com.alibaba.security.biometrics.face.auth.widget;

import com.alibaba.security.biometrics.face.auth.camera.CameraListener;

/**
 * Forwards camera start and camera failure to the view's listener. Does nothing while no listener
 * is set.
 */
class CameraSurfaceView$1
    implements CameraListener
{
    
    CameraSurfaceView$1(CameraSurfaceView cameraSurfaceView)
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
