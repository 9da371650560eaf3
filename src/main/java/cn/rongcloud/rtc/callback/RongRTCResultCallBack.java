package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

public interface RongRTCResultCallBack {
    void onSuccess();

    void onFailed(RTCErrorCode errorCode);
}
