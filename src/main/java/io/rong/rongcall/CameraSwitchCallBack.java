package io.rong.rongcall;

public interface CameraSwitchCallBack {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorDescription);
}
