package cn.rongcloud.rtc.custom;

import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;

public interface OnSendListener {
    void onSendStart(RongRTCAVOutputStream stream);

    void onSendComplete(RongRTCAVOutputStream stream);

    void onSendFailed();
}
