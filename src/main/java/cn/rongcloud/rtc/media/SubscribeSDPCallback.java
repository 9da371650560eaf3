package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;

public interface SubscribeSDPCallback {
    void onSuccess(SessionDescription sessionDescription);

    void onFailed(RTCErrorCode errorCode);
}
