package com.alibaba.security.biometrics.face.auth.widget;

import android.hardware.Camera;

/**
 * Passes each preview frame unchanged to the view's listener, if one is set.
 */
class CameraSurfaceView$2
    implements Camera.PreviewCallback
{

    CameraSurfaceView$2(CameraSurfaceView cameraSurfaceView)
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
