package cn.rongcloud.rtc.events;

public interface RongRTCEglEventListener {
    void onCreateEglFailed(String userId, String tag, Exception e);
}
