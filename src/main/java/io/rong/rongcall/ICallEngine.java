package io.rong.rongcall;

import android.content.Context;
import android.view.SurfaceView;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.events.ILocalAudioPCMBufferListener;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;

/**
 * The media engine that the calling library drives: channel join and leave, local and remote
 * video views, capture, mutes, publishing and the call settings.
 */
public interface ICallEngine {
    void create(Context context, String vendorKey, ICallEngineListener listener);

    void destroy();

    SurfaceView createRendererView(Context context);

    void setupLocalVideo(SurfaceView localView);

    void setupRemoteVideo(SurfaceView remoteVideo, String uid);

    int enableVideo();

    int disableVideo();

    int startPreview();

    int stopPreview();

    int joinChannel(String key, String channelName, String optionalInfo, String mediaId);

    int leaveChannel(int reason);

    int setChannelProfile(int profile);

    int startEchoTest();

    int stopEchoTest();

    int muteLocalAudioStream(boolean muted);

    int muteAllRemoteAudioStreams(boolean muted);

    int muteRemoteAudioStream(String mediaId, boolean muted);

    int setEnableSpeakerphone(boolean enabled);

    boolean isSpeakerphoneEnabled();

    int setSpeakerphoneVolume(int volume);

    int enableAudioVolumeIndication(int interval, int smooth);

    int startAudioRecording(String filePath);

    String getCallId();

    int rate(String callId, int rating, String description);

    int complain(String callId, String description);

    void monitorHeadsetEvent(boolean monitor);

    void monitorBluetoothHeadsetEvent(boolean monitor);

    void monitorConnectionEvent(boolean monitor);

    int setVideoProfile(String profile);

    int setVideoBitRate(int min, int max);

    int setLocalRenderMode(int mode);

    int setRemoteRenderMode(String mediaId, int mode);

    void switchView(String mediaId1, String mediaId2);

    int switchCamera();

    int requestNormalUser();

    int requestWhiteBoard();

    int muteLocalVideoStream(boolean muted);

    int muteAllRemoteVideoStreams(boolean muted);

    int muteRemoteVideoStream(String mediaId, boolean muted);

    int setLogFile(String filePath);

    int setEnableBeauty(Boolean beauty);

    int setLogFilter(int filter);

    int startServerRecording(String key);

    int stopServerRecording(String key);

    int getServerRecordingStatus();

    void setUserType(int type);

    void answerDegradeNormalUserToObserver(String hostId);

    int answerUpgradeObserverToNormalUser(String userID, boolean isAccept);

    int answerHostControlUserDevice(String userID, int dType, boolean isOpen, boolean isAccept);

    void setVideoFrameListener(ICallEngineVideoFrameListener iVideoFrameListener);

    void setAudioOnly(boolean audioOnly);

    void publishMediaResource(int mediaType, IMediaResourceListener iMediaResourceListener);

    void unPublishMediaResource(IMediaResourceListener iMediaResourceListener);

    void startCapture();

    void switchCamera(int cameraId, boolean mirror, CameraSwitchCallBack callBack);

    void startPreview(int cameraId, boolean mirror, StartCameraCallback callback);

    void setLocalAudioPCMBufferListener(ILocalAudioPCMBufferListener iLocalAudioPCMBufferListener);

    void publishCustomVideoStream(String tag, publishCallBack callBack);

    void unpublishCustomVideoStream(RongRTCAVOutputStream rongRTCAVOutputStream, RongRTCResultUICallBack rongRTCResultUICallBack);

    void setCameraOrientation(int orientation, int type);

    void setRTCConfig(RongRTCConfig.Builder builder);

    void joinRoomAndPublishResource(String channelName);
}
