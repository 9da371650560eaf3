package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import java.util.List;

/**
 * Result of an /exchange with the media server: its SDP, the resources it now publishes for this
 * user, and its "urls" object (live and config URLs) or null.
 */
public interface ExchangeSDPCallback {
    void onSuccess(SessionDescription remoteSdp, List<MediaResourceInfo> publishList, Object urls);

    void onFailed(RTCErrorCode errorCode);
}
