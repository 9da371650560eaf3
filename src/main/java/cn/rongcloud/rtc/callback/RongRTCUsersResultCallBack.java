package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

public interface RongRTCUsersResultCallBack<T> {
    void onSuccess(T data);

    void onFailed(RTCErrorCode errorCode);
}
