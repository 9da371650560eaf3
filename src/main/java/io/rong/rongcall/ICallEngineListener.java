package io.rong.rongcall;

import java.util.HashMap;

/**
 * What the call engine reports to the calling library.
 */
public interface ICallEngineListener {
    void onError(int error);

    void onFirstRemoteVideoFrame(String userId, int width, int height, int elapsed);

    void onRemoteUserPublishStream(String userId, String mediaId, String tag);

    void onRemoteUserUnpublishStream(String userId, String mediaId, String tag);

    void onUserJoined(String userId, int userType, int mediaType);

    void onUserMuteAudio(String userId, boolean muted);

    void onUserMuteVideo(String userId, boolean enabled);

    void onUserOffline(String userId, int reason);

    void onAudioLevelReceive(HashMap<String, String> audioLevel);

    void onAudioLevelSend(String audioLevel);

    void onJoinChannelSuccess(String channel, String userId, int elapsed);

    void onLeaveChannel(int reason);

    void onNetworkReceiveLost(String userId, int lossRate);

    void onNetworkSendLost(int lossRate, int delay);

    void sendinInvite();
}
