package cn.rongcloud.rtc;

import android.content.Context;

import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;

/**
 * The call SDK's front door. init must run once, before the IM client connects; the IM login
 * then reaches the SDK through its message router.
 */
public class RongRTCEngine {
    private static final RongRTCEngine sInstance = new RongRTCEngine();

    private RongRTCEngine() {
    }

    public static RongRTCEngine getInstance() {
        return sInstance;
    }

    public void init(Context context, String appKey) {
        CenterManager.init(context.getApplicationContext(), appKey);
    }

    public void joinRoom(String roomId, JoinRoomUICallBack callBack) {
        CenterManager.getInstance().joinRoom(roomId, callBack);
    }

    public void joinRoom(String roomId, RongRTCRoomConfig config, JoinRoomUICallBack callBack) {
        CenterManager.getInstance().joinRoom(roomId, config, callBack);
    }

    public void quitRoom(String roomId, RongRTCResultUICallBack callBack) {
        CenterManager.getInstance().quitRoom(roomId, callBack);
    }

    public void subscribeLiveAVStream(String liveUrl, RongRTCRoomConfig.LiveType liveType, JoinLiveUICallBack callBack) {
        CenterManager.getInstance().subscribeLiveAVStream(liveUrl, liveType, callBack);
    }

    public void unsubscribeLiveAVStream(String liveUrl, RongRTCResultUICallBack callBack) {
        CenterManager.getInstance().unsubscribeLiveAVStream(liveUrl, callBack);
    }

    public RongRTCVideoView createVideoView(Context context) {
        return CenterManager.getInstance().createVideoView(context);
    }
}
