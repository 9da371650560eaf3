package io.rong.calllib;

import android.view.SurfaceView;

import java.util.HashMap;

/**
 * Callbacks that carry call state to the UI; the Chinese notes on each method describe them. For
 * onRemoteCameraDisabled and onRemoteMicrophoneDisabled, true always means the device is off. The
 * engine's onUserMuteVideo uses the opposite sense, where true means video is on.
 */
public interface IRongCallListener {

    /*
     * 呼叫请求已发出
     *
     * @param callSession  当前回话
     * @param localVideo   渲染本地视频的View
     * */
    void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo);

    /**
     * 接听者已经振铃
     *
     * @param userId
     */
    void onRemoteUserRinging(String userId);

    /**
     * 通话成功回调，已经可以正常通话
     *
     * @param callSession 当前会话
     * @param localVideo  渲染本地视频的View
     */
    void onCallConnected(RongCallSession callSession, SurfaceView localVideo);

    /**
     * 通话结束的回调,notConnected 表示等待中就被挂了，呼出或者呼入
     *
     * @param callSession
     * @param reason  参考 CallDisconnectedReason
     */
    void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason);

    /**
     * 远端用户加入，包括自己在其他设备接听电话通知
     *
     * @param userId
     * @param mediaType
     * @param userType
     * @param remoteVideo 渲染远端视频的View
     */
    void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, int userType, SurfaceView remoteVideo);

    /**
     * 远端用户挂断电话，包括自己在其他设备挂断电话通知(如服务器主动离开)
     *
     * @param ueerId
     * @param reason 参考 CallDisconnectedReason
     */
    void onRemoteUserLeft(String ueerId, RongCallCommon.CallDisconnectedReason reason);

    /**
     * 远端用户邀请用户到通话中，比如 1v1 通话中邀请第三人
     *
     * @param userId
     * @param mediaType
     */
    void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType);


    /**
     * 远端用户切换音视频类型
     * @param userId
     * @param mediaType 切换后的音视频类型
     * @param callSurfaceView 切换为视频才有
     */
    void onMediaTypeChanged(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView callSurfaceView);

    /**
     *  远端媒体流 MediaId
     * @param userId
     * @param tag
     * @param streamId
     * @param callSurfaceView
     */
    void onRemoteUserPublishVideoStream(String userId, String streamId, String tag, SurfaceView callSurfaceView);


    /**
     * 远端用户媒体流取消发布
     *
     * @param streamId
     */
    void onRemoteUserUnpublishVideoStream(String userId, String streamId, String tag);

    /**
     * 远端用户禁用麦克风的回调
     *
     * @param disabled true 禁麦, false 启麦
     */
    void onRemoteMicrophoneDisabled(String userId, boolean disabled);

    /**
     * 远端用户禁用摄像头的回调
     *
     * @param disabled true 禁用摄像头, false 启用摄像头
     */
    void onRemoteCameraDisabled(String userId, boolean disabled);

    /**
     * 接收音量回调
     *
     * @param audioLevelMap 各用户的音量
     */
    void onAudioLevelReceive(HashMap<String, String> audioLevelMap);

    /**
     * 实时发送音量回调
     * @param deviceId
     */
    void onAudioLevelSend(String deviceId);
    /**
     * 发送网络发送丢包回调
     */
    void onNetworkSendLost(int lossRate, int group);

    /**
     * 发送网络接收丢包回调
     */
    void onNetworkReceiveLost(String userId, int lossRate);

    /**
     * 远端首帧渲染回调
     *
     * @param width  渲染宽度
     * @param height 渲染高度
     */
    void onFirstRemoteVideoFrame(String userId, int width, int height);

    /**
     * 错误回调
     *
     * @param errCode
     */
    void onError(RongCallCommon.CallErrorCode errCode);
}
