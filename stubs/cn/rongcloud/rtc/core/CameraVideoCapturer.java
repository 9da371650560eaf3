// Stand-in for the WebRTC media engine (absent): a camera capturer.
package cn.rongcloud.rtc.core;

import android.content.Context;

public interface CameraVideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String error);
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

    void startCapture(int height, int width, int fps, int displayOrientation, int frameOrientation);

    void stopCapture();

    boolean isScreencast();

    void switchCamera(CameraSwitchHandler handler);
}
