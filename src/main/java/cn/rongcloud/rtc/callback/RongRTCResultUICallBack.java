package cn.rongcloud.rtc.callback;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rtc.RTCErrorCode;

/**
 * Result callback whose outcome is handed to the main thread: the SDK calls onSuccess/onFailed
 * from any thread, and onUiSuccess/onUiFailed run on the main looper.
 */
public abstract class RongRTCResultUICallBack implements RongRTCResultCallBack {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess() {
        UI.post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess();
            }
        });
    }

    @Override
    public void onFailed(final RTCErrorCode errorCode) {
        UI.post(new Runnable() {
            @Override
            public void run() {
                onUiFailed(errorCode);
            }
        });
    }

    public abstract void onUiSuccess();

    public abstract void onUiFailed(RTCErrorCode errorCode);
}
