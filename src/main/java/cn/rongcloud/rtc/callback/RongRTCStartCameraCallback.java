package cn.rongcloud.rtc.callback;

public interface RongRTCStartCameraCallback {
    void onDone(boolean isFrontCamera);

    void onError(int errorCode);
}
