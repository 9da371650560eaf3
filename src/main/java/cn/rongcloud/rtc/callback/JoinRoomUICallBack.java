package cn.rongcloud.rtc.callback;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.room.RongRTCRoom;

/**
 * Join result handed to the main thread, as onUiSuccess(room) or onUiFailed(code).
 */
public abstract class JoinRoomUICallBack implements JoinRoomCallBack {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(final RongRTCRoom room) {
        UI.post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess(room);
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

    protected abstract void onUiSuccess(RongRTCRoom room);

    protected abstract void onUiFailed(RTCErrorCode errorCode);
}
