package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.room.RongRTCRoom;

public interface JoinRoomCallBack {
    void onSuccess(RongRTCRoom room);

    void onFailed(RTCErrorCode errorCode);
}
