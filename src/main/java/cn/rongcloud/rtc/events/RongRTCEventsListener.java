package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Room events delivered on the main thread.
 */
public interface RongRTCEventsListener {
    void onRemoteUserPublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> publishResource);

    void onRemoteUserAudioStreamMute(RongRTCRemoteUser remoteUser, RongRTCAVInputStream avInputStream, boolean mute);

    void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser remoteUser, RongRTCAVInputStream avInputStream, boolean enable);

    void onRemoteUserUnpublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> unPublishResource);

    void onVideoTrackAdd(String userId, String tag);

    void onUserJoined(RongRTCRemoteUser remoteUser);

    void onUserLeft(RongRTCRemoteUser remoteUser);

    void onUserOffline(RongRTCRemoteUser remoteUser);

    void onFirstFrameDraw(String userId, String tag);

    void onLeaveRoom();

    void onReceiveMessage(Message message);

    void onKickedByServer();
}
