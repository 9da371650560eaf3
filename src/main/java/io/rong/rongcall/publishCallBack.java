package io.rong.rongcall;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;

public interface publishCallBack {
    void onSuccess(RongRTCAVOutputStream stream, RongRTCVideoView videoView);

    void onFailed(RTCErrorCode errorCode);
}
