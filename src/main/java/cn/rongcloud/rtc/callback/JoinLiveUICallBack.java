package cn.rongcloud.rtc.callback;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.stream.remote.RongRTCLiveAVInputStream;

/**
 * Result of watching a live broadcast, and the live streams as they arrive, handed to the main
 * thread.
 */
public abstract class JoinLiveUICallBack {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public void onSuccess() {
        UI.post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess();
            }
        });
    }

    public void onFailed(final RTCErrorCode errorCode) {
        UI.post(new Runnable() {
            @Override
            public void run() {
                onUiFailed(errorCode);
            }
        });
    }

    public void onVideoStreamReceived(final RongRTCLiveAVInputStream stream) {
        UI.post(new Runnable() {
            @Override
            public void run() {
                onUiVideoStreamReceived(stream);
            }
        });
    }

    public void onAudioStreamReceived(final RongRTCLiveAVInputStream stream) {
        UI.post(new Runnable() {
            @Override
            public void run() {
                onUiAudioStreamReceived(stream);
            }
        });
    }

    public abstract void onUiSuccess();

    public abstract void onUiFailed(RTCErrorCode errorCode);

    public abstract void onUiVideoStreamReceived(RongRTCLiveAVInputStream stream);

    public abstract void onUiAudioStreamReceived(RongRTCLiveAVInputStream stream);
}
