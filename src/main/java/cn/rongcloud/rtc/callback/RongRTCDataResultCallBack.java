package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

public interface RongRTCDataResultCallBack<T> {
    void onSuccess(T data);

    void onFailed(RTCErrorCode errorCode);
}
