/*
 * Wraps the RongRTCLocalSourceManager singleton as one process-wide local video stream that
 * handles camera start and switch, video and microphone mute, recording volume, speakerphone and
 * audio scenario. Starting capture asks the manager to create captures and then attaches the
 * manager's video track to this stream; the camera callbacks record which camera is active and set
 * the preview view's mirror flag. Mute changes made while in a room are sent to the server by
 * rebuilding the local user's published resource list and passing it to
 * RongRTCPubSubClient.modifyResource. init must supply a Context first, or speakerphone calls
 * report an error and audio scenario calls pass a null AudioManager.
 */
package cn.rongcloud.rtc.stream.local;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCStartCameraCallback;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.ILocalAudioPCMBufferListener;
import cn.rongcloud.rtc.events.ILocalVideoFrameListener;
import cn.rongcloud.rtc.events.IRemoteAudioPCMBufferListener;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频流控制类<br>
 * 整合了摄像头启动、前后摄像头切换、麦克风静音、音量调整接口
 */
public class RongRTCCapture extends RongRTCAVOutputStream {

    private static final String TAG = "RongRTCCapture";
    /**
     * Set from the camera start and switch callbacks; it starts as true, so a view set before any
     * camera reports is mirrored as if the front camera were active.
     */
    private boolean isFrontCamera = true;
    /**
     * While true, startCameraCapture creates no capture; release resets it to false.
     */
    private boolean isMuteVideo;
    private Context mContext;

    /**
     * These listeners are only held here and handed out through the getters; the setters accept
     * null.
     */
    private ILocalAudioPCMBufferListener localAudioPCMBufferListener = null;
    private IRemoteAudioPCMBufferListener remoteAudioPCMBufferListener = null;
    private ILocalVideoFrameListener localVideoFrameListener = null;

    /**
     * Last value on the linear 0–100 scale, kept for getRecordingVolume; the manager receives the
     * log-mapped value instead.
     */
    private int recordingVolume = 100;
    /**
     * Read when a view is set and by the start and switch methods that take no mirror argument;
     * the overloads with a mirror argument ignore it.
     */
    private boolean mPreviewMirror = true;

    private RongRTCCapture() {
        // Registers as a video stream with a fixed tag; mute updates find this stream in the local
        // user's list by comparing against getTag().
        super(MediaType.VIDEO, "RongCloudRTC");
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization guarantees it is built once.
     */
    private static class SingletonHolder {
        static RongRTCCapture rongRTCCapture = new RongRTCCapture();
    }

    /**
     * 获取本地采集流实例
     */
    public static RongRTCCapture getInstance() {
        return SingletonHolder.rongRTCCapture;
    }

    /**
     * 初始化本地音视频采集设备
     *
     * @param context 用以初始化设备的上下文
     */
    public void init(Context context) {
        // Only the context is stored, for later AudioManager lookups; no device is opened here.
        this.mContext = context;
    }

    /**
     * 启动本地采集
     *
     * @param cameraId       指定采集摄像头
     * @param mirror         预览是否镜像
     * @param cameraCallback 用以处理成功或失败后的回调
     */
    public void startCameraCapture(final int cameraId, final boolean mirror, final RongRTCStartCameraCallback cameraCallback) {
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId", cameraId);
        // The requested id goes into a shared static field before capture creation starts.
        RongRTCUtils.cameraId = cameraId;
        // When video is muted nothing starts and the caller's callback is never invoked; only an
        // error is reported.
        if (!isMuteVideo) {
            RongRTCLocalSourceManager.getInstance().createCaptures(new RongRTCLocalSourceManager.CameraSelection() {
                @Override
                public void onDone(boolean isFront) {
                    ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFront);
                    isFrontCamera = isFront;
                    //设置镜像
                    if (rongRTCVideoView != null) {
                        FinLog.i(TAG, "rtc startCameraCapture onDone mirror :" + mirror);
                        // The caller's mirror value is applied as given, whatever the camera side
                        // or mPreviewMirror.
                        rongRTCVideoView.setMirror(mirror);
                    }
                    if (cameraCallback != null) {
                        cameraCallback.onDone(isFront);
                    }
                }

                @Override
                public void onError(int errCode) {
                    ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errCode, "startCameraCapture onError");
                    if (cameraCallback != null) {
                        cameraCallback.onError(errCode);
                    }
                }
            });
            // The track is attached as soon as createCaptures returns, not inside onDone, so it is
            // whatever track the manager holds at that moment.
            setRongRTCVideoTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
        } else {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, "code|desc", -1, "isMuteVideo");
        }
    }


    /**
     * 预览是否镜像设置<br>
     * 在设置 {@link RongRTCVideoView} 之前调用生效
     *
     * @param mirror 是否镜像
     */
    public void setPreviewMirror(boolean mirror) {
        this.mPreviewMirror = mirror;
    }

    /**
     * 获取当前采集视频的预览是否镜像
     */
    public boolean isPreviewMirror() {
        return this.mPreviewMirror;
    }


    /**
     * 切换摄像头
     *
     * @param cameraId       指定采集摄像头
     * @param mirror         镜像
     * @param cameraCallback 用以处理成功或失败后的回调
     */
    public void switchCamera(final int cameraId, final boolean mirror, final CameraVideoCapturer.CameraSwitchHandler cameraCallback) {
        // Same flow as the no-argument switchCamera, except that the camera id is stored and the
        // caller's mirror value replaces the front-camera rule.
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", cameraId);
        RongRTCUtils.cameraId = cameraId;
        RongRTCLocalSourceManager.getInstance().switchCameraInternal(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFront) {
                ReportUtil.appRes(ReportUtil.TAG.SWITCHCAMERA, "code|isFront", 0, isFront);
                // A local copy is taken so the null check and setMirror act on the same view even
                // if the field is replaced meanwhile.
                RongRTCVideoView localRender = rongRTCVideoView;
                isFrontCamera = isFront;
                if (localRender != null) {
                    localRender.setMirror(mirror);
                }
                if (cameraCallback != null) {
                    cameraCallback.onCameraSwitchDone(isFront);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, "code|desc", -1, errorDescription);
                if (cameraCallback != null) {
                    cameraCallback.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    /**
     * 启动本地采集
     */
    public void startCameraCapture() {
        // -1 is reported because no camera id is given; RongRTCUtils.cameraId keeps its previous
        // value.
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId", -1);
        if (!isMuteVideo) {
            RongRTCLocalSourceManager.getInstance().createCaptures(new RongRTCLocalSourceManager.CameraSelection() {
                @Override
                public void onDone(boolean isFront) {
                    ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFront);
                    isFrontCamera = isFront;
                    //设置镜像
                    if (rongRTCVideoView != null && isPreviewMirror()) {
                        rongRTCVideoView.setMirror(isFront);
                    }
                }

                @Override
                public void onError(int errCode) {
                    ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errCode, "startCameraCapture onError");
                }
            });
            // Attached right after the request, just as in the overload that takes a camera id.
            setRongRTCVideoTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
        } else {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, "code|desc", -1, "isMuteVideo");
        }
    }

    /**
     * 切换摄像头
     *
     * @param switchHandler 切换结果回调
     */
    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler switchHandler) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", -1);
        // The manager's result is reported, the camera side is recorded, and the result is then
        // forwarded to the caller's handler if one was given.
        RongRTCLocalSourceManager.getInstance().switchCameraInternal(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFront) {
                ReportUtil.appRes(ReportUtil.TAG.SWITCHCAMERA, "code|isFront", 0, isFront);
                RongRTCVideoView localRender = rongRTCVideoView;
                isFrontCamera = isFront;
                // With preview mirroring on, switching to the back camera gives setMirror(false)
                // and switching back to front gives true.
                if (localRender != null && isPreviewMirror()) {
                    localRender.setMirror(isFront);
                }
                if (switchHandler != null) {
                    switchHandler.onCameraSwitchDone(isFront);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, "code|desc", -1, errorDescription);
                if (switchHandler != null) {
                    switchHandler.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // The inner callback checks for null, so no result is forwarded.
        switchCamera(null);
    }

    /**
     * 本地视频采集禁用，开启<br>
     * 在房间内时同步更新资源状态<br>
     * 请使用{@link #stopCameraCapture()} 停止采集
     *
     * @param isMute 是否禁用本地视频采集
     */
    public void muteLocalVideo(final boolean isMute) {
        ReportUtil.appStatus(ReportUtil.TAG.SETCAMERADISABLE, "disable", isMute);
        // Repeating the current state is a no-op, so no signaling is sent twice.
        if (isMute != isMuteVideo) {
            FinLog.i(TAG, "muteLocalVideo  isMute =  " + isMute);
            // The flag changes even outside a room, which blocks later capture starts, but the
            // manager is only told to mute when in a room.
            isMuteVideo = isMute;
            final RongRTCRoom rongRTCRoom = CenterManager.getInstance().getRongRTCRoom();
            if (CenterManager.getInstance().isInRoom() && rongRTCRoom != null) {
                RongRTCLocalSourceManager.getInstance().muteVideo(isMute);
                if (!isMute) {
                    // On unmute the manager's current track is attached to this stream again.
                    setRongRTCVideoTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
                }

                // Tells the server this stream is now disabled or normal, then signals a
                // resolution change for the room.
                updateRemoteUserInfo(MediaType.VIDEO, getTag(), isMute);
                RongMediaSignalClient.getInstance().onResolutionChanged(rongRTCRoom.getRoomId());
            }

        }
    }

    /**
     * 麦克风静音
     * 音频采集禁用设置<br>
     * 在进入房间前后调用均生效
     */
    public void muteMicrophone(final boolean mute) {
        ReportUtil.appStatus(ReportUtil.TAG.SETMICROPHONEDISABLE, "disable", mute);
        // The manager's audio state is the reference, so there is no separate local flag to drift
        // out of sync.
        final boolean isMute = RongRTCLocalSourceManager.getInstance().isAudioMute();
        if (mute != isMute) {
            RongRTCLocalSourceManager.getInstance().muteAudio(mute);
            // Outside a room only the local source changes; nothing is signaled.
            if (CenterManager.getInstance().isInRoom()) {
                updateRemoteUserInfo(MediaType.AUDIO, getTag(), mute);
            }
        }
    }

    /**
     * 本地音频采集音量调整<br>
     * 在进入房间前后调用均生效
     *
     * @param volume 音量设置值, 范围0～100
     */
    public void adjustRecordingVolume(int volume) {
        // Clamped before use: 150 becomes 100 and -5 becomes 0, and the linear value is then
        // mapped through AudioUtil.linearToLog.
        recordingVolume = Math.max(0, Math.min(volume, 100));
        RongRTCLocalSourceManager.getInstance().adjustRecordingVolume(AudioUtil.linearToLog(recordingVolume));
    }

    /**
     * 获取本地麦克风禁用状态<br>
     * 在进入房间前后调用均生效
     *
     * @return 返回本地麦克风禁用状态 true 麦克风禁用，false 麦克风启用
     * @see #muteMicrophone(boolean)
     * @see #isMuteVideo()
     */
    public boolean isMuteAudio() {
        return RongRTCLocalSourceManager.getInstance().isAudioMute();
    }

    /**
     * 获取当前采集的摄像头是否为前置摄像头<br>
     * 在进入房间前后调用均生效
     *
     * @return 返回当前采集摄像头是否为前置　true 前置摄像头，false 后置摄像头
     */
    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    /**
     * 获取本地摄像头禁用状态<br>
     * 在进入房间前后调用均生效
     *
     * @return 返回本地摄像头禁用状态 true 摄像头禁用，false 摄像头启用
     * @see #isMuteAudio()
     * @see #muteLocalVideo(boolean)
     */
    public boolean isMuteVideo() {

        return isMuteVideo;

    }

    /**
     * 获取本地当前音频采集音量设置值
     *
     * @return 音量设置值, 范围0～100
     */
    public int getRecordingVolume() {
        return recordingVolume;
    }

    @Override
    public void release() {
        FinLog.i(TAG, "release()");
        // The base class is released first, then both mute states are cleared; camera side, volume
        // and listeners keep their values.
        super.release();
        isMuteVideo = false;
        RongRTCLocalSourceManager.getInstance().muteAudio(false);
    }

    /**
     * 设置本地pcm数据回调
     */
    public void setLocalAudioPCMBufferListener(ILocalAudioPCMBufferListener audioBufferListener) {
        if (this.localAudioPCMBufferListener != audioBufferListener)
            this.localAudioPCMBufferListener = audioBufferListener;
    }

    /**
     * 获取本地pcm数据listener
     */
    public ILocalAudioPCMBufferListener getLocalAudioPCMBufferListener() {
        return localAudioPCMBufferListener;
    }

    /**
     * 设置对端pcm数据回调
     *
     * @param audioBufferListener 对端pcm数据回调
     */
    public void setRemoteAudioPCMBufferListener(IRemoteAudioPCMBufferListener audioBufferListener) {
        FinLog.i(TAG, "setRemoteAudioPCMBufferListener listener = " + audioBufferListener);
        if (this.remoteAudioPCMBufferListener != audioBufferListener)
            this.remoteAudioPCMBufferListener = audioBufferListener;
    }

    /**
     * 获取对端pcm数据listener
     */
    public IRemoteAudioPCMBufferListener getRemoteAudioPCMBufferListener() {
        return remoteAudioPCMBufferListener;
    }

    /**
     * 设置视频帧的监听
     *
     * @param isTexture 是否启用纹理方式返回视频帧
     */
    public void setLocalVideoFrameListener(boolean isTexture, ILocalVideoFrameListener localVideoFrameListener) {
        FinLog.i(TAG, "setLocalVideoFrameListener isTexture :" + isTexture);
        try {
            // Any exception from the config chain is printed and swallowed, so the listener below
            // is still stored.
            CenterManager.getInstance().getCenterConfig().getLocalConfig().enableVideoTextureEnable(isTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.localVideoFrameListener != localVideoFrameListener)
            this.localVideoFrameListener = localVideoFrameListener;
    }

    /**
     * 获取视频帧监听的listener
     */
    public ILocalVideoFrameListener getLocalVideoFrameListener() {
        return localVideoFrameListener;
    }

    /**
     * 语音模式切换
     *
     * @param audioScenario 需要切换到的模式
     */
    public void changeAudioScenario(RongRTCConfig.AudioScenario audioScenario) {
        // audioScenario must be non-null, because getValue runs before anything else.
        ReportUtil.appStatus(ReportUtil.TAG.CHANGEAUDIOSCENARIO, "mode", audioScenario.getValue());
        // No follow-up action is passed; the overload below accepts one.
        RongRTCLocalSourceManager.getInstance().switchSpeechMusicMode(getAudioManager(), audioScenario, null);
    }

    /**
     * 语音模式切换
     *
     * @param audioScenario 需要切换到的模式
     * @param otherActions  声音模式切换后其他相关操作
     */
    public void changeAudioScenario(RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        ReportUtil.appStatus(ReportUtil.TAG.CHANGEAUDIOSCENARIO, "mode", audioScenario.getValue());
        RongRTCLocalSourceManager.getInstance().switchSpeechMusicMode(getAudioManager(), audioScenario, otherActions);
    }

    /**
     * 更新远端用户信息
     */
    private void updateRemoteUserInfo(final MediaType mediaType, final String tag, boolean isMute) {
        // The report records "open" as the inverse of the mute flag.
        ReportUtil.appTask(ReportUtil.TAG.MODIFYRESOURCE, "media|isOpen", mediaType.getValue(), !isMute);
        final RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
        // With no local user or no stream list, the error is reported and nothing is sent.
        if (localUser == null) {
            ReportUtil.appError(ReportUtil.TAG.MODIFYRESOURCE, "code|desc", -1, "LocalUser is Null");
            return;
        }
        List<RongRTCAVOutputStream> localAVStreams = localUser.getLocalAVStreams();
        if (localAVStreams == null) {
            ReportUtil.appError(ReportUtil.TAG.MODIFYRESOURCE, "code|desc", -1, "OutputStream List is Null");
            return;
        }
        boolean mNeedUpdate = false;
        MediaResourceInfo mMediaResourceInfo = null;
        List<MediaResourceInfo> mediaResourceInfoList = new ArrayList<>();
        // Only streams with a non-empty media URL go into the full list; a stream matching both
        // type and tag also gets its state set to DISABLED or NORMAL.
        for (final RongRTCAVOutputStream output : localAVStreams) {
            if (!TextUtils.isEmpty(output.getMediaUrl())) {
                if (output.getMediaType().equals(mediaType) && output.getTag().equals(tag)) {
                    mNeedUpdate = true;
                    output.setResourceState(isMute ? ResourceState.DISABLED : ResourceState.NORMAL);
                    MediaResourceInfo mediaResourceInfo = new MediaResourceInfo(output);
                    mediaResourceInfoList.add(mediaResourceInfo);
                    // If several streams match, the last one is the one sent as modified.
                    mMediaResourceInfo = mediaResourceInfo;
                } else {
                    MediaResourceInfo mediaResourceInfo = new MediaResourceInfo(output);
                    mediaResourceInfoList.add(mediaResourceInfo);
                }
            }

        }
        // Nothing is sent when no published stream matched, for example when muting before
        // publishing.
        if (mNeedUpdate && mMediaResourceInfo != null) {
            List<MediaResourceInfo> modifyResourceList = new ArrayList<>();
            modifyResourceList.add(mMediaResourceInfo);
            RongRTCPubSubClient.getInstance().modifyResource(mediaResourceInfoList, modifyResourceList, new RongRTCResultCallBack() {
                @Override
                public void onFailed(RTCErrorCode rtcErrorCode) {
                    ReportUtil.appError(ReportUtil.TAG.MODIFYRESOURCE, "code|desc", rtcErrorCode.getValue(), rtcErrorCode.getReason());
                }

                @Override
                public void onSuccess() {
                    ReportUtil.appRes(ReportUtil.TAG.MODIFYRESOURCE, "code", 0);
                    // The local user is read again, because it may be gone by the time this
                    // callback runs.
                    if (CenterManager.getInstance().getLocalUser() != null) {
                        CenterManager.getInstance().changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser().getLocalAVStreams());
                    }
                }
            });
        }
    }

    /**
     * 已废弃，调用无效果
     */
    @Deprecated
    public void setRTCConfig(RongRTCConfig rtcConfig) {
    }

    /**
     * 设置外放状态
     *
     * @param enabled true：打开扬声器外放；false：关闭扬声器外放
     */
    public void setEnableSpeakerphone(boolean enabled) {
        ReportUtil.appStatus(ReportUtil.TAG.USESPEAKER, "useSpeaker ", enabled);
        // Null when init has not been called with a context.
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(enabled);
        } else {
            ReportUtil.appError(ReportUtil.TAG.USESPEAKER, "code|desc", -1, "AudioManager is Null");
        }
    }

    /**
     * 设置预览视图，并按当前摄像头与镜像设置更新镜像
     *
     * @param videoView 预览视图
     */
    @Override
    public void setRongRTCVideoView(RongRTCVideoView videoView) {
        // A null view is ignored and any existing view is kept.
        if (videoView != null) {
            super.setRongRTCVideoView(videoView);
            // Mirrors only for the front camera with preview mirroring on; for example, the back
            // camera gives false.
            rongRTCVideoView.setMirror(isFrontCamera && isPreviewMirror());
        }
    }

    public void stopCameraCapture() {
        ReportUtil.appStatus(ReportUtil.TAG.STOPCAPTURE, "cameraId", -1);
        // Stopping leaves isMuteVideo and the attached track unchanged.
        RongRTCLocalSourceManager.getInstance().stopCapture();
    }

    private AudioManager getAudioManager() {
        // The lookup runs on every call; with no context it yields null.
        AudioManager mAudioManager = mContext == null ? null : (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager;
    }
    /*===========================远端音频接口实现============================*/

    /**
     * 本地静音远端所有的音频<br>
     * 在进入房间前后调用均生效
     *
     * @param mute true:静音，false:取消静音
     */
    public void muteAllRemoteAudio(final boolean mute) {
        ReportUtil.appStatus(ReportUtil.TAG.MUTEALLREMOTEAUDIO, "mute", mute);
        // Mutes remote playback only through the manager's speaker; no signaling is sent to the
        // room.
        RongRTCLocalSourceManager.getInstance().setSpeakerMute(mute);
    }

}
