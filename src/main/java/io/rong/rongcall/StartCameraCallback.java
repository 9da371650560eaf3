package io.rong.rongcall;

public interface StartCameraCallback {
    void onDone(boolean isFrontCamera);

    void onError(int errorCode);
}
