/*
 * Central singleton that connects the IM connection to real-time audio and video rooms. init wires
 * up capture, media signalling and configuration helpers. joinRoom validates its input, prepares
 * the local user and the pub/sub client, then sends a join message through the IM signal wrapper.
 * Incoming room messages and IM membership snapshots are posted to a main-looper handler and
 * applied to the room's remote users and their streams, which raises events on one registered
 * listener; messages that arrive before the room exists are queued and replayed after the join
 * succeeds. Teardown always goes through releaseAll on that same handler, which resets the room,
 * local user, capture, pub/sub client and shared flags.
 */
package cn.rongcloud.rtc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.RongRTCConfig.RongRTCVideoFps;
import cn.rongcloud.rtc.RongRTCConfig.RongRTCVideoProfile;
import cn.rongcloud.rtc.RongRTCConfig.RongRTCVideoResolution;
import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.JoinRoomCallBack;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.config.RongServerConfig;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.MediaCodecProperties;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.voiceengine.RongRtcAudioRecord;
import cn.rongcloud.rtc.custom.OnSendListener;
import cn.rongcloud.rtc.custom.RongRTCMediaFileSender;
import cn.rongcloud.rtc.engine.connection.RongRTCAudioSender;
import cn.rongcloud.rtc.engine.report.StatusReportParser;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.events.RongRTCEglEventListener;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.media.QuitCallback;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.media.sdp.MediaServerRTCManager;
import cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver;
import cn.rongcloud.rtc.proxy.RongIMSignalWrapper;
import cn.rongcloud.rtc.proxy.message.KickMessage;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.RoomUserStateMessage;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.sniffer.SnifferManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.stream.remote.RongRTCLiveAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.UUID22;

import io.rong.common.RLog;
import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.ModuleManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CenterManager {


    public static final String PROFILE = "h264Profile";
    public static final String RONG_TAG = "RongCloudRTC";
    private static final int MAX_ROOM_ID_LENGTH = 64;
    private static final String ROOM_ID_REGEX = "^[A-Za-z0-9+=\\-_]+$";
    private static String TAG = CenterManager.class.getSimpleName();
    /**
     * Thread-safe map that is cleared at the start of every releaseAll run.
     */
    public ConcurrentHashMap<String, String> version2UserIDs = new ConcurrentHashMap<>();
    /**
     * Holds copies written by changeOldLocalAvStreams. getOldLocalAvStreams returns this same list
     * object, so callers holding it see later snapshots.
     */
    List<RongRTCAVOutputStream> oldLocalAvStreams = new ArrayList<>();
    /**
     * Kept so that registerNetWorkReceiver can unregister the previous receiver before it
     * registers a new one.
     */
    private NetworkConnectChangedReceiver networkConnectChangedReceiver;
    private String appKey;
    private String token;
    private String userId;
    private RongRTCRoom rongRTCRoom;
    private RongCenterConfig mCenterConfig;
    /**
     * Last status passed to onIMConnectChanged. joinRoom proceeds only when it equals CONNECTED,
     * so joins are refused until the first status report arrives.
     */
    private RongIMClient.ConnectionStatusListener.ConnectionStatus IMStatus;
    private RongRTCEglEventListener mEglListener;
    private Context context;
    /**
     * Pending join that onSnifferCompleted runs at most once and then clears.
     */
    private DelayJoinRunnable mDelayJoinRunnable;
    private RongRTCEventsListener mEventsListener;
    private RongRTCLocalUser localUser;
    private RongRTCRoomConfig mRoomConfig;
    /**
     * Non-null while a live subscription is active. subscribeLiveAVStream rejects a second call
     * while it is set, and track callbacks deliver to it when no room exists.
     * unsubscribeLiveAVStream clears it.
     */
    private JoinLiveUICallBack joinLiveUICallBack;
    /**
     * Written only by a runnable that setInRoom posts to the main handler, so a read made right
     * after setInRoom may still return the old value.
     */
    private boolean isInRoom;
    /**
     * Installed after a successful join and removed in releaseAll. Only onJoined does any work.
     */
    private IMLibRTCClient.RTCRoomActionListener roomActionListener = new IMLibRTCClient.RTCRoomActionListener() {
        @Override
        public void onJoining(String roomId) {
        }

        @Override
        public void onJoined(String roomId, final List<RTCUser> list) {
            // The member list is handed to diffUsers on the main handler so that it runs in order
            // with message handling and releaseAll.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    diffUsers(roomId, list);
                }
            });
        }

        @Override
        public void onExited(String roomId) {

        }

        @Override
        public void onError(String roomId, RongIMClient.ErrorCode err) {

        }
    };
    /**
     * Set by joinRoom before the join reply arrives and cleared by releaseAll. Used as the room id
     * in reports.
     */
    private String roomId;
    /**
     * Bound to the main looper. Event callbacks, message handling, setInRoom and releaseAll all
     * run through it, so these steps run one after another rather than concurrently.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private RongIMSignalWrapper IMSignalWrapper = new RongIMSignalWrapper();
    private RongRTCAudioSender rongRTCAudioSender;
    private RongRTCMediaFileSender mMediaFileSender;
    /**
     * Queue for messages that arrived while no room existed or that targeted another room id. It
     * is cleared when a join starts and on release, and drained by handlePaddingMsg after the join
     * succeeds.
     */
    private LinkedList<Message> mPaddingMsg = new LinkedList<>();

    static {
        // Runs once, when the class is initialized. An Exception thrown while loading the native
        // library is logged and rethrown as a RuntimeException, which makes class initialization
        // fail.
        try {
            System.loadLibrary("_RongRTC_so");
            FinLog.d(TAG, "'lib_RongRTC_so.so' loaded!");
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
            throw new RuntimeException("load 'lib_RongRTC_so.so' failed!!");
        }
    }

    /**
     * Private constructor; the only instance is the one SingletonHolder creates.
     */
    private CenterManager() {
    }

    /**
     * The status goes to the media signal client first and is then cached for the connection check
     * in joinRoom.
     */
    public void onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RongMediaSignalClient.getInstance().onIMConnectChanged(status);
        IMStatus = status;
    }

    public void onReceivedMessage(final Message message) {
        // Processing is posted rather than done inline so that it happens on the main handler, in
        // order with join success handling and releaseAll.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                handleRTCMessage(message);
            }
        });
    }

    public RongIMSignalWrapper getIMSignalWrapper() {
        return IMSignalWrapper;
    }

    /**
     * Must run before any room work, because mCenterConfig and context stay null until initRTC
     * sets them, and reportLog in joinRoom reads mCenterConfig. The message router is registered
     * last, after the instance is ready to receive messages.
     */
    protected static void init(final Context application, String appKey) {
        Log.d(TAG, "init: ");
        SnifferManager.getInstance().init(application);
        SingletonHolder.sInstance.initRTC(application, appKey);
        ModuleManager.addMessageRouter(new RongRTCMessageRouter());
    }

    /**
     * The session manager is initialized before RongCenterConfig is built, because the config is
     * constructed from it. The default room config set here is replaced by each joinRoom and by
     * subscribeLiveAVStream.
     */
    private void initRTC(Context application, String key) {
        Log.d(TAG, "initRTC: ");
        context = application;
        appKey = key;
        mRoomConfig = new RongRTCRoomConfig.Builder().build();
        // Called after context is stored, because registration needs the context.
        registerNetWorkReceiver();
        RongRTCSessionManager.getInstance().init(context);
        mCenterConfig = new RongCenterConfig(context, RongRTCSessionManager.getInstance());
        RongRTCCapture.getInstance().init(application);
        MediaServerRTCManager.getInstance().init();
        RongMediaSignalClient.getInstance().init(application);
        MediaCodecProperties.init();
        ReportUtil.appOperate(ReportUtil.TAG.RTCINIT, "model|platform|rtcSDK", Build.MODEL, "Android-" + Build.VERSION.RELEASE, "3.2.2");
    }


    /**
     * Fetches server configuration only if none is present yet, then caches the token and user id.
     * joinRoom later overwrites userId with the IM wrapper's current user id.
     */
    public void onLogin(String id, String token) {
        doGetConfig();
        cacheToken(token);
        setUserId(id);
    }

    private void registerNetWorkReceiver() {
        try {
            // Unregistering the earlier receiver means repeated calls leave exactly one
            // registration in place.
            if (networkConnectChangedReceiver != null) {
                context.unregisterReceiver(networkConnectChangedReceiver);
            }
            networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // A custom action string is listened for alongside the two system actions.
            filter.addAction("action_reconnect");
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(networkConnectChangedReceiver, filter);
        } catch (Exception e) {
            // A failure is only logged, so network change broadcasts may then go unobserved.
            RLog.e(TAG, "registerNetWorkReceiver failed: " + e.getMessage());
        }
    }

    private void cacheToken(String token) {
        this.token = token;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the holder's instance. The instance is created when SingletonHolder is first
     * touched, and the JVM's class initialization makes that creation happen once.
     */
    public static CenterManager getInstance() {
        return SingletonHolder.sInstance;
    }

    public RongRTCRoom getRongRTCRoom() {
        return rongRTCRoom;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public RongRTCRoomConfig getRoomConfig() {
        return mRoomConfig;
    }

    /**
     * The listener is read when the posted runnable runs, not when this method is called. A
     * listener unregistered in between is not called.
     */
    public void onCreateEglFailed(final String userId, final String tag, final Exception e) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEglListener != null) {
                        mEglListener.onCreateEglFailed(userId, tag, e);
                    }
                }
            });
        }
    }

    public RongRTCLocalUser getLocalUser() {
        return localUser;
    }

    public RongCenterConfig getCenterConfig() {
        return mCenterConfig;
    }

    /**
     * Convenience form that joins with a freshly built default room config.
     */
    protected void joinRoom(String roomId, JoinRoomUICallBack joinRoomUICallBack) {
        joinRoom(roomId, new RongRTCRoomConfig.Builder().build(), joinRoomUICallBack);
    }

    /**
     * Checks run in a fixed order, and the first failure reports an error and returns. The order
     * is: room id format, IM connection, no existing room, current IM user id, then VoIP info.
     * Only then is local state prepared and the join message sent.
     */
    protected void joinRoom(
            final String roomId,
            RongRTCRoomConfig config,
            final JoinRoomUICallBack joinRoomUICallBack) {
        // Runs before any validation, so even a rejected join reports the config and audio state.
        // It requires init to have set mCenterConfig.
        reportLog();
        // Example: "room_1" passes; "room 1" fails on the space; a 65-character id fails the
        // length limit; a null or empty id fails first.
        if (TextUtils.isEmpty(roomId) || roomId.length() > MAX_ROOM_ID_LENGTH || !roomId.matches(ROOM_ID_REGEX)) {                                 // 校验房间号
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "RoomId Not Available");
            FinLog.v(TAG, "joinRoom RongRTCCodeParameterError ");
            return;
        }

        FinLog.v(TAG, "joinRoom IMConnectionStatus: " + IMStatus);

        // A null status, meaning none has been reported yet, also fails here.
        if (IMStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeSignalServerNotConnect);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeSignalServerNotConnect, "roomId", roomId);
            return;
        }

        // rongRTCRoom is assigned only in the join success callback, so this check sees a room
        // only after an earlier join has completed.
        if (rongRTCRoom != null) {
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeJoinRepeatedRoom);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeJoinRepeatedRoom, "roomId", roomId);
            return;
        }

        // The user id comes from the IM wrapper at join time and replaces whatever onLogin cached.
        userId = IMSignalWrapper.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeIMError);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeIMError, "roomId", roomId);
            return;
        }
        // An empty VoIP info string ends the join with a failure callback, and no error report is
        // sent for it.
        String VoIPInfo = IMLibRTCClient.getInstance().getVoIPInfo();
        if (TextUtils.isEmpty(VoIPInfo)) {
            FinLog.e(TAG, "Can't get VoIP info: please check whether is VoIP service available!!");
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeVoIPNotAvailable);
            return;
        }
        // A null config falls back to the defaults, the same config the two-argument joinRoom
        // builds.
        if (config == null) {
            config = new RongRTCRoomConfig.Builder().build();
        }

        FinLog.i(TAG, "joinRoom id: " + roomId + " RoomType: " + config.getRoomType().name() + " LiveType: " + config.getLiveType().name() + " localUserId: " + userId);
        // Room id and config are stored before the join message is sent. If the join fails,
        // releaseAll clears roomId again.
        this.roomId = roomId;
        mRoomConfig = config;

        // The local source manager is initialized per join with the current center config.
        // releaseAll releases and uninitializes it.
        RongRTCLocalSourceManager.getInstance().init(context, mCenterConfig);
        localUser = new RongRTCLocalUser(roomId, userId, null);

        // The pub/sub client is set up before the join message is sent, so it already knows the
        // user, tiny-stream support, room id and local user when the room becomes available.
        RongRTCPubSubClient.getInstance().init(userId);
        RongRTCPubSubClient.getInstance().setSupportTinyStream(mCenterConfig.isEnableTinyStream());
        RongRTCPubSubClient.getInstance().setRoomId(roomId);
        RongRTCPubSubClient.getInstance().setLocalUser(localUser);

        // Drops messages queued for an earlier session so that they cannot be replayed into this
        // room.
        mPaddingMsg.clear();
        IMSignalWrapper.sendJoinRoomMessage(roomId, config.getRoomType(), config.getLiveType(), false, new JoinRoomCallBack() {

            @Override
            public void onSuccess(RongRTCRoom rtcRoom) {
                // The room is stored before handlePaddingMsg runs. Replay compares each message
                // target with this room's id, and handleRTCMessage would otherwise queue the
                // message again.
                rongRTCRoom = rtcRoom;
                handlePaddingMsg();
                setInRoom(true);
                // Room snapshots are diffed only from this point until releaseAll removes the
                // listener.
                IMLibRTCClient.setRtcRoomActionListener(roomActionListener);
                RongRtcStatMagr.instance.setRoomId(rongRTCRoom.getRoomId());
                ReportUtil.appRes(ReportUtil.TAG.JOINROOM, roomId);
                if (joinRoomUICallBack != null) {
                    joinRoomUICallBack.onSuccess(rongRTCRoom);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errCode) {
                // The caller is told about the failure before releaseAll is posted. releaseAll
                // undoes the local user and pub/sub setup made above.
                ReportUtil.appError(ReportUtil.TAG.JOINROOM, errCode, "roomId", roomId);
                if (joinRoomUICallBack != null) {
                    joinRoomUICallBack.onFailed(errCode);
                }
                releaseAll();
            }
        });


    }

    /**
     * Reports the center config and the current audio mode and volumes. A null context skips the
     * audio part.
     */
    private void reportLog() {
        ReportUtil.libStatus(ReportUtil.TAG.RTCCONFIG, "config", mCenterConfig.formatLogString());
        if (context != null) {
            // If the audio service is unavailable, the report carries mode 0 and volumes of -1.
            int audioMode = 0 , voiceVolume = -1 , sysVolume = -1 , musicVolume = -1;
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                audioMode = manager.getMode();
                voiceVolume = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                sysVolume = manager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                musicVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            ReportUtil.libStatus(ReportUtil.TAG.AUDIOCONFIG, "audioMode|voiceVolume|sysVolume|musicVolume", audioMode, voiceVolume, sysVolume, musicVolume);
        }
    }

    /**
     * Runs the pending join at most once. The field is cleared even when nothing was pending.
     */
    public void onSnifferCompleted() {
        if (mDelayJoinRunnable != null) {
            mDelayJoinRunnable.run();
        }
        mDelayJoinRunnable = null;
    }

    /**
     * Drains the whole queue. Only messages whose target matches the joined room are handled; the
     * rest are dropped, not queued again. Example: the queue holds m1 for room "a" and m2 for room
     * "b", and the join is to "a": m1 is handled, m2 is discarded, and the queue ends empty.
     */
    private void handlePaddingMsg() {
        if (!mPaddingMsg.isEmpty()) {
            while (!mPaddingMsg.isEmpty()) {
                Message msg = mPaddingMsg.removeFirst();
                if (TextUtils.equals(msg.getTargetId(), rongRTCRoom.getRoomId())) {
                    handleRTCMessage(msg);
                }
            }
        }
    }

    /**
     * Local teardown is started first. It is posted to the main handler, so it runs independently
     * of the server leave result.
     */
    protected void quitRoom(final String roomId, final RongRTCResultUICallBack callback) {
        releaseAll();
        // An empty room id skips both server steps and reports success straight away.
        if (TextUtils.isEmpty(roomId)) {
            if (callback != null) {
                callback.onSuccess();
            }
            ReportUtil.appRes(ReportUtil.TAG.LEAVEROOM, roomId);

        } else {
            // The IM leave comes first. The media-server quit follows whatever the IM leave result
            // is.
            IMSignalWrapper.sendLeaveRoomMessage(roomId, new RongRTCResultCallBack() {
                @Override
                public void onSuccess() {
                    // On IM success, the caller's callback is passed on, so the caller learns the
                    // media quit result.
                    mediaQuit(roomId, callback);
                    FinLog.i(TAG, "im server quit rongRTCRoom success, roomId = " + roomId);
                }

                @Override
                public void onFailed(RTCErrorCode errCode) {
                    // The caller gets the IM failure once. The media quit still runs, but with a
                    // null callback, so the caller is not notified a second time.
                    if (callback != null) {
                        callback.onFailed(errCode);
                    }
                    mediaQuit(roomId, null);
                    FinLog.e(TAG, "im server quit error. errCode = " + errCode);
                }
            });
        }
    }

    /**
     * Quits the room on the media signal client. It reports the result and forwards it to the
     * callback if one is given.
     */
    private void mediaQuit(final String roomId, final RongRTCResultUICallBack callback) {
        RongMediaSignalClient.getInstance().quit(roomId, new QuitCallback() {
            @Override
            public void onSuccess() {
                FinLog.i(TAG, "media server quit rongRTCRoom success, roomId = " + roomId);
                ReportUtil.appRes(ReportUtil.TAG.LEAVEROOM, roomId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errCode) {
                FinLog.e(TAG, "media server quit rongRTCRoom error, errorCode = " + errCode);
                ReportUtil.appError(ReportUtil.TAG.LEAVEROOM, errCode, "roomId", roomId);
                if (callback != null) {
                    callback.onFailed(errCode);
                }
            }
        });
    }

    private void signalQuit(final String roomId, final RongRTCResultUICallBack callback) {
    }

    /**
     * Three outcomes: a null liveType fails with a parameter error, an already active live
     * subscription fails as a repeated join, and anything else starts the subscription.
     */
    public void subscribeLiveAVStream(final String liveUrl, RongRTCRoomConfig.LiveType liveType, JoinLiveUICallBack callBack) {
        if (liveType == null) {
            FinLog.e(TAG, "liveType can not be null!");
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveType is null!");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        } else {
            if (joinLiveUICallBack != null) {
                ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, RTCErrorCode.RongRTCCodeJoinRepeatedRoom);
                callBack.onFailed(RTCErrorCode.RongRTCCodeJoinRepeatedRoom);
            } else {
                // Initializes local sources as joinRoom does, but the pub/sub client is keyed by
                // the persistent client id rather than an IM user id.
                RongRTCLocalSourceManager.getInstance().init(context, mCenterConfig);
                RongRTCLocalSourceManager.getInstance().getMediaStream();

                RongRTCPubSubClient.getInstance().init(getClientId());
                // Replaces the room config with a LIVE room of the requested live type.
                mRoomConfig = new RongRTCRoomConfig.Builder().setRoomType(RongRTCRoomConfig.RoomType.LIVE).setLiveType(liveType).build();
                // The callback is stored before the subscription starts, so track callbacks that
                // arrive during the subscription already find it.
                joinLiveUICallBack = callBack;
                RongRTCPubSubClient.getInstance().subscribeLiveResources(liveUrl, callBack);
            }
        }
    }

    protected void unsubscribeLiveAVStream(String liveUrl, final RongRTCResultUICallBack callBack) {
        // Cleared first, so track callbacks arriving during the quit no longer go to the live
        // callback.
        joinLiveUICallBack = null;
        RongMediaSignalClient.getInstance().quitLive(liveUrl, new QuitCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "code", 0);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errCode) {
                ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, errCode);
                if (callBack != null) {
                    callBack.onFailed(errCode);
                }
            }
        });
        // Posted right after the quit request, without waiting for its result.
        releaseAll();
    }

    /**
     * The whole teardown is posted to the main handler. Calls from several paths, such as
     * quitRoom, a join failure, a kick or an exceptional quit, each queue one full run in order.
     */
    public void releaseAll() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FinLog.i(TAG, "releaseAll() start");
                RongRtcStatMagr.instance.release();
                mPaddingMsg.clear();
                // Resets the static custom rate and fps flags and unmutes the microphone, so the
                // next session starts from defaults.
                RongRTCUtils.customRate = false;
                version2UserIDs.clear();
                RongRTCUtils.customFPS = false;
                RongRtcAudioRecord.setMicrophoneMute(false);
                // Clears the PCM and video frame listeners on the capture singleton.
                RongRTCCapture.getInstance().setLocalAudioPCMBufferListener(null);
                RongRTCCapture.getInstance().setLocalVideoFrameListener(true, null);
                RongRTCCapture.getInstance().setRemoteAudioPCMBufferListener(null);
                setInRoom(false);
                MediaServerRTCManager.getInstance().clearTask();
                // The null checks and reset to null mean that a second run skips releasing the
                // local user and room again.
                if (localUser != null) {
                    localUser.release();
                    localUser = null;
                }

                if (rongRTCRoom != null) {
                    rongRTCRoom.release();
                    rongRTCRoom = null;
                }

                // Camera capture stops after the room and user are released and before the pub/sub
                // client and local sources are torn down.
                RongRTCCapture.getInstance().stopCameraCapture();

                RongRTCPubSubClient.getInstance().release();

                RongRTCLocalSourceManager.getInstance().release();
                RongRTCLocalSourceManager.getInstance().unInit();
                RongRTCVideoViewManager.getInstance().release();
                roomId = null;

                // Removing the room action listener stops further membership snapshots from
                // reaching diffUsers.
                IMLibRTCClient.setRtcRoomActionListener(null);
                // Camera id goes back to -1.
                RongRTCUtils.cameraId = -1;
                FinLog.i(TAG, "releaseAll() end");
            }
        });
    }

    /**
     * Reconciles a server member list with the room's remote users. Example: the room knows A and
     * B, and the list holds B, C and the local user. A is removed, B's streams go through
     * differStream, C is added, and the local user is skipped.
     */
    public void diffUsers(String roomId, List<RTCUser> users) {
        // Ignores snapshots when there is no room or when the snapshot is for a different room id.
        if (rongRTCRoom == null || !rongRTCRoom.getRoomId().equals(roomId))
            return;
        Map<String, RongRTCRemoteUser> remoteUsers = rongRTCRoom.getRemoteUsers();
        if (users == null && remoteUsers == null)
            return;

        ArrayList<RongRTCRemoteUser> deleteUsers = new ArrayList<>();
        // A null list with known remote users means every remote user is treated as having left.
        if (users == null && remoteUsers != null) {
            deleteUsers.addAll(remoteUsers.values());
            onUserLeft(deleteUsers);
        } else {
            //找出所有被移除的
            if (remoteUsers != null) {
                // A remote user goes into deleteUsers when no entry in the new list has a matching
                // id. In that case the flag stays true.
                for (RongRTCRemoteUser remoteUser : remoteUsers.values()) {
                    boolean found = true;
                    for (RTCUser rtcUser : users) {
                        if (rtcUser.getUid().equals(remoteUser.getUserId())) {
                            found = false;
                            break;
                        }
                    }
                    if (found) {
                        deleteUsers.add(remoteUser);
                    }
                }
            }

            ArrayList<RongRTCRemoteUser> addUsers = new ArrayList<>();
            // Each server user is parsed from its "uris" data entry. Missing data gives null uris.
            for (RTCUser rtcUser : users) {
                String remoteUris = null;
                if (rtcUser.getData() != null) {
                    remoteUris = (String) rtcUser.getData().get("uris");
                }
                RongRTCRemoteUser remoteUser = RongRTCRemoteUser.parseRemoteUsers(rtcUser.getUid(), remoteUris);
                // Known users have their streams compared. Unknown users are added unless the id
                // is the local user's own.
                if (remoteUsers != null && remoteUsers.containsKey(remoteUser.getUserId())) {
                    RongRTCRemoteUser oldUser = remoteUsers.get(remoteUser.getUserId());
                    List<RongRTCAVInputStream> newStreams = remoteUser.getRemoteAVStreams();
                    List<RongRTCAVInputStream> oldStreams = oldUser.getRemoteAVStreams();
                    differStream(oldUser, newStreams, oldStreams);
                } else {
                    if (!remoteUser.getUserId().equals(getUserId())) {
                        addUsers.add(remoteUser);
                    }
                }
            }

            // Departures are applied before additions.
            onUserLeft(deleteUsers);

            onAddNewUser(addUsers);
        }
    }


    /**
     * Adds each user to the room, reports their resources, and tells the listener they published
     * their current streams.
     */
    private void onAddNewUser(ArrayList<RongRTCRemoteUser> newUsers) {
        if (rongRTCRoom != null && !isNullOrEmpty(newUsers)) {
            for (RongRTCRemoteUser remoteUser : newUsers) {
                rongRTCRoom.addRemoteUser(remoteUser);
                ReportUtil.reportRemoteUserResource(true, roomId, remoteUser.getUserId(), remoteUser.getRemoteAVStreams());
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserPublishResource(remoteUser, remoteUser.getRemoteAVStreams());
                }
            }
        }
    }

    /**
     * For each user: remove from the room, report, notify the listener, then release. The listener
     * therefore sees the user before release, and the pub/sub client is told once per user.
     */
    private void onUserLeft(List<RongRTCRemoteUser> deleteUsers) {
        if (rongRTCRoom != null && !isNullOrEmpty(deleteUsers)) {
            for (RongRTCRemoteUser remoteUser : deleteUsers) {
                rongRTCRoom.removeRemoteUser(remoteUser.getUserId());
                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", remoteUser.getUserId());
                if (mEventsListener != null) {
                    mEventsListener.onUserLeft(remoteUser);
                }
                remoteUser.release();
                RongRTCPubSubClient.getInstance().userLeft();
            }
        }
    }

    /**
     * Three cases. With no new streams, everything is unpublished and cleared. With no old
     * streams, all new streams are added and published. Otherwise, matching streams are updated in
     * place, and one resubscribe runs if any URL changed.
     */
    private void differStream(
            RongRTCRemoteUser oldUser,
            List<RongRTCAVInputStream> newStreams,
            List<RongRTCAVInputStream> oldStreams) {
        if (isNullOrEmpty(newStreams)) {
            ReportUtil.reportRemoteUserResource(false, roomId, oldUser.getUserId(), oldStreams);
            if (mEventsListener != null) {
                mEventsListener.onRemoteUserUnpublishResource(oldUser, oldStreams);
            }
            oldUser.clearAVInputStreams();
        } else if (isNullOrEmpty(oldStreams)) {
            for (RongRTCAVInputStream newStream : newStreams) {
                oldUser.addAVStream(newStream);
            }
            ReportUtil.reportRemoteUserResource(true, roomId, oldUser.getUserId(), newStreams);
            if (mEventsListener != null) {
                mEventsListener.onRemoteUserPublishResource(oldUser, newStreams);
            }
        } else {
            boolean isShould = false;
            for (RongRTCAVInputStream newStream : newStreams) {
                // The match relies on RongRTCAVInputStream equality. New streams without an equal
                // old stream are ignored in this branch.
                int index = oldStreams.indexOf(newStream);
                if (index >= 0) {
                    RongRTCAVInputStream oldStream = oldStreams.get(index);
                    // A state change is copied onto the old stream. Audio reports muted when the
                    // state is not NORMAL; video reports enabled only when the state is NORMAL.
                    if (newStream.getResourceState() != oldStream.getResourceState()) {
                        oldStream.setResourceState(newStream.getResourceState());
                        ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE, "modifyMsg", oldStream.toString());
                        if (mEventsListener != null) {
                            if (oldStream.getMediaType().equals(MediaType.AUDIO)) {
                                mEventsListener.onRemoteUserAudioStreamMute(oldUser, oldStream, !oldStream.getResourceState().equals(ResourceState.NORMAL));
                            } else if (oldStream.getMediaType().equals(MediaType.VIDEO)) {
                                mEventsListener.onRemoteUserVideoStreamEnabled(oldUser, oldStream, oldStream.getResourceState().equals(ResourceState.NORMAL) ? true : false);
                            }
                        }
                    }
                    // A changed URL is copied onto the old stream. The resubscribe of the whole
                    // old list is deferred until after the loop, so it runs at most once.
                    if (!TextUtils.equals(newStream.getMediaUrl(), oldStream.getMediaUrl())) {
                        oldStream.setMediaUrl(newStream.getMediaUrl());
                        isShould = true;
                    }
                }
            }
            if (isShould) {
                oldUser.subscribeAVStream(oldStreams, null);
            }
        }
    }

    /**
     * Treats a null collection the same as an empty one.
     */
    private boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public RongRTCVideoView createVideoView(Context context) {
        FinLog.v(TAG, "createVideoView");
        return new RongRTCVideoView(context);
    }

    /**
     * 动态切换预设
     *
     * @param videoProfile
     */
    @Deprecated
    public void changeVideoSize(RongRTCVideoProfile videoProfile) {
        // Converts the profile's width, height and fps into resolution and fps enums, then takes
        // the same path as the two-argument overload.
        RongRTCVideoResolution resolution = RongRTCVideoResolution.parseVideoResolution(videoProfile.getVideoWidth(), videoProfile.getVideoHeight());
        RongRTCVideoFps fps = RongRTCVideoFps.parseVideoFps(videoProfile.getVideoFps());
        changeVideoSize(resolution, fps);
    }

    public void changeVideoSize(RongRTCVideoResolution resolution, RongRTCVideoFps fps) {
        // No-op when either argument is null, or when both match the current config. Example: the
        // current config is 640x480 at the same fps, so the same pair returns early and nothing is
        // applied.
        if (resolution == null || fps == null
                || (resolution.getWidth() == mCenterConfig.getVideoWidth()
                && resolution.getHeight() == mCenterConfig.getVideoHeight()
                && fps == mCenterConfig.getVideoFps())) {
            FinLog.e(TAG, "videoProfile is null or is the same with previous settings");
            return;
        }
        // The local config is updated first. Capture then reads the new values back, passing
        // height, width and fps in that order, and then the tiny video track is refreshed.
        mCenterConfig.getLocalConfig().setVideoResolution(resolution);
        mCenterConfig.getLocalConfig().setVideoFps(fps);
        RongRTCLocalSourceManager.getInstance().changeCaptureFormat(mCenterConfig.getVideoResolution().getHeight(), mCenterConfig.getVideoResolution().getWidth(), mCenterConfig.getVideoFps().getFps());
        RongRTCLocalSourceManager.getInstance().changeTinyVideoTrack();
        // The media signal client is told only while a room exists.
        if (rongRTCRoom != null) {
            RongMediaSignalClient.getInstance().onResolutionChanged(rongRTCRoom.getRoomId());
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Single listener slot; a new listener replaces the old one.
     */
    public void registerEglEventsListener(RongRTCEglEventListener eventsListener) {
        if (mEglListener != eventsListener) {
            mEglListener = eventsListener;
        }
    }

    /**
     * Clears the slot only when the given instance is the one registered.
     */
    public void unRegisterEglEventListener(RongRTCEglEventListener eventsListener) {
        if (mEglListener == eventsListener) {
            mEglListener = null;
        }
    }

    /**
     * Single listener slot. Null throws instead of clearing the slot; use unRegisterEventListener
     * to clear it.
     */
    public void registerEventsListener(RongRTCEventsListener eventsListener) {
        if (eventsListener == null) {
            throw new RuntimeException("registerEventsListener can't be null !");
        }
        if (mEventsListener != eventsListener) {
            mEventsListener = eventsListener;
        }

    }

    /**
     * Null throws. A different instance leaves the current listener in place.
     */
    public void unRegisterEventListener(RongRTCEventsListener eventsListener) {
        if (eventsListener == null) {
            throw new RuntimeException("unRegisterEventListener can't be null !");
        }
        if (mEventsListener == eventsListener) {
            mEventsListener = null;
        }
    }

    public int startAudioRecording(String filePath) {
        // Returns -1 when no local source manager instance is available; otherwise passes through
        // the manager's result.
        return RongRTCLocalSourceManager.getInstance() == null ? -1 : RongRTCLocalSourceManager.getInstance().startAudioRecording(filePath);
    }

    public int stopAudioRecording() {
        return RongRTCLocalSourceManager.getInstance() == null ? -1 : RongRTCLocalSourceManager.getInstance().stopAudioRecording();
    }

    public RongRTCAudioSender createAudioSender(int sampleRate, int format) {
        // Created once. Later calls return the same sender and ignore their sampleRate and format
        // arguments.
        if (rongRTCAudioSender == null) {
            rongRTCAudioSender = new RongRTCAudioSender(sampleRate, format);
        }
        return rongRTCAudioSender;
    }

    public RongRTCAudioSender getAudioSender() {
        return rongRTCAudioSender;
    }

    public synchronized void publishMediaStream(String url, int type, OnSendListener listener) {
        // Defaults to not replacing and to playback on.
        publishMediaStream(url, type, false, listener, true);
    }

    /**
     * Synchronized with unPublishMediaStream, so the sender field is swapped under one lock.
     */
    public synchronized void publishMediaStream(String url, int type, boolean replace, OnSendListener listener, boolean playback) {
        // When the network is unavailable, the listener is told the send failed and nothing else
        // changes.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            if (listener != null) {
                listener.onSendFailed();
            }
            return;
        }
        // Any earlier sender is released before it is replaced, so at most one file sender is
        // active at a time.
        if (mMediaFileSender != null) {
            mMediaFileSender.release();
        }
        mMediaFileSender = new RongRTCMediaFileSender(url);
        // Initialized before the listener and playback flag are set and before start is called.
        mMediaFileSender.init(context, type, replace);
        mMediaFileSender.setOnSendListener(listener);
        mMediaFileSender.setPlayback(playback);
        mMediaFileSender.start();
    }

    /**
     * Fails with a network error when the network is unavailable, or with a null-stream error when
     * nothing was published.
     */
    public synchronized void unPublishMediaStream(RongRTCDataResultCallBack<RongRTCAVOutputStream> callBack) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            return;
        }
        if (mMediaFileSender == null) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
            }
        } else {
            // The output stream is read before release, so the callback receives it even though
            // the sender is torn down. The field is cleared only after the callback returns.
            RongRTCAVOutputStream outputStream = mMediaFileSender.getOutputStream();
            mMediaFileSender.release();
            if (callBack != null) {
                callBack.onSuccess(outputStream);
            }
            mMediaFileSender = null;
        }
    }

    public Context getContext() {
        return context;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Routes by message content type. Publish, user state, modify, unpublish and kick messages
     * update room state, and other messages go to the listener.
     */
    private void handleRTCMessage(Message message) {
        MessageContent messageContent = message.getContent();
        RongRTCRoom rongRTCRoom = getInstance().getRongRTCRoom();
        String senderId = message.getSenderUserId();
        // Messages that arrive before a room exists are queued for handlePaddingMsg rather than
        // discarded.
        if (rongRTCRoom == null) {
            mPaddingMsg.addLast(message);
            FinLog.e(TAG, "handleRTCMessage rongRTCRoom is Null drop msg" + message);
            return;
        }
        String targetId = message.getTargetId();//room id
        // Messages for another room are also queued. handlePaddingMsg later drops them unless
        // their target matches the joined room.
        if (!targetId.equals(rongRTCRoom.getRoomId())) {
            mPaddingMsg.addLast(message);
            FinLog.e(TAG, "handleRTCMessage targetId invalid drop msg" + message);
            return;
        }

        // The path depends on the sender. An unknown sender is created with all listed resources.
        // For a known sender, the choice depends on whether any listed resource matches a stream
        // that is already subscribed.
        if (messageContent instanceof PublishResourceMessage) {
            FinLog.d(TAG, "PublishResourceMessage ");
            RongRTCRemoteUser rongRTCRemoteUser = rongRTCRoom.getRemoteUser(senderId);
            PublishResourceMessage publishResourceMessage = (PublishResourceMessage) messageContent;
            final List<MediaResourceInfo> publishResourceList = publishResourceMessage.getPublishResource();
            if (publishResourceList == null) {
                FinLog.e(TAG, "publishResourceList is null !");
                return;
            }
            FinLog.i(TAG, "remote publish resource info: " + String.valueOf(publishResourceList));
            if (rongRTCRemoteUser != null) {
                final RongRTCRemoteUser finalRemoteUser = rongRTCRemoteUser;
                // Collects the sender's streams that match a listed resource by type and tag and
                // are already SUBSCRIBED.
                List<RongRTCAVInputStream> needUnSubscribeStreams = filterExceptionalStreams(rongRTCRemoteUser, publishResourceList);
                if (needUnSubscribeStreams != null && needUnSubscribeStreams.size() > 0) {
                    FinLog.i(TAG, "PublishResourceMessage have exceptionalStreams,first need unSubscribe");
                    // All of the user's streams are unsubscribed, not only the matching ones. The
                    // list is rebuilt once that succeeds; on failure it is only logged.
                    RongRTCPubSubClient.getInstance().onUnSubscribeResources(rongRTCRemoteUser.getRemoteAVStreams(),
                            new RongRTCResultUICallBack() {
                                @Override
                                public void onUiSuccess() {
                                    List<RongRTCAVInputStream> publishResource = new ArrayList<>();
                                    List<RongRTCAVInputStream> avinputStreamList = finalRemoteUser.getRemoteAVStreams();
                                    // Merge by type and tag. A matching stream is updated in place
                                    // with the new id, URL and state. A resource with no match
                                    // becomes a new stream added to the user. Both kinds go into
                                    // the list passed to the listener.
                                    for (MediaResourceInfo info : publishResourceList) {
                                        boolean isNewStream = true;
                                        for (RongRTCAVInputStream rongRTCAVInputStream : avinputStreamList) {
                                            if (rongRTCAVInputStream.getMediaType() == info.getType() &&
                                                    info.getTag().equals(rongRTCAVInputStream.getTag())) {
                                                isNewStream = false;
                                                rongRTCAVInputStream.setMediaId(info.getStreamId());
                                                rongRTCAVInputStream.setMediaType(info.getType());
                                                rongRTCAVInputStream.setMediaUrl(info.getUri());
                                                rongRTCAVInputStream.setTag(info.getTag());
                                                rongRTCAVInputStream.setResourceState(
                                                        info.getResourceState());
                                                publishResource.add(rongRTCAVInputStream);
                                            }
                                        }
                                        if (isNewStream) {
                                            MediaType mediaType = info.getType();
                                            RongRTCAVInputStream avInputStream = new RongRTCAVInputStream(
                                                    info.getStreamId(), mediaType, info.getUri(), info.getTag(),
                                                    senderId, info.getResourceState());
                                            publishResource.add(avInputStream);
                                            finalRemoteUser.addAVStream(avInputStream);
                                            FinLog.i(TAG,
                                                    "remote-user-" + finalRemoteUser.getUserId() +
                                                            " publish: " + info);
                                        }
                                    }

                                    // The user's remaining streams are checked against the
                                    // message; any stream whose type and tag are not listed is
                                    // removed from the user.
                                    for (RongRTCAVInputStream rongRTCAVInputStream : avinputStreamList) {
                                        boolean doHas = false;
                                        for (MediaResourceInfo info : publishResourceList) {
                                            if (rongRTCAVInputStream.getMediaType() == info.getType() &&
                                                    TextUtils.equals(rongRTCAVInputStream.getTag(),
                                                            info.getTag())) {
                                                doHas = true;
                                                break;

                                            }
                                        }
                                        if (!doHas) {
                                            avinputStreamList.remove(rongRTCAVInputStream);
                                        }
                                    }

                                    FinLog.v(TAG, "PublishResourceMessage unsubscribeAVStream onSuccess eventsListener = " +
                                            mEventsListener);
                                    ReportUtil.reportRemoteUserResource(true, roomId, finalRemoteUser.getUserId(), publishResource);
                                    if (mEventsListener != null) {
                                        mEventsListener.onRemoteUserPublishResource(finalRemoteUser, publishResource);
                                    }
                                }

                                @Override
                                public void onUiFailed(RTCErrorCode errorCode) {
                                    FinLog.e(TAG, "PublishResourceMessage unsubscribeAVStream failed");
                                }
                            });
                } else {
                    // With nothing already subscribed, the listener is notified only if
                    // needNotifyPublishResource finds a resource the user does not have yet.
                    if (needNotifyPublishResource(rongRTCRemoteUser, publishResourceList)) {
                        List<RongRTCAVInputStream> publishResource = new ArrayList<>();
                        // Every listed resource becomes a new stream appended to the user,
                        // including resources that match an existing stream.
                        for (MediaResourceInfo info : publishResourceList) {
                            MediaType mediaType = info.getType();
                            RongRTCAVInputStream avInputStream = new RongRTCAVInputStream(info.getStreamId(),
                                    mediaType, info.getUri(), info.getTag(), message.getSenderUserId(),
                                    info.getResourceState());
                            publishResource.add(avInputStream);
                            rongRTCRemoteUser.addAVStream(avInputStream);
                        }
                        FinLog.v(TAG, "PublishResourceMessage need notify,  eventsListener = " + mEventsListener);
                        ReportUtil.reportRemoteUserResource(true, roomId, rongRTCRemoteUser.getUserId(), publishResource);
                        if (mEventsListener != null) {
                            mEventsListener.onRemoteUserPublishResource(rongRTCRemoteUser, publishResource);
                        }
                    } else {
                        RLog.e(TAG, "PublishResourceMessage no need notifyPublishResource");
                    }
                }

            } else {
                // An unknown sender is created with an empty second argument and added to the
                // room. All listed resources become streams and are reported to the listener.
                rongRTCRemoteUser = new RongRTCRemoteUser(senderId, "");
                rongRTCRoom.addRemoteUser(rongRTCRemoteUser);

                List<RongRTCAVInputStream> publishResource = new ArrayList<>();
                for (MediaResourceInfo info : publishResourceList) {
                    MediaType mediaType = info.getType();
                    RongRTCAVInputStream avInputStream = new RongRTCAVInputStream(info.getStreamId(),
                            mediaType, info.getUri(), info.getTag(), message.getSenderUserId(),
                            info.getResourceState());
                    rongRTCRemoteUser.addAVStream(avInputStream);
                    publishResource.add(avInputStream);
                }
                FinLog.d(TAG, "PublishResourceMessage  onSuccess eventsListener2 = " + mEventsListener);
                ReportUtil.reportRemoteUserResource(true, roomId, rongRTCRemoteUser.getUserId(), publishResource);
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserPublishResource(rongRTCRemoteUser, publishResource);
                }
            }
        } else if (messageContent instanceof RoomUserStateMessage) {
            // Applies each state entry in order. JOIN uses the entry's user id; LEFT and OFFLINE
            // look up the message sender.
            RoomUserStateMessage roomUserStateMessage = (RoomUserStateMessage) messageContent;
            List<UserState> userStateList = roomUserStateMessage.getUserStates();
            FinLog.d(TAG, "RoomUserStateMessage userStateList.size() = " + (userStateList == null ? 0 : userStateList.size()));
            if (userStateList != null) {
                for (UserState state : userStateList) {
                    FinLog.i(TAG, "state :" + state.getState() + " ,userId = " + state.getUserId());
                    switch (state.getState()) {
                        case JOIN:
                            RongRTCRemoteUser user = rongRTCRoom.getRemoteUser(state.getUserId());
                            // JOIN creates and adds the user if the room does not know it, so the
                            // listener always receives a non-null user.
                            if (user == null) {
                                user = new RongRTCRemoteUser(state.getUserId(), "");
                                rongRTCRoom.addRemoteUser(user);
                            }
                            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERJOINED, "uid", user);
                            if (mEventsListener != null) {
                                mEventsListener.onUserJoined(user);
                            }
                            break;
                        case LEFT: {
                            RongRTCRemoteUser rongRTCRemoteUser = rongRTCRoom.getRemoteUser(senderId);
                            if (rongRTCRemoteUser != null) {
                                // The stream unsubscribe is reported before the user is removed
                                // and released.
                                RongRtcStatMagr.instance.reportUnSubscribe(rongRTCRemoteUser.getRemoteAVStreams());
                                rongRTCRoom.removeRemoteUser(rongRTCRemoteUser.getUserId());
                                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", rongRTCRemoteUser.getUserId());
                                if (mEventsListener != null) {
                                    mEventsListener.onUserLeft(rongRTCRemoteUser);
                                }
                                rongRTCRemoteUser.release();
                                RongRTCPubSubClient.getInstance().userLeft();
                            } else {
                                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", senderId);
                                if (mEventsListener != null) {
                                    // An unknown leaver is still reported, as a new user object
                                    // built from the sender id with a null second argument.
                                    mEventsListener.onUserLeft(new RongRTCRemoteUser(senderId, null));
                                }
                            }
                            break;
                        }
                        case OFFLINE: {
                            // OFFLINE matches LEFT for a known user. For an unknown user, nothing
                            // is reported and the listener is not called.
                            RongRTCRemoteUser rongRTCRemoteUser = rongRTCRoom.getRemoteUser(senderId);
                            if (rongRTCRemoteUser != null) {
                                RongRtcStatMagr.instance.reportUnSubscribe(rongRTCRemoteUser.getRemoteAVStreams());
                                rongRTCRoom.removeRemoteUser(rongRTCRemoteUser.getUserId());
                                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSEROFFLINE, "uid", rongRTCRemoteUser.getUserId());
                                if (mEventsListener != null) {
                                    mEventsListener.onUserOffline(rongRTCRemoteUser);
                                }
                                rongRTCRemoteUser.release();
                                RongRTCPubSubClient.getInstance().userLeft();
                            }

                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } else if (messageContent instanceof ModifyResourceMessage) {
            // Only known senders are processed. For each resource, the matching stream's state is
            // updated and a mute or enable event is raised.
            RongRTCRemoteUser rongRTCRemoteUser = rongRTCRoom.getRemoteUser(senderId);
            if (rongRTCRemoteUser != null) {
                ModifyResourceMessage modifyResourceMessage = (ModifyResourceMessage) messageContent;
                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE, "modifyMsg", modifyResourceMessage.toString());
                if (modifyResourceMessage.getModifyResource() != null) {
                    for (MediaResourceInfo info : modifyResourceMessage.getModifyResource()) {
                        // Entries without a URI are skipped entirely, and so are entries with no
                        // matching stream on the user.
                        if (!TextUtils.isEmpty(info.getUri())) {//modify has Uri
                            RongRTCAVInputStream rongRTCAVInputStream = rongRTCRemoteUser.getInputStream(info);
                            if (rongRTCAVInputStream != null) {
                                rongRTCAVInputStream.setResourceState(info.getResourceState());

                                if (mEventsListener != null) {
                                    // Audio reports muted when the state is not NORMAL; video
                                    // reports enabled only when the state is NORMAL.
                                    if (rongRTCAVInputStream.getMediaType().equals(MediaType.AUDIO)) {
                                        FinLog.i(TAG, "onRemoteUserAudioStreamMute " + rongRTCAVInputStream.getResourceState());
                                        mEventsListener.onRemoteUserAudioStreamMute(rongRTCRemoteUser,
                                                rongRTCAVInputStream,
                                                !rongRTCAVInputStream.getResourceState().equals(ResourceState.NORMAL) ? true : false);

                                    } else if (rongRTCAVInputStream.getMediaType().equals(MediaType.VIDEO)) {
                                        FinLog.i(TAG, "onRemoteUserVideoStreamEnabled " + rongRTCAVInputStream.getResourceState());
                                        mEventsListener.onRemoteUserVideoStreamEnabled(rongRTCRemoteUser,
                                                rongRTCAVInputStream,
                                                rongRTCAVInputStream.getResourceState().equals(ResourceState.NORMAL) ? true : false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (messageContent instanceof UnPublishResourceMessage) {
            // Only known senders are processed. Each listed resource that matches a stream is
            // removed from the user and collected.
            RongRTCRemoteUser rongRTCRemoteUser = rongRTCRoom.getRemoteUser(senderId);
            if (rongRTCRemoteUser != null) {
                UnPublishResourceMessage unPublishResourceMessage = (UnPublishResourceMessage) messageContent;
                FinLog.i(TAG, "UnPublishResourceMessage " + String.valueOf(messageContent));

                List<RongRTCAVInputStream> unPublishResource = new ArrayList<>();
                if (unPublishResourceMessage.getUnPublishResource() != null) {
                    for (MediaResourceInfo info : unPublishResourceMessage.getUnPublishResource()) {
                        RongRTCAVInputStream rongRTCAVInputStream = rongRTCRemoteUser.getInputStream(info);
                        if (rongRTCAVInputStream != null) {
                            unPublishResource.add(rongRTCAVInputStream);
                            rongRTCRemoteUser.removeAVStream(rongRTCAVInputStream);
                        }
                    }
                }


                // Unsubscription runs when at least one stream matched. Notification also needs a
                // registered listener.
                if (unPublishResource.size() > 0) {
                    ReportUtil.reportRemoteUserResource(false, roomId, rongRTCRemoteUser.getUserId(), unPublishResource);
                    if (mEventsListener != null) {
                        mEventsListener.onRemoteUserUnpublishResource(rongRTCRemoteUser, unPublishResource);
                    }
                    RongRTCPubSubClient.getInstance().onUnSubscribeResources(unPublishResource,
                            new RongRTCResultUICallBack() {
                                @Override
                                public void onUiSuccess() {
                                    FinLog.v(TAG, "unSubscribeResouce onUiSuccess()");
                                }

                                @Override
                                public void onUiFailed(RTCErrorCode errorCode) {
                                    FinLog.e(TAG, "unSubscribeResouce onUiFailed() errorCode: " + errorCode);
                                }
                            });

                } else {
                    FinLog.i(TAG, "unPublishResource size is 0,no need notify.");
                }

            }
        } else if (messageContent instanceof KickMessage) {
            // A kick is reported here, and onKickedOffline then posts the listener call and
            // teardown.
            ReportUtil.libStatus(ReportUtil.TAG.KICKEDFROMSERVER, "desc", "kicked from server");
            onKickedOffline();
        } else {
            // Unrecognized content is passed to the listener unchanged.
            FinLog.i(TAG, "handleRTCMessage()->unKnownMessage " + message);
            if (mEventsListener != null) {
                mEventsListener.onReceiveMessage(message);
            }
        }
    }

    /**
     * Returns a new list, empty when the user or resource list is null or empty. Example: the user
     * has an audio stream and a video stream with tag "t", and only the video one is SUBSCRIBED.
     * If the message lists audio "t" and video "t", the result holds only the video stream.
     */
    private List<RongRTCAVInputStream> filterExceptionalStreams(RongRTCRemoteUser
                                                                        rongRTCRemoteUser, List<MediaResourceInfo> publishResourceList) {
        List<RongRTCAVInputStream> needUnSubscribeStreams = new ArrayList<>();

        if (rongRTCRemoteUser != null && publishResourceList != null && publishResourceList.size() > 0) {
            List<RongRTCAVInputStream> remoteStreams = rongRTCRemoteUser.getRemoteAVStreams();
            if (remoteStreams != null) {
                for (MediaResourceInfo info : publishResourceList) {
                    for (RongRTCAVInputStream stream : remoteStreams) {
                        if (info.getType().equals(stream.getMediaType())
                                && info.getTag().equals(stream.getTag())
                                && stream.getAVInputStreamState() == RongRTCAVInputStreamState.SUBSCRIBED) {
                            needUnSubscribeStreams.add(stream);
                        }
                    }
                }
            }
        }
        return needUnSubscribeStreams;
    }


    /**
     * Returns false for a null user or a null or empty list, and true when the user's stream list
     * is null. Otherwise it returns true at the first listed resource with no stream of the same
     * type and tag, and false when every resource matches. Example: the user has audio "t" and the
     * message lists audio "t" and video "t"; video has no match, so the result is true.
     */
    private boolean needNotifyPublishResource(RongRTCRemoteUser rongRTCRemoteUser, List<MediaResourceInfo> publishResourceList) {
        if (rongRTCRemoteUser != null && publishResourceList != null && publishResourceList.size() > 0) {
            List<RongRTCAVInputStream> remoteStreams = rongRTCRemoteUser.getRemoteAVStreams();
            if (remoteStreams != null) {
                for (MediaResourceInfo info : publishResourceList) {
                    boolean hasSameStream = false;
                    for (RongRTCAVInputStream stream : remoteStreams) {
                        if (info.getType().equals(stream.getMediaType())
                                && info.getTag().equals(stream.getTag())) {
                            hasSameStream = true;
                            break;
                        }
                    }
                    if (!hasSameStream) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public void setMediaServerUrl(String url) {
        // Static setter on the media signal client; it is not tied to this instance.
        RongMediaSignalClient.setMediaServerUrl(url);
    }

    /**
     * The report is sent at once. The listener call and releaseAll are posted, and the listener
     * runs before teardown is queued.
     */
    public void onExceptionalQuit() {
        ReportUtil.libStatus(ReportUtil.TAG.EXCEPTIONALLEAVEROOM, "roomId", roomId);
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEventsListener != null) {
                        mEventsListener.onLeaveRoom();
                    }
                    FinLog.v(TAG, "onLeaveRoom");
                    releaseAll();
                }
            });
        }
    }

    /**
     * Posted to the main handler. The listener hears about the kick first, then pinging stops and
     * teardown is queued.
     */
    public void onKickedOffline() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    FinLog.i(TAG, "onKickedByServer");
                    if (mEventsListener != null) {
                        mEventsListener.onKickedByServer();
                    }
                    IMSignalWrapper.stopPing();
                    releaseAll();
                }
            });
        }
    }

    /**
     * In room mode the track is attached to the room. In live mode it is wrapped in a live input
     * stream and handed to the live callback. The listener's track-added event fires in either
     * case.
     */
    public void onVideoTrackAdd(final String userId, final String tag, final MediaType mediaType, final VideoTrack videoTrack) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rongRTCRoom != null) {//room->subscribeAVStream
                        rongRTCRoom.addRemoteVideo(userId, tag, mediaType, videoTrack);
                    } else if (joinLiveUICallBack != null) {//joinLive
                        RongRTCLiveAVInputStream liveAVInputStream = new RongRTCLiveAVInputStream(userId,
                                MediaType.VIDEO, tag, userId);
                        liveAVInputStream.setRongRTCVideoTrack(videoTrack);
                        joinLiveUICallBack.onVideoStreamReceived(liveAVInputStream);
                    }

                    if (mEventsListener != null) {
                        mEventsListener.onVideoTrackAdd(userId, tag);
                    }
                }
            });
        }
    }

    /**
     * Audio tracks are delivered only in live mode. Room mode has no room-side action here.
     */
    public void onAudioTrackAdd(final String userId, final String tag, final MediaType mediaType, final AudioTrack audioTrack) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (joinLiveUICallBack != null) {//joinLive
                        RongRTCLiveAVInputStream liveAVInputStream = new RongRTCLiveAVInputStream(userId,
                                MediaType.AUDIO, tag, userId);
                        liveAVInputStream.setMediaType(mediaType);
                        joinLiveUICallBack.onAudioStreamReceived(liveAVInputStream);
                    }
                }
            });
        }
    }

    /**
     * Reported immediately. The listener is notified on the main handler.
     */
    public void onFirstFrameDraw(final String userId, final String tag) {
        ReportUtil.libStatus(ReportUtil.TAG.ONFIRSTFRAME, "roomId|uid", roomId, userId);
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEventsListener != null) {
                        mEventsListener.onFirstFrameDraw(userId, tag);
                    }
                }
            });
        }
    }

    /**
     * Returns the value last written on the main handler, which may lag a setInRoom call that is
     * still pending.
     */
    public boolean isInRoom() {
        FinLog.d(TAG, "get isInRoom " + isInRoom);
        return isInRoom;
    }

    /**
     * The write is posted, so it is ordered with releaseAll and message handling on the main
     * handler.
     */
    public void setInRoom(boolean inRoom) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FinLog.d(TAG, "set isInRoom " + isInRoom);
                isInRoom = inRoom;
            }
        });
    }

    /**
     * Starts from the configured max rate. If that is not positive, it adds resolution max times
     * the fps multiplier. It then adds each extra local video stream, skipping the default one,
     * and 120 when tiny streams are on. Example: max rate 0, resolution max 1000 and multiplier
     * 1.5 give 1500, and tiny streams bring it to 1620.
     */
    public int getTotalMaxBitRate() {
        int totalMaxBitRate = mCenterConfig.getMaxRate();
        RongRTCVideoFps videoFps = mCenterConfig.getVideoFps();
        if (mCenterConfig.getMaxRate() <= 0) {
            totalMaxBitRate += (int) (mCenterConfig.getVideoResolution().getMaxBitRate() * videoFps.getMultiplier());
        }

        if (localUser != null) {
            for (RongRTCAVOutputStream outputStream : localUser.getLocalAVStreams()) {
                if (MediaType.VIDEO == outputStream.getMediaType() && outputStream != localUser.getDefaultVideoStream()) {
                    totalMaxBitRate += (outputStream.getVideoFps().getMultiplier() * outputStream.getVideoResolution().getMaxBitRate());
                }
            }
        }
        if (mCenterConfig.isEnableTinyStream()) {
            // tiny stream bit rate
            totalMaxBitRate += 120;
        }
        return totalMaxBitRate;
    }

    /**
     * Same calculation as getTotalMaxBitRate but with minimum rates. Example: min rate 0,
     * resolution min 200 and multiplier 1.0 give 200, and tiny streams bring it to 320.
     */
    public int getTotalMinBitRate() {
        int totalMinBitRate = mCenterConfig.getMinRate();
        RongRTCVideoFps videoFps = mCenterConfig.getVideoFps();
        if (mCenterConfig.getMinRate() <= 0) {
            totalMinBitRate += (int) (mCenterConfig.getVideoResolution().getMinBitRate() * videoFps.getMultiplier());
        }

        if (localUser != null) {
            List<RongRTCAVOutputStream> streams = localUser.getLocalAVStreams();
            for (RongRTCAVOutputStream outputStream : streams) {
                if (MediaType.VIDEO == outputStream.getMediaType() && outputStream != localUser.getDefaultVideoStream()) {
                    totalMinBitRate += (outputStream.getVideoFps().getMultiplier() * outputStream.getVideoResolution().getMinBitRate());
                }
            }
        }
        if (mCenterConfig.isEnableTinyStream()) {
            // tiny stream bit rate
            totalMinBitRate += 120;
        }

        return totalMinBitRate;
    }

    public void registerStatusReportListener(RongRTCStatusReportListener eventsListener) {
        // Null throws. Registration is held by the status report parser, not by this instance.
        if (eventsListener == null) {
            throw new RuntimeException("registerStatusReportListener can't be null !");
        }
        StatusReportParser.registerStatusReportListener(eventsListener);
    }

    public void unRegisterStatusReportListener(RongRTCStatusReportListener eventsListener) {
        if (eventsListener == null) {
            throw new RuntimeException("unRegisterStatusReportListener can't be null !");
        }
        StatusReportParser.unRegisterStatusReportListener(eventsListener);

    }

    /**
     * Runs only while no server config is present. A non-empty JSON reply is parsed into the
     * server config through its adapter type. Errors and exceptions are only logged, so the local
     * defaults stay in effect.
     */
    private void doGetConfig() {
        if (!mCenterConfig.isServerConfiged()) {
            try {
                RLog.d(TAG, "getRTCConfig params: model-" + Build.MODEL + " osVersion-" + Build.VERSION.SDK_INT + " sdkVersion-3.2.2");
                IMLibRTCClient.getInstance().getRTCConfig(Build.MODEL,
                        String.valueOf(Build.VERSION.SDK_INT),
                        System.currentTimeMillis(),
                        "3.2.2",
                        new IRongCallback.IRTCConfigCallback() {
                            @Override
                            public void onSuccess(String config, long version) {
                                Log.d(TAG, "getRTCConfig version : " + version + " , Config : " + config);
                                if (!TextUtils.isEmpty(config)) {
                                    ((RongServerConfig.RongServerConfigAdapter) mCenterConfig.getServerConfig()).valueFromJson(config);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                FinLog.e(TAG, "getRTCConfig error :" + String.valueOf(errorCode));
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read from session storage under "RongRTC_uuid". The first call generates and stores a
     * 22-character id, and later calls return the same one.
     */
    public String getClientId() {
        String clientId = RongRTCSessionManager.getInstance().getString("RongRTC_uuid");
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID22.getUUID22();
            RongRTCSessionManager.getInstance().put("RongRTC_uuid", clientId);
        }
        return clientId;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getIMStatus() {
        return IMStatus;
    }

    /**
     * A null list leaves the previous snapshot as it is. Otherwise the snapshot is replaced with
     * new output streams copying id, type, URL, state, tag and user id.
     */
    public void changeOldLocalAvStreams(List<RongRTCAVOutputStream> localAvStreams) {
        if (localAvStreams != null) {
            oldLocalAvStreams.clear();
            for (int i = 0; i < localAvStreams.size(); i++) {
                RongRTCAVOutputStream rongRTCLocalAVStream = new RongRTCAVOutputStream();
                rongRTCLocalAVStream.setMediaId(localAvStreams.get(i).getMediaId());
                rongRTCLocalAVStream.setMediaType(localAvStreams.get(i).getMediaType());
                rongRTCLocalAVStream.setMediaUrl(localAvStreams.get(i).getMediaUrl());
                rongRTCLocalAVStream.setResourceState(localAvStreams.get(i).getResourceState());
                rongRTCLocalAVStream.setTag(localAvStreams.get(i).getTag());
                rongRTCLocalAVStream.setUserId(localAvStreams.get(i).getUserId());
                oldLocalAvStreams.add(rongRTCLocalAVStream);
            }
        }
    }

    public List<RongRTCAVOutputStream> getOldLocalAvStreams() {
        return oldLocalAvStreams;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Lazy holder: the instance is created when this class is first used, through getInstance or
     * init.
     */
    private static class SingletonHolder {
        static CenterManager sInstance = new CenterManager();
    }

    public interface Callback {
        void onSuccess();

        void onError(int code);
    }

    /**
     * Holds a room id and callback so a join can be run later. It uses the default room config.
     */
    private class DelayJoinRunnable implements Runnable {
        private JoinRoomUICallBack joinRoomUICallBack;
        private String roomId;

        public DelayJoinRunnable(String roomId, JoinRoomUICallBack joinRoomUICallBack) {
            this.roomId = roomId;
            this.joinRoomUICallBack = joinRoomUICallBack;
        }

        @Override
        public void run() {
            // Goes through the full joinRoom validation again when it runs.
            joinRoom(roomId, joinRoomUICallBack);
        }
    }
}
