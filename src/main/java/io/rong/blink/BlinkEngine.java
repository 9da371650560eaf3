/*
 * Adapts the RongRTC SDK to the ICallEngine call interface. create stores the context and
 * listener, builds call settings, registers a RongRTCEventHandler and initialises the local source
 * manager; after that, preview, joinChannel or joinRoomAndPublishResource start the camera, join a
 * room and publish the default local stream. Remote views handed in before their user is in the
 * room wait in videoViewCache until joinChannel binds them. The joined room is kept in rtcRoom so
 * this object receives status reports, which it turns into send and receive loss figures for the
 * listener. leaveChannel clears the cache, unregisters and quits the room once, guarded by
 * isLeaving, which preview and join calls reset.
 */
package io.rong.blink;

import android.content.Context;
import android.media.MediaRecorder.AudioSource;
import android.text.TextUtils;
import android.view.SurfaceView;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.callback.RongRTCStartCameraCallback;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.engine.report.StatusBean;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.ILocalAudioPCMBufferListener;
import cn.rongcloud.rtc.events.ILocalVideoFrameListener;
import cn.rongcloud.rtc.events.RTCVideoFrame;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.common.RLog;
import io.rong.rongcall.CallVideoFrame;
import io.rong.rongcall.CameraSwitchCallBack;
import io.rong.rongcall.ICallEngine;
import io.rong.rongcall.ICallEngineListener;
import io.rong.rongcall.ICallEngineVideoFrameListener;
import io.rong.rongcall.IMediaResourceListener;
import io.rong.rongcall.StartCameraCallback;
import io.rong.rongcall.publishCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of interface ICallEngine backed by the RongRTC engine. Handles
 * configuration of the engine and forwards its callbacks.
 */
public class BlinkEngine implements ICallEngine, RongRTCStatusReportListener {
    /**
     * Codes passed to ICallEngineListener.onError; within this class ERROR_ENGINE is reported when
     * publishing fails in joinRoomAndPublishResource and ERROR_JOIN_ROOM when either join fails.
     */
    public static final int ERROR_ENGINE = 0;
    public static final int ERROR_KICKED = 2;
    public static final int ERROR_INIT_VIDEO = 16;
    public static final int ERROR_JOIN_ROOM = 100;
    private static final String TAG = "BlinkEngine";

    /**
     * Video resolution profile. Default profile, will be used unless explicitly changed to some
     * other profile using method {@link #setVideoProfile}.
     */
    private static final String VD_480x640_15f = "VD_480x640_15f";

    /**
     * Tag fragment of the normal (non-tiny) video stream in the send statistics.
     */
    private static final String NORMAL_VIDEO_STREAM = "RongCloudRTC_video";

    /**
     * CMP and sniffer server addresses. Can be replaced through the two-argument constructor
     * of {@link BlinkEngine}.
     */
    private static String CMP_SERVER_URL_EXTERNAL = "cmp.rtc-server.example:80";
    /**
     * Both fields are static, so a value set by the two-argument constructor is seen by every
     * instance, including ones created before it.
     */
    private static String SNIFFER_SERVER_URL_EXTERNAL = "cmp.rtc-server.example:80";

    //video profile
    private String videoProfile = VD_480x640_15f;
    //minimum bitrate
    int minRate = 0;
    //maximum bitrate
    int maxRate = 0;
    /* Is Texture used for video rendering. True by default. */
    boolean isTexture = true;

    /**
     * Set by create; publishCustomVideoStream refuses to run while it is null and uses it to build
     * the view of a published custom stream.
     */
    Context context;

    /**
     * Set by create; the audio level callbacks and onUserJoined in joinChannel call it without a
     * null check, so create must have run with a listener before a join succeeds.
     */
    ICallEngineListener listener;

    /**Is Beauty enable*/
    boolean enableBeauty = false;
    /**
     * !No use,Is encrypted
     */
    boolean enableEncrypt = false;
    /**!No use,Encryption path*/
    String encryptPath;
    /**Is quitting RTC channel*/
    boolean isLeaving = false;

    /**
     * Reused for every captured frame: created on the first frame and overwritten on each later
     * one, so a frame listener should not keep it past its call.
     */
    private CallVideoFrame mVideoFrame;
    /**
     * Holds whatever the external frame listener returned for the latest frame; its fields are
     * copied back onto the SDK frame.
     */
    private CallVideoFrame tmpCallVideoFrame;

    /**
     * Room from the last successful join; used to register this object for status reports and to
     * unregister it in leaveChannel.
     */
    private RongRTCRoom rtcRoom;

    /**
     * Local preview view from setupLocalVideo; bound to the local video streams on join and in
     * publishMediaResource with mediaType 2.
     */
    private SurfaceView surfaceView = null;
    /**
     * Remote views keyed by user id, for users not yet in a room when setupRemoteVideo ran;
     * joinChannel binds and removes entries and leaveChannel clears it.
     */
    private HashMap<String, SurfaceView> videoViewCache = new HashMap<>();
    /**
     * Set by setUserType; when it is 2, joins skip camera capture, local view binding and
     * publishing the default stream.
     */
    private int callUserType = 1;
    /**
     * Recomputed for each remote user in joinChannel: 1 if that user has streams, 2 if none.
     */
    private int remoteUserType = 1;
    /*Camera display orientation. 0 keeps the SDK default.*/
    private int cameraDisplayOrientation = 0;
    /*Frame orientation. -1 keeps the SDK default.*/
    private int frameOrientation = -1;
    /*Audio source for BlinkEngine. Choices from AudioSource class of android.*/
    private int mAudioSource = AudioSource.VOICE_COMMUNICATION;
    /*Use HW encoder High Profile*/
    private boolean highProfile = true;
    /*Use HW encoder*/
    private boolean hwEncode = true;
    /*Use HW decoder*/
    private boolean hwDecode = true;
    /* RTC SDK configuration object. */
    private RongRTCConfig.Builder mBuilder = null;

    /**
     * Keeps the static server addresses as they are, whether the defaults or values set by an
     * earlier two-argument construction.
     */
    public BlinkEngine() {
        FinLog.d(TAG, "BlinkEngine int : Default cmp--->" + CMP_SERVER_URL_EXTERNAL);
    }

    /**
     * Overwrites the static addresses for every instance before logging the new address.
     */
    public BlinkEngine(String cmpUrl, String snifferUrl) {
        CMP_SERVER_URL_EXTERNAL = cmpUrl;
        SNIFFER_SERVER_URL_EXTERNAL = snifferUrl;
        FinLog.d(TAG, "BlinkEngine int : set cmp--->" + CMP_SERVER_URL_EXTERNAL);
    }

    /**
     * Must come before the other calls: setCallConfig reads the values from setVideoProfile,
     * setVideoBitRate, setCameraOrientation and setRTCConfig, so those belong before create. The
     * event handler gets the same listener, and the local source manager is initialised with the
     * center config.
     */
    @Override
    public void create(Context context, String vendorKey, ICallEngineListener listener) {
        this.context = context;
        this.listener = listener;
        setCallConfig();
        RongRTCEventHandler rongRTCEventHandler = new RongRTCEventHandler(listener);
        // Register event listener
        CenterManager.getInstance().registerEventsListener(rongRTCEventHandler);
        RongRTCLocalSourceManager.getInstance().init(context,
            CenterManager.getInstance().getCenterConfig());
    }

    @Override
    public void destroy() {
    }

    /**
     * Views built here are SDK video views; setupLocalVideo and setupRemoteVideo cast their
     * arguments to RongRTCVideoView, so a view from elsewhere fails with ClassCastException.
     */
    @Override
    public SurfaceView createRendererView(Context context) {
        return RongRTCEngine.getInstance().createVideoView(context);
    }

    /**
     * A null view clears the stored view but leaves the capture's current view as it is; a
     * non-null view goes to the capture for preview and is kept for binding the local stream on
     * join.
     */
    @Override
    public void setupLocalVideo(SurfaceView localView) {
        surfaceView = localView;
        if (surfaceView != null) {
            RongRTCCapture.getInstance().setRongRTCVideoView((RongRTCVideoView) surfaceView);
        }
    }

    /**
     * uid is split by Utils.parseUserId and Utils.parseTag into a user id and a stream tag; the
     * work is posted to the SDK UI handler, so it runs after this method returns.
     */
    @Override
    public void setupRemoteVideo(final SurfaceView remoteVideo, final String uid) {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                RongRTCRoom room = CenterManager.getInstance().getRongRTCRoom();
                if (room != null) {
                    String uId = Utils.parseUserId(uid);
                    String tag = Utils.parseTag(uid);
                    RongRTCRemoteUser remoteUser = room.getRemoteUser(uId);
                    if (remoteUser != null) {
                        List<RongRTCAVInputStream> streams = remoteUser.getRemoteAVStreams();
                        // Only the first video stream whose tag matches gets the view; if none
                        // matches, the view is not cached either.
                        for (RongRTCAVInputStream stream : streams) {
                            if (stream.getMediaType() == MediaType.VIDEO) {
                                if (TextUtils.equals(stream.getTag(), tag)) {
                                    stream.setRongRTCVideoView((RongRTCVideoView) remoteVideo);
                                    break;
                                }
                            }
                        }
                    } else {
                        // The user is not in the room yet, so the view is cached under the user id
                        // parsed from the uid, for joinChannel to bind once the room is joined.
                        videoViewCache.put(uId, remoteVideo);
                    }
                } else {
                    //cache it.
                    videoViewCache.put(Utils.parseUserId(uid), remoteVideo);
                }
            }
        });
    }

    /**
     * Unmutes local video through muteLocalVideoStream; the result is always 0.
     */
    @Override
    public int enableVideo() {
        muteLocalVideoStream(false);

        return 0;
    }

    /**
     * Mutes local video through muteLocalVideoStream; the result is always 0.
     */
    @Override
    public int disableVideo() {
        muteLocalVideoStream(true);
        return 0;
    }

    /**
     * Posted to the UI handler: clears isLeaving so a later leaveChannel quits again, then starts
     * camera capture and the local source manager's capture.
     */
    @Override
    public int startPreview() {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                isLeaving = false;
                RongRTCCapture.getInstance().startCameraCapture();
                RongRTCLocalSourceManager.getInstance().startCapture();
            }
        });

        return 0;
    }

    @Override
    public int stopPreview() {
        return 0;
    }

    /**
     * Only channelName is used. The join is asynchronous: the method returns 0 and clears
     * isLeaving at once, while the result reaches the listener later.
     */
    @Override
    public int joinChannel(String key, final String channelName, String optionalInfo, String mediaId) {
        RongRTCEngine.getInstance().joinRoom(channelName, new JoinRoomUICallBack() {
            @Override
            protected void onUiSuccess(RongRTCRoom room) {
                rtcRoom = room;
                // Registering once the room is known lets onConnectionStats feed loss figures for
                // this room to the listener.
                registerStatusReport();
                // callUserType 2 skips camera start, local view binding and publishing; remote
                // users are still handled below.
                if (callUserType != 2) {
                    RongRTCCapture.getInstance().startCameraCapture();
                    RongRTCLocalUser localUser = room.getLocalUser();
                    //Bind local view,Default bind video Stream
                    if (surfaceView != null) {
                        List<RongRTCAVOutputStream> streams = localUser.getLocalAVStreams();
                        // Every local video stream gets the same view, unlike the remote binding,
                        // which stops at the first matching stream.
                        for (RongRTCAVOutputStream stream : streams) {
                            if (stream.getMediaType() == MediaType.VIDEO) {
                                stream.setRongRTCVideoView((RongRTCVideoView) surfaceView);
                            }
                        }

                    }
                    // Publishing failure is only logged here, whereas joinRoomAndPublishResource
                    // reports ERROR_ENGINE.
                    localUser.publishDefaultAVStream(new RongRTCResultUICallBack() {
                        @Override
                        public void onUiSuccess() {
                            RLog.d(TAG, "publishDefaultAVStream  onUiSuccess");
                        }

                        @Override
                        public void onUiFailed(RTCErrorCode errorCode) {
                            RLog.d(TAG, "publishDefaultAVStream  onUiFailed errorCode ：" + errorCode);
                        }
                    });
                }
                // Users already in the room at join time: bind cached views, report streams,
                // subscribe, then announce each user.
                Map<String, RongRTCRemoteUser> remoteUsers = room.getRemoteUsers();
                for (Map.Entry<String, RongRTCRemoteUser> entry : remoteUsers.entrySet()) {
                    final RongRTCRemoteUser remoteUser = entry.getValue();
                    List<RongRTCAVInputStream> streams = remoteUser.getRemoteAVStreams();
                    for (RongRTCAVInputStream stream : streams) {
                        // The local variable shadows the field. Cached views are keyed by user id,
                        // so the first video stream of that user takes the view and the entry is
                        // removed, leaving later streams of the same user unbound.
                        SurfaceView surfaceView = videoViewCache.get(stream.getUserId());
                        if (surfaceView != null) {
                            if (stream.getMediaType() == MediaType.VIDEO) {
                                stream.setRongRTCVideoView((RongRTCVideoView) surfaceView);
                                videoViewCache.remove(stream.getUserId());
                            }
                        }
                        // Streams whose tag is exactly RongCloudRTC are not reported; every other
                        // tag goes to onRemoteUserPublishStream.
                        if (!TextUtils.equals("RongCloudRTC", stream.getTag())) {
                            if (listener != null) {
                                listener.onRemoteUserPublishStream(stream.getUserId(), stream.getMediaId(), stream.getTag());
                            }
                        }
                    }
                    // A user with at least one stream gets simulcast "1" on each stream, type 1
                    // and a subscribe to all its streams; a user with none gets type 2 and no
                    // subscribe.
                    if (remoteUser.getRemoteAVStreams() != null && remoteUser.getRemoteAVStreams().size()>0) {
                        for (int i = 0; i < remoteUser.getRemoteAVStreams().size(); i++) {
                            remoteUser.getRemoteAVStreams().get(i).setSimulcast("1");
                        }
                        remoteUserType = 1;
                        remoteUser.subscribeAVStream(remoteUser.getRemoteAVStreams(), new RongRTCResultUICallBack() {
                            @Override
                            public void onUiSuccess() {
                                RLog.d(TAG, "joinRoom Subscribe onUiSuccess!");
                                // After subscribing, streams in the DISABLED state are reported as
                                // muted through modifyResource.
                                modifyResource(remoteUser,remoteUser.getRemoteAVStreams());
                            }

                            @Override
                            public void onUiFailed(RTCErrorCode errorCode) {
                                RLog.d(TAG, "joinRoom Subscribe onUiFailed errorCode ：" + errorCode);

                            }
                        });
                    }else {
                        remoteUserType = 2;
                    }
                    // Both type arguments carry the remoteUserType just computed for this user.
                    listener.onUserJoined(entry.getValue().getUserId(), remoteUserType, remoteUserType);
                }

                // Sent after all present remote users have been announced, with null and 0 as its
                // last two arguments.
                if (listener != null) {
                    listener.onJoinChannelSuccess(channelName, null, 0);
                }
            }

            @Override
            protected void onUiFailed(RTCErrorCode errorCode) {
                if (listener != null) {
                    // Join failure reports ERROR_JOIN_ROOM.
                    listener.onError(ERROR_JOIN_ROOM);
                }
            }
        });
        // Cleared synchronously, before the join result arrives, so a leaveChannel issued
        // afterwards is not skipped.
        isLeaving = false;
        return 0;
    }

    /**
     * Does nothing until a join has stored rtcRoom.
     */
    private void registerStatusReport() {
        if (rtcRoom != null) {
            rtcRoom.registerStatusReportListener(this);
        }
    }

    /**
     * Clears cached remote views and stops status reports at once, then posts the quit to the UI
     * handler. reason is passed to onLeaveChannel on both success and failure of the quit.
     */
    @Override
    public int leaveChannel(int reason) {
        if (videoViewCache != null) {
            videoViewCache.clear();
        }

        if (rtcRoom != null) {
            rtcRoom.unregisterStatusReportListener(this);
        }

        final int val = reason;
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // isLeaving makes repeated calls quit only once until startPreview or a join
                // clears the flag; it is set as soon as quitRoom is issued, not when it completes.
                if (!isLeaving) {
                    String roomId = "";
                    if (CenterManager.getInstance().getRongRTCRoom() != null)
                        roomId = CenterManager.getInstance().getRongRTCRoom().getRoomId();
                    // Release camera capturer.
                    RongRTCCapture.getInstance().release();
                    RongRTCEngine.getInstance().quitRoom(roomId, new RongRTCResultUICallBack() {
                        @Override
                        public void onUiSuccess() {
                            FinLog.i("RongCallManager", "quitRoom onUiSuccess.");
                            if (listener != null) {
                                listener.onLeaveChannel(val);
                            }
                        }

                        @Override
                        public void onUiFailed(RTCErrorCode errorCode) {
                            FinLog.e("RongCallManager", "quitRoom onUiFailed : " + errorCode.getValue());
                            if (listener != null) {
                                listener.onLeaveChannel(val);
                            }
                        }
                    });
                    isLeaving = true;
                }
            }
        });
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    public int startEchoTest() {
        return 0;
    }

    @Override
    public int stopEchoTest() {
        return 0;
    }

    /**
     * Mutes the capture's microphone rather than a published stream; returns 0.
     */
    @Override
    public int muteLocalAudioStream(boolean muted) {
        RongRTCCapture.getInstance().muteMicrophone(muted);
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    @Override
    public int muteRemoteAudioStream(String mediaId, boolean muted) {
        return 0;

    }

    /**
     * Routing is handled by the capture; returns 0.
     */
    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        RongRTCCapture.getInstance().setEnableSpeakerphone(enabled);
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return false;
    }

    @Override
    public int setSpeakerphoneVolume(int volume) {
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    /**
     * Recording is handled by CenterManager with the given path; this method returns 0 whatever
     * happens there.
     */
    @Override
    public int startAudioRecording(String filePath) {
        CenterManager.getInstance().startAudioRecording(filePath);
        return 0;
    }

    @Override
    public String getCallId() {
        return null;
    }

    @Override
    public int rate(String callId, int rating, String description) {
        return 0;
    }

    @Override
    public int complain(String callId, String description) {
        return 0;
    }

    @Override
    public void monitorHeadsetEvent(boolean monitor) {
    }


    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {
    }

    @Override
    public void monitorConnectionEvent(boolean monitor) {
    }

    private void setBeautyEnable(boolean enable) {

    }

    /**
     * Only stored; setCallConfig reads it during create, where any profile other than
     * VD_480x640_15f is turned into a resolution and a frame rate.
     */
    @Override
    public int setVideoProfile(String profile) {
        videoProfile = profile;
        return 0;
    }

    /**
     * Stored for setCallConfig during create; 0 for either leaves that limit unset on the builder,
     * e.g. (0, 900) sets only the max rate.
     */
    @Override
    public int setVideoBitRate(int min, int max) {
        minRate = min;
        maxRate = max;
        return 0;
    }

    @Override
    public int setLocalRenderMode(int mode) {
        return 0;
    }

    @Override
    public int setRemoteRenderMode(String mediaId, int mode) {
        return 0;
    }

    @Override
    public void switchView(String mediaId1, String mediaId2) {

    }

    @Override
    public int switchCamera() {
        RongRTCCapture.getInstance().switchCamera();
        return 0;
    }

    @Override
    public int requestNormalUser() {
        return 0;
    }

    @Override
    public int requestWhiteBoard() {
        return 0;
    }


    /**
     * enableVideo and disableVideo route here; setAudioOnly calls the same capture method
     * directly.
     */
    @Override
    public int muteLocalVideoStream(boolean muted) {
        RongRTCCapture.getInstance().muteLocalVideo(muted);
        return 0;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    @Override
    public int muteRemoteVideoStream(String mediaId, boolean muted) {
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        return 0;
    }


    /**
     * Unboxes beauty, so a null argument throws NullPointerException; the flag is only stored.
     */
    @Override
    public int setEnableBeauty(Boolean beauty) {
        enableBeauty = beauty;
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public int startServerRecording(String key) {
        return 0;
    }

    @Override
    public int stopServerRecording(String key) {
        return 0;
    }

    @Override
    public int getServerRecordingStatus() {
        return 0;
    }

    /**
     * Read when a join succeeds, so it must be set before the join result arrives; 2 skips local
     * capture and publishing.
     */
    @Override
    public void setUserType(int type) {
        callUserType = type;
    }

    @Override
    public void answerDegradeNormalUserToObserver(String hostId) {

    }

    @Override
    public int answerUpgradeObserverToNormalUser(String userID, boolean isAccept) {
        return 0;
    }

    @Override
    public int answerHostControlUserDevice(String userID, int dType, boolean isOpen, boolean isAccept) {
        return 0;
    }

    /**
     * Null removes the frame hook, passing true for the texture flag. Otherwise isTexture is
     * passed with a hook that copies each SDK frame into mVideoFrame, lets the external listener
     * process it, copies its result back onto the same SDK frame and returns that frame.
     */
    @Override
    public void setVideoFrameListener(final ICallEngineVideoFrameListener iVideoFrameListener) {
        if (iVideoFrameListener == null) {
            RongRTCCapture.getInstance().setLocalVideoFrameListener(true, null);
        } else {
            FinLog.d(TAG,"setVideoFrameListener isTexture : " + isTexture);
            RongRTCCapture.getInstance().setLocalVideoFrameListener(isTexture, new ILocalVideoFrameListener() {
                @Override
                public RTCVideoFrame processVideoFrame(RTCVideoFrame rtcVideoFrame) {
                    if (mVideoFrame == null) {
                        mVideoFrame = new CallVideoFrame();
                    }

                    // Texture frames carry only the texture id and byte frames only the data, so
                    // the other field of the reused mVideoFrame keeps its value from an earlier
                    // frame.
                    if (rtcVideoFrame.getCaptureType() == RTCVideoFrame.CaptureType.TEXTURE) {
                        mVideoFrame.setOesTextureId(rtcVideoFrame.getTextureId());
                    } else {
                        mVideoFrame.setData(rtcVideoFrame.getData());
                    }

                    mVideoFrame.setTimestamp(rtcVideoFrame.getTimestamp());
                    mVideoFrame.setRotation(rtcVideoFrame.getRotation());
                    mVideoFrame.setHeight(rtcVideoFrame.getHeight());
                    mVideoFrame.setWidth(rtcVideoFrame.getWidth());

                    tmpCallVideoFrame = iVideoFrameListener.processVideoFrame(mVideoFrame);
                    // If the listener returns null the SDK frame goes on unchanged;
                    // getCurrentCaptureDataType true copies back only the texture id, false only
                    // the data.
                    if (tmpCallVideoFrame != null) {
                        if (tmpCallVideoFrame.getCurrentCaptureDataType()) {
                            rtcVideoFrame.setTextureId(tmpCallVideoFrame.getOesTextureId());
                        } else {
                            rtcVideoFrame.setData(tmpCallVideoFrame.getData());
                        }

                        rtcVideoFrame.setTimestamp(tmpCallVideoFrame.getTimestamp());
                        rtcVideoFrame.setRotation(tmpCallVideoFrame.getRotation());
                        rtcVideoFrame.setHeight(tmpCallVideoFrame.getHeight());
                        rtcVideoFrame.setWidth(tmpCallVideoFrame.getWidth());
                    }

                    return rtcVideoFrame;
                }
            });
        }
    }

    /**
     * true mutes local video and false unmutes it; audio capture is left as it is.
     */
    @Override
    public void setAudioOnly(boolean audioOnly) {
        RongRTCCapture.getInstance().muteLocalVideo(audioOnly);
    }

    /**
     * Status report callback forwarded straight to the listener.
     */
    @Override
    public void onAudioReceivedLevel(HashMap<String, String> map) {
        listener.onAudioLevelReceive(map);
    }

    @Override
    public void onAudioInputLevel(String audioLevel) {
        listener.onAudioLevelSend(audioLevel);
    }

    /**
     * Last computed send loss. Being a field, it is sent again unchanged when a report has no
     * normal video send entry.
     */
    int lossRate = 0;

    /**
     * Each report produces one onNetworkSendLost and one onNetworkReceiveLost per received video
     * entry; rates are cast to int, which truncates, so 12.7 becomes 12.
     */
    @Override
    public void onConnectionStats(StatusReport statusReport) {
        if (statusReport != null && listener != null) {
            // If several keys contain the normal stream tag, the last one iterated sets lossRate.
            for (Map.Entry<String, StatusBean> statusVideoSend : statusReport.statusVideoSends.entrySet()) {
                //Monitor normal streams.Exclude tinystream
                if (statusVideoSend.getKey().contains(NORMAL_VIDEO_STREAM)) {
                    StatusBean statusBean = statusVideoSend.getValue();
                    lossRate = (int) statusBean.packetLostRate;
                }
            }

            //A video loss of 100 is replaced by the loss of the audio send stats.
            if (lossRate == 100) {
                // With several audio send entries the last one iterated wins, e.g. video 100 and
                // audio 5 reports 5.
                for (StatusBean statusBean : statusReport.statusAudioSends.values()) {
                    lossRate = (int) statusBean.packetLostRate;
                }
            }

            // rtt is passed through from the report as it is.
            listener.onNetworkSendLost(lossRate, statusReport.rtt);

            for (Map.Entry<String, StatusBean> statusVideoRcv : statusReport.statusVideoRcvs.entrySet()) {
                int loss = (int) statusVideoRcv.getValue().packetLostRate;

                //A video loss of 100 is replaced by the loss of the same user's audio receive stats.
                if (loss == 100) {
                    StatusBean statusBean = null;

                    // The first audio receive entry with the same uid supplies the loss; with no
                    // match the 100 is kept.
                    for (Map.Entry<String, StatusBean> statusAudioRcv : statusReport.statusAudioRcvs.entrySet()) {
                        if (TextUtils.equals(statusAudioRcv.getValue().uid, statusVideoRcv.getValue().uid)) {
                            statusBean = statusAudioRcv.getValue();
                            break;
                        }
                    }

                    if (statusBean != null) {
                        loss = (int) statusBean.packetLostRate;
                    }
                }

                // Keyed by the uid of the video entry, so a user with several received video
                // streams is reported once per stream.
                listener.onNetworkReceiveLost(statusVideoRcv.getValue().uid, loss);
            }
        }
    }

    /**
     * mediaType 2 binds the stored view to each local video stream and sets it NORMAL, but only
     * when a view is set; 1 sets local video streams DISABLED; other values change no stream. The
     * default stream is then published. With no room or local user nothing happens and the
     * listener is never called.
     */
    @Override
    public void publishMediaResource(int mediaType, final IMediaResourceListener iMediaResourceListener) {
        RLog.i(TAG, "publishMediaResource mediaType :" + mediaType);
        RongRTCRoom room = CenterManager.getInstance().getRongRTCRoom();
        if (room != null && room.getLocalUser() != null) {
            RongRTCLocalUser localUser = room.getLocalUser();
            if (mediaType == 2) {
                //Bind local view,Default bind video Stream
                if (surfaceView != null) {
                    List<RongRTCAVOutputStream> streams = localUser.getLocalAVStreams();
                    for (RongRTCAVOutputStream stream : streams) {
                        if (stream.getMediaType() == MediaType.VIDEO) {
                            stream.setRongRTCVideoView((RongRTCVideoView) surfaceView);
                            stream.setResourceState(ResourceState.NORMAL);
                        }
                    }
                }
            } else if (mediaType == 1) {
                List<RongRTCAVOutputStream> streams = localUser.getLocalAVStreams();
                for (RongRTCAVOutputStream stream : streams) {
                    if (stream.getMediaType() == MediaType.VIDEO) {
                        stream.setResourceState(ResourceState.DISABLED);
                    }
                }
            }
            localUser.publishDefaultAVStream(new RongRTCResultUICallBack() {
                @Override
                public void onUiSuccess() {
                    RLog.d(TAG, "requestNormalUser publishDefaultAVStream  onUiSuccess");
                    if (iMediaResourceListener != null) {
                        iMediaResourceListener.onUiSuccess();
                    }
                }

                @Override
                public void onUiFailed(RTCErrorCode errorCode) {
                    RLog.d(TAG, "requestNormalUser publishDefaultAVStream  onUiFailed errorCode ：" + errorCode);
                    if (iMediaResourceListener != null) {
                        // Failures pass errorCode.getReason() rather than the code itself.
                        iMediaResourceListener.onUiFailed(errorCode.getReason());
                    }
                }
            });
        }
    }

    /**
     * Unpublishes the default local stream; with no room or local user the listener gets no
     * callback.
     */
    @Override
    public void unPublishMediaResource(final IMediaResourceListener iMediaResourceListener) {
        if (CenterManager.getInstance().getRongRTCRoom() != null && CenterManager.getInstance().getRongRTCRoom().getLocalUser() != null) {
            RongRTCRoom room = CenterManager.getInstance().getRongRTCRoom();
            RongRTCLocalUser localUser = room.getLocalUser();
            localUser.unpublishDefaultAVStream(new RongRTCResultUICallBack() {
                @Override
                public void onUiSuccess() {
                    if (iMediaResourceListener != null) {
                        iMediaResourceListener.onUiSuccess();
                    }
                }

                @Override
                public void onUiFailed(RTCErrorCode errorCode) {
                    if (iMediaResourceListener != null) {
                        iMediaResourceListener.onUiFailed(errorCode.getReason());
                    }
                }
            });
        }
    }

    /**
     * Starts only the local source manager's capture, not the camera; startPreview does both.
     */
    @Override
    public void startCapture() {
        RongRTCLocalSourceManager.getInstance().startCapture();
    }

    /**Reports disabled streams of a subscribed remote user as muted video or audio.*/
    private void modifyResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> publishResource) {
        // A user without id is only logged. onUserMuteVideo gets false and onUserMuteAudio gets
        // true as second argument; streams missing a type or state, or not DISABLED, report
        // nothing.
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            for (RongRTCAVInputStream stream : publishResource) {
                if (stream != null && stream.getResourceState() != null && stream.getMediaType() != null) {
                    if (listener != null) {
                        if (stream.getMediaType() == MediaType.VIDEO && stream.getResourceState() == ResourceState.DISABLED) {
                            RLog.i(TAG, "joinRoom Replacement message.onUserMuteVideo .. userid :" + user.getUserId());
                            listener.onUserMuteVideo(user.getUserId(), false);
                        } else if (stream.getMediaType() == MediaType.AUDIO && stream.getResourceState() == ResourceState.DISABLED) {
                            RLog.i(TAG, "joinRoom Replacement message.onUserMuteAudio .. userid :" + user.getUserId());
                            listener.onUserMuteAudio(user.getUserId(), true);
                        }
                    }
                }
            }
        } else {
            RLog.e(TAG, "joinRoom. Replacement message. error .");
        }
    }

    /**
     * 切换摄像头，并做预览镜像处理
     * @param cameraId 摄像头 ID
     * @param mirror   是否镜像
     * @param callBack 回调
     */
    @Override
    public void switchCamera(int cameraId, boolean mirror, final CameraSwitchCallBack callBack) {
        // Both outcomes go to callBack when it is not null; with a null callBack the switch is
        // still requested.
        RongRTCCapture.getInstance().switchCamera(cameraId, mirror, new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                if (callBack != null) {
                    callBack.onCameraSwitchDone(isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (callBack != null) {
                    callBack.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    /**
     * 选择前后摄像头 ，开启摄像头预览 且 设置其前后摄像头镜像处理
     * @param cameraId 摄像头 ID
     *
     * @param mirror 画面是否镜像
     *
     * @param callback 回调
     */
    @Override
    public void startPreview(final int cameraId, final boolean mirror, final StartCameraCallback callback) {
        // Like startPreview(), clears isLeaving on the UI handler; the local source manager's
        // capture starts right after the camera request, without waiting for onDone.
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                isLeaving = false;
                RongRTCCapture.getInstance().startCameraCapture(cameraId, mirror, new RongRTCStartCameraCallback() {
                    @Override
                    public void onDone(boolean isFront) {
                        if (callback != null) {
                            callback.onDone(isFront);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                });

                RongRTCLocalSourceManager.getInstance().startCapture();
            }
        });
    }

    /** 设置采集音频数据回调接口 */
    @Override
    public void setLocalAudioPCMBufferListener(ILocalAudioPCMBufferListener iLocalAudioPCMBufferListener) {
        RongRTCCapture.getInstance().setLocalAudioPCMBufferListener(iLocalAudioPCMBufferListener);
    }

    /**
     * 发布视频流
     * @param tag 视频流的标识
     * @param callBack 回调
     */
    @Override
    public void publishCustomVideoStream(String tag, final publishCallBack callBack) {
        // The context from create is needed to build the view on success; without it callBack gets
        // UnknownError and nothing is published.
        if (context == null) {
            FinLog.e(TAG, "publishCustomVideoStream error.Context=null.");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.UnknownError);
            }
            return;
        }
        // A new output stream is made on each call with the given tag; this object keeps no
        // reference, so the caller must hold the stream from onSuccess to unpublish it later.
        final RongRTCAVOutputStream outputStream = new RongRTCAVOutputStream(MediaType.VIDEO, tag);

        RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
        if (localUser != null) {
            localUser.publishAVStream(outputStream, new RongRTCResultUICallBack() {

                @Override
                public void onUiSuccess() {
                    // The view is created and attached on the UI handler only when callBack is not
                    // null; with a null callBack the stream is published without a view.
                    CenterManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                RongRTCVideoView videoView = RongRTCEngine.getInstance().createVideoView(BlinkEngine.this.context);
                                outputStream.setRongRTCVideoView(videoView);
                                FinLog.i(TAG, "PublishCustomVideoStream onUiSuccess.  outputStream : " + outputStream + " , videoView : " + videoView);

                                callBack.onSuccess(outputStream, videoView);
                            }
                        }
                    });
                }

                @Override
                public void onUiFailed(RTCErrorCode errorCode) {
                    FinLog.i(TAG, "PublishCustomVideoStream RTCErrorCode :" + errorCode.getReason());
                    if (callBack != null) {
                        callBack.onFailed(errorCode);
                    }
                }
            });
        } else {
            FinLog.e(TAG, "init publishCustomVideoStream. localUser =null.");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.UnknownError);
            }
        }
    }

    /**
     * 取消发布视频流
     * @param rongRTCAVOutputStream 视频流
     * @param rongRTCResultUICallBack 回调
     */
    @Override
    public void unpublishCustomVideoStream(RongRTCAVOutputStream rongRTCAVOutputStream, RongRTCResultUICallBack rongRTCResultUICallBack) {
        // A null stream is only logged, and with no local user the call is dropped; in both cases
        // rongRTCResultUICallBack is never called.
        if (rongRTCAVOutputStream == null) {
            FinLog.e(TAG, "unpublishCustomVideoStream outputStream =null;");
            return;
        }
        RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
        if (localUser != null) {
            localUser.unpublishAVStream(rongRTCAVOutputStream, rongRTCResultUICallBack);
        }
    }

    /* Sets the orientations applied by setCallConfig.
     * @param orientation camera display orientation.
     * @param type frame orientation.
     */
    @Override
    public void setCameraOrientation(int orientation, int type) {
        // Read only by setCallConfig, which runs in create, so this must come first to matter.
        cameraDisplayOrientation = orientation;
        frameOrientation = type;
    }

    /*Sets the builder used by setCallConfig*/
    @Override
    public void setRTCConfig(RongRTCConfig.Builder builder) {
        // A builder set here before create receives the call settings instead of a fresh one.
        mBuilder = builder;
    }

    /*Applies the call settings to the RTC config builder*/
    private void setCallConfig() {
        // An exception at any step is printed and the settings after it are not written.
        try {
            RongRTCConfig.Builder builder = null;
            if (mBuilder != null) {
                builder = mBuilder;
            } else {
                builder = new RongRTCConfig.Builder();
            }

            // The default profile is left to the builder; any other name is looked up into a
            // resolution and a frame rate.
            if (!videoProfile.equals(VD_480x640_15f)) {
                /**设置分辨率*/
                RongRTCConfig.RongRTCVideoResolution resolution = RongRTCConfig.RongRTCVideoResolution.getVideoResolution(videoProfile);
                /**设置帧率*/
                RongRTCConfig.RongRTCVideoFps frame = RongRTCConfig.RongRTCVideoFps.getVideoFps(videoProfile);
                FinLog.i(TAG, "setVideoParamter profile :" + videoProfile + " , resolution :" + resolution.name() + " frame : " + frame.name() + " , minRate :" + minRate + " , maxRate :" + maxRate);
                builder.setVideoResolution(resolution);
                builder.setVideoFps(frame);
            }
            // Each setting is written only when it differs from its default here: nonzero rates,
            // frameOrientation not -1, display orientation not 0, a disabled hardware or texture
            // flag, or an audio source other than VOICE_COMMUNICATION.
            if (minRate != 0)
                builder.setMinRate(minRate);
            if(maxRate != 0)
                builder.setMaxRate(maxRate);
            if (frameOrientation != -1)
                builder.setFrameOrientation(frameOrientation);
            if (cameraDisplayOrientation != 0)
                builder.setCameraDisplayOrientation(cameraDisplayOrientation);
            if(!hwEncode)
                builder.enableHardWareEncode(hwEncode);
            if(!hwDecode)
                builder.enableHardWareDecode(hwDecode);
            if(!highProfile)
                builder.enableHardWareEncodeHighProfile(highProfile);
            if(!isTexture)
                builder.enableVideoTexture(isTexture);
            if(mAudioSource != AudioSource.VOICE_COMMUNICATION)
                builder.setAudioSource(mAudioSource);

            // Tiny stream and auto reconnect are turned off on every builder, supplied or fresh,
            // unless an earlier step threw.
            builder.enableTinyStream(false);

            builder.enableAutoReconnect(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike joinChannel, handles no remote users. After joining it binds the local view, sets
     * local video NORMAL and publishes the default stream, calling sendinInvite once publishing
     * succeeds, or at once when callUserType is 2; publish failure reports ERROR_ENGINE and join
     * failure ERROR_JOIN_ROOM.
     */
    @Override
    public void joinRoomAndPublishResource(String channelName) {
        RongRTCEngine.getInstance().joinRoom(channelName, new JoinRoomUICallBack() {
            @Override
            protected void onUiSuccess(RongRTCRoom room) {
                rtcRoom = room;
                registerStatusReport();
                FinLog.d(TAG, "joinRoomAndPublishResource-onUiSuccess(). callUserType : " + callUserType);
                if (callUserType != 2) {
                    RongRTCCapture.getInstance().startCameraCapture();
                    RongRTCLocalUser localUser = room.getLocalUser();
                    //Bind local view,Default bind video Stream
                    if (surfaceView != null) {
                        List<RongRTCAVOutputStream> streams = localUser.getLocalAVStreams();
                        for (RongRTCAVOutputStream stream : streams) {
                            if (stream.getMediaType() == MediaType.VIDEO) {
                                stream.setRongRTCVideoView((RongRTCVideoView) surfaceView);
                                stream.setResourceState(ResourceState.NORMAL);
                            }
                        }
                    }

                    localUser.publishDefaultAVStream(new RongRTCResultUICallBack() {
                        @Override
                        public void onUiSuccess() {
                            FinLog.d(TAG, "publishDefaultAVStream  onUiSuccess");
                            if (listener != null)
                                listener.sendinInvite();
                        }

                        @Override
                        public void onUiFailed(RTCErrorCode errorCode) {
                            FinLog.e(TAG, "publishDefaultAVStream  onUiFailed errorCode ：" + errorCode);
                            if (listener != null) {
                                listener.onError(ERROR_ENGINE);
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.sendinInvite();
                    }
                }
            }

            @Override
            protected void onUiFailed(RTCErrorCode errorCode) {

                FinLog.e(TAG, "joinRoom  onUiFailed errorCode ：" + errorCode);
                if (listener != null) {
                    listener.onError(ERROR_JOIN_ROOM);
                }
            }
        });
        // Cleared at once, as in joinChannel, before the join result arrives.
        isLeaving = false;
    }

}
