/*
 * Publishes and unpublishes local media, subscribes and unsubscribes remote media, and keeps one
 * peer connection alive, through a single process-wide instance built around the
 * RongRTCConnectionClient created in init. Each public operation first checks its input, then
 * wraps its work in a Task handed to MediaServerRTCManager.offerTask. Inside the task it changes
 * local or remote stream state and renegotiates SDP through the connection client. Publish-side
 * changes then record the resulting resource list through IMLibRTCClient.rtcPutInnerDatum before
 * the caller's callback is told the result, and tasks call taskDone on success and on their
 * failure branches. Shared fields set by the setters, subscribeLiveResources and release steer
 * later tasks; mLiveUrl decides how a lost ICE connection or a network change is renegotiated.
 */
package cn.rongcloud.rtc.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.connection.RongRTCConnectionEvents;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.media.NetState;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.media.RongRTCConnectionClient;
import cn.rongcloud.rtc.media.SubscribeSDPCallback;
import cn.rongcloud.rtc.media.sdp.MediaServerRTCManager;
import cn.rongcloud.rtc.media.sdp.Task;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCLiveInfo;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one connection client plus the room and local-user context it publishes into; the
 * constructor is private, so getInstance is the only way to obtain it.
 */
public class RongRTCPubSubClient {
    /**
     * Key under which publish, unpublish and modify store the full published resource list via
     * rtcPutInnerDatum.
     */
    public static final String PUBLISH_RESOURCE_DATA_KEY = "uris";
    /**
     * Scope value passed as the type argument of each rtcPutInnerDatum call in this class.
     */
    public static final int TYPE_USER = 2;
    private static final String TAG = "RongRTCPubSubClient";
    private static final int TYPE_ROOM = 1;

    private static RongRTCPubSubClient instance;

    /**
     * Created by init, so call init before any publish, subscribe or reconnect; publishResource
     * uses it without a null check, while the other tasks fail with RongRTCCodeRTCConnectionIsNull
     * when it is missing.
     */
    private RongRTCConnectionClient rongRTCConnectionClient;

    /**
     * When false, publishResource still attaches the tiny video track to the tiny stream but does
     * not add that stream to the connection.
     */
    private boolean isSupportTinyStream = false;
    /**
     * True only while release is closing the connection; reconnect and userLeft tasks that run in
     * that window finish without renegotiating.
     */
    private boolean isClosing = false;

    private String userId;
    /**
     * Cleared when a reconnect task starts running and set again by ReconnectCallBack once a
     * renegotiation succeeds.
     */
    private boolean isConnected;
    /**
     * Used in reports and as the room argument of rtcPutInnerDatum in publish and unpublish;
     * modifyResource takes its room id from CenterManager instead.
     */
    private String roomId;
    /**
     * Non-empty once subscribeLiveResources receives a URL; a reconnect then requests the live SDP
     * again instead of renegotiating with an ICE restart. Cleared by release or by an empty URL.
     */
    private String mLiveUrl;
    private boolean isIceConnected = false;
    /**
     * Its output streams receive server-assigned ids, URIs and mute states after a publish or
     * modify; it must be set first, or initLocalUserMedia throws.
     */
    private RongRTCLocalUser localUser;
    private RongRTCVideoView localViewView;

    /**
     * Last state passed to onNetStateChanged; null until the first call.
     */
    private NetState netState;

    /**
     * Private, so the only instance is the one created in SingletonHolder.
     */
    private RongRTCPubSubClient() {
    }

    /**
     * The holder class is initialized on the first call, and the JVM runs that initialization once
     * even when threads call this at the same time.
     */
    public static RongRTCPubSubClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Replaces the connection client on every call. The registered events queue a reconnect when
     * ICE disconnects and forward newly added remote tracks to CenterManager; the other events are
     * ignored.
     */
    public void init(String userId) {
        this.userId = userId;
        rongRTCConnectionClient = new RongRTCConnectionClient(userId, new RongRTCConnectionEvents() {
            @Override
            public void onIceCandidate(String userID, IceCandidate iceCandidate) {
            }

            @Override
            public void onIceCandidatesRemoved(String userID, IceCandidate[] iceCandidates) {
            }

            @Override
            public void onIceConnected(String userID) {
            }

            @Override
            public void onIceDisconnected(String userID) {
                // Losing ICE only queues a reconnect through startReconnected; the renegotiation
                // itself happens when that task runs.
                startReconnected();
            }

            @Override
            public void onRongRTCConnectionClosed(String userID) {

            }

            @Override
            public void onRongRTCConnectionStatsReady(String userID, StatsReport[] statsReports) {

            }

            @Override
            public void onRongRTCConnectionError(String userID, String description) {
            }

            @Override
            public void onVideoTackAdded(String userID, String tag, MediaType type, VideoTrack videorack) {
                // Remote video tracks are handed to CenterManager together with the sender's id,
                // tag and media type.
                CenterManager.getInstance().onVideoTrackAdd(userID, tag, type, videorack);
            }

            @Override
            public void onAudioTackAdded(String userId, String tag, MediaType mediaType, AudioTrack audioTrack) {
                // Remote audio tracks take the same route as video tracks.
                CenterManager.getInstance().onAudioTrackAdd(userId, tag, mediaType, audioTrack);
            }
        });
    }

    /**
     * Turns each resource into its JSON object and joins them into a JSON array string; two
     * resources give "[{...},{...}]", and both a null list and an empty list give "[]".
     */
    private String parsePublishData(List<MediaResourceInfo> mMediaInfoList) {
        JSONArray array;
        if (mMediaInfoList != null) {
            array = new JSONArray();
            for (MediaResourceInfo info : mMediaInfoList) {
                JSONObject obj = info.getJsonObject();
                array.put(obj);
            }
            return array.toString();
        }
        return "[]";
    }


    /**
     * Live variant: publishes with update on and no ICE restart, and reports through the data
     * callback, which receives a RongRTCLiveInfo parsed from the negotiation's extra data.
     */
    public void publishLiveResource(final List<RongRTCAVOutputStream> localAvStreams,
                                    final RongRTCDataResultCallBack<RongRTCLiveInfo> callBack) {
        publishResource(true, false, localAvStreams, null, callBack);
    }


    /**
     * Queues a task that attaches the requested local streams to the peer connection and
     * renegotiates SDP, restarting ICE when restartIce is set. It then stores the full published
     * list and announces the newly published subset through rtcPutInnerDatum. With update set, a
     * successful store also refreshes CenterManager's record of the local user's streams. When
     * both callbacks are given, failures reach only callBack (see onErrorOccur).
     */
    public void publishResource(final boolean update, final boolean restartIce, final List<RongRTCAVOutputStream> localAvStreams, final RongRTCResultUICallBack callBack, final RongRTCDataResultCallBack dataCallback) {
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", roomId);

        // A null or empty list is rejected before anything is queued; the error is reported and
        // delivered only when some callback exists, and the method returns either way.
        if (localAvStreams == null || localAvStreams.isEmpty()) {
            if (callBack != null || dataCallback != null) {
                ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                        "roomId|code|desc",
                        roomId,
                        RTCErrorCode.RongRTCCodeParameterError.getValue(),
                        "publish Stream List Is Empty");

                onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // Everything below runs later, inside the task; each early exit calls taskDone before
        // returning.
        Task publishTask = new Task() {
            @Override
            public void run() {
                FinLog.d(TAG, "publishResource()");
                // Main and tiny streams both come from the shared local source manager; without a
                // main stream nothing can be published.
                MediaStream mediaStream = RongRTCLocalSourceManager.getInstance().getMediaStream();
                MediaStream tinyStream = RongRTCLocalSourceManager.getInstance().getTinyMediaStream();
                if (mediaStream == null) {
                    ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                            RTCErrorCode.PublishMediaStreamIsNull,
                            "roomId",
                            roomId
                    );
                    onErrorOccur(callBack, dataCallback, RTCErrorCode.PublishMediaStreamIsNull);
                    taskDone();
                    return;
                }
                // The stats list starts with the requested streams; a tiny stream that reaches the
                // connection is appended below.
                List<RongRTCStream> reportStreams = new ArrayList<>();
                reportStreams.addAll(localAvStreams);
                for (RongRTCAVOutputStream localAvStream : localAvStreams) {
                    // Streams carrying the default tag literal checked here, and any non-video
                    // stream, take this branch; video streams with any other tag are custom
                    // streams handled in the else branch.
                    if ("RongCloudRTC".equals(localAvStream.getTag()) || localAvStream.getMediaType() != MediaType.VIDEO) {
                        // A default-tag audio or video stream contributes its track only when its
                        // state is not DISABLED, which updateOutputStreamState sets while capture
                        // is muted. For example, muted audio capture leaves the audio track out of
                        // the main stream.
                        if (localAvStream.getMediaType() == MediaType.AUDIO && "RongCloudRTC".equals(localAvStream.getTag())
                                && localAvStream.getResourceState() != ResourceState.DISABLED) {
                            mediaStream.addTrack(RongRTCLocalSourceManager.getInstance().getAudioTrack());
                        } else if (localAvStream.getMediaType() == MediaType.VIDEO && "RongCloudRTC".equals(localAvStream.getTag())
                                && localAvStream.getResourceState() != ResourceState.DISABLED) {
                            // The video track may be absent; the main stream is added to the
                            // connection either way.
                            if (RongRTCLocalSourceManager.getInstance().getVideoTrack() != null) {
                                mediaStream.addTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
                            }
                            if (!rongRTCConnectionClient.addStream(mediaStream)) {
                                onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                                taskDone();
                                return;
                            }
                            // The tiny track is attached whenever both the tiny stream and the
                            // tiny track exist, but the tiny stream reaches the connection only
                            // when tiny streams are supported.
                            if (tinyStream != null && RongRTCLocalSourceManager.getInstance().getTinyVideoTrack() != null) {
                                tinyStream.addTrack(RongRTCLocalSourceManager.getInstance().getTinyVideoTrack());
                            }
                            if (isSupportTinyStream && tinyStream != null) {
                                if (!rongRTCConnectionClient.addStream(tinyStream)) {
                                    ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                            RTCErrorCode.ConnectionAddStreamFailed,
                                            "roomId",
                                            roomId
                                    );
                                    onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                                    taskDone();
                                    return;
                                } else {
                                    // Stats report the tiny stream as an extra video stream under
                                    // its own id.
                                    reportStreams.add(new RongRTCStream(tinyStream.getId(), MediaType.VIDEO));
                                }
                            }
                        }
                    } else {
                        // Each custom video stream has its own media stream in the source manager;
                        // the first video track of that stream, if any, is attached to the output
                        // stream.
                        MediaStream customStream = RongRTCLocalSourceManager.getInstance()
                                .getCustomMediaStream(localAvStream);
                        if (customStream != null && !customStream.videoTracks.isEmpty()) {
                            localAvStream.setRongRTCVideoTrack(customStream.videoTracks.get(0));
                        }

                        // The limit check is strict. With a maximum of 10, a connection already
                        // holding 10 published streams passes, and one holding 11 fails.
                        if (rongRTCConnectionClient.getPublishedStreamSize() > RongMediaSignalClient.getInstance().getMaxStreamCount()) {
                            ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                    RTCErrorCode.RongRTCCodePublishStreamsHasReachedMaxCount,
                                    "roomId",
                                    roomId
                            );
                            onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodePublishStreamsHasReachedMaxCount);
                            taskDone();
                            return;
                        }


                        // A custom stream missing from the source manager is skipped rather than
                        // treated as a failure.
                        if (customStream != null && !rongRTCConnectionClient.addStream(customStream)) {
                            ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                    RTCErrorCode.ConnectionAddStreamFailed,
                                    "roomId",
                                    roomId
                            );
                            onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                            taskDone();
                            return;
                        }
                    }
                    // Each loop pass, whichever branch ran, ends by adding the main stream to the
                    // connection and aborts the task if that add fails.
                    if (!rongRTCConnectionClient.addStream(mediaStream)) {
                        ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                RTCErrorCode.ConnectionAddStreamFailed,
                                "roomId",
                                roomId
                        );
                        onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                        taskDone();
                        return;
                    }
                }

                // restartIce is forwarded, so callers can request an ICE restart as part of this
                // negotiation.
                rongRTCConnectionClient.exchangeRemoteSDP(restartIce, new RongRTCConnectionClient.ExchangeSDPCallBack() {
                    @Override
                    public void onSuccess(final List<MediaResourceInfo> publishMedialist, final Object extra) {
                        FinLog.i(TAG, "publish-exchangeRemoteSDP success");
                        // Copies server-assigned ids, URIs and mute states into the local user's
                        // streams; throws if setLocalUser was never called.
                        initLocalUserMedia(publishMedialist);
                        // publish holds the server's full list, while newPublish keeps one entry
                        // per requested stream, the first whose media type and tag match. For
                        // example, with audio and video already live and one new custom video
                        // requested, publish has three entries and newPublish has one.
                        final String publish = parsePublishData(publishMedialist);
                        ArrayList<MediaResourceInfo> newPublish = new ArrayList<>();
                        for (RongRTCAVOutputStream newnativeStream : localAvStreams) {
                            for (MediaResourceInfo info : publishMedialist) {
                                if (newnativeStream.getMediaType() == info.getType() &&
                                        TextUtils.equals(newnativeStream.getTag(), info.getTag())) {
                                    newPublish.add(info);
                                    break;
                                }
                            }
                        }
                        byte[] content = new PublishResourceMessage(newPublish).encode();
                        // new String(byte[]) decodes the message bytes with the platform default
                        // charset.
                        String messageContent = new String(content);
                        FinLog.d(TAG, "publish = " + publish);
                        // Stores the full list under "uris" for this user and passes the encoded
                        // publish message along with it.
                        IMLibRTCClient.getInstance().rtcPutInnerDatum(roomId, TYPE_USER, PUBLISH_RESOURCE_DATA_KEY,
                                publish, "RCRTC:PublishResource", messageContent, new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // When update is set and a local user exists,
                                        // CenterManager's record of old local streams is replaced
                                        // with the user's current output streams.
                                        if (update && CenterManager.getInstance().getLocalUser() != null) {
                                            CenterManager.getInstance().changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser()
                                                    .getLocalAVStreams());
                                        }
                                        RongRtcStatMagr.instance.reportPublish(true, reportStreams);
                                        // Outcome selection: a data callback with no extra data
                                        // fails with LiveInfoIsNull, no data callback lets the
                                        // plain callback succeed, and a data callback with extra
                                        // data gets parsed live info. If neither callback is set,
                                        // nothing is reported.
                                        if (extra == null || dataCallback == null) {
                                            if (dataCallback != null) {
                                                ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                                        RTCErrorCode.LiveInfoIsNull,
                                                        "roomId",
                                                        roomId
                                                );

                                                dataCallback.onFailed(RTCErrorCode.LiveInfoIsNull);
                                            } else if (callBack != null) {
                                                ReportUtil.appRes(ReportUtil.TAG.PUBLISHAVSTREAM,
                                                        roomId
                                                );
                                                callBack.onSuccess();

                                            }
                                        } else {
                                            // liveUrl becomes null when the key is absent, whereas
                                            // optString turns a missing configUrl into an empty
                                            // string; user and room ids come from CenterManager,
                                            // not from this class's fields.
                                            JSONObject jsonObject = (JSONObject) extra;
                                            RongRTCLiveInfo liveRoom = new RongRTCLiveInfo();
                                            try {
                                                liveRoom.setLiveUrl(jsonObject.has("liveUrl") ? jsonObject.getString
                                                        ("liveUrl") : null);
                                                liveRoom.setConfigUrl(jsonObject.optString("configUrl"));
                                                liveRoom.setUserId(CenterManager.getInstance().getUserId());
                                                liveRoom.setRoomId(CenterManager.getInstance().getRoomId());
                                                ReportUtil.appRes(ReportUtil.TAG.PUBLISHAVSTREAM,
                                                        roomId
                                                );
                                                dataCallback.onSuccess(liveRoom);
                                            } catch (Exception e) {
                                                // A JSON failure is logged, reported together with
                                                // the raw extra data, and returned to the caller as
                                                // JsonParseError.
                                                FinLog.e(TAG, e.getMessage());
                                                ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                                        "roomId|code|desc",
                                                        roomId,
                                                        RTCErrorCode.JsonParseError.getValue(),
                                                        "Exception: " + e.getMessage() + " , json: " + ((JSONObject) extra).toString()
                                                );
                                                dataCallback.onFailed(RTCErrorCode.JsonParseError);
                                            }
                                        }
                                        // taskDone runs after whichever callback branch fired.
                                        taskDone();
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode e) {
                                        ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                                "roomId|code|desc",
                                                roomId,
                                                e.getValue(),
                                                e.getMessage()
                                        );
                                        // Any IM storage error is reported with its own code but
                                        // reaches the caller as RongRTCCodeIMError.
                                        onErrorOccur(callBack, dataCallback,
                                                RTCErrorCode.RongRTCCodeIMError);

                                        taskDone();
                                    }
                                });
                    }

                    @Override
                    public void onFailed(final RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM,
                                errorCode,
                                "roomId",
                                roomId
                        );
                        // Negotiation failures pass their own error code to the caller unchanged.
                        onErrorOccur(callBack, dataCallback, errorCode);

                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(publishTask);
    }

    /**
     * Delivers a failure to at most one listener: callBack when present, otherwise dataCallback.
     * With both null, the error goes nowhere.
     */
    private void onErrorOccur(RongRTCResultUICallBack callBack,
                              RongRTCDataResultCallBack dataCallback,
                              RTCErrorCode errorCode) {
        if (callBack != null) {
            callBack.onFailed(errorCode);
        } else if (dataCallback != null) {
            dataCallback.onFailed(errorCode);
        }
    }

    /**
     * Non-live publish: update on, no ICE restart, and the result goes to the UI callback only.
     */
    public void publishResource(final List<RongRTCAVOutputStream> localAvStreams,
                                final RongRTCResultUICallBack callBack) {
        publishResource(true, false, localAvStreams, callBack, null);
    }

    /**
     * Video tracks come first, then audio; a null stream yields an empty list.
     */
    private List<MediaStreamTrack> getAllTracks(MediaStream stream) {
        List<MediaStreamTrack> allTracks = new ArrayList<>();
        if (stream != null) {
            allTracks.addAll(stream.videoTracks);
            allTracks.addAll(stream.audioTracks);
        }

        return allTracks;
    }


    /**
     * Queues a task that detaches the given streams from the connection, renegotiates, then stores
     * the list of what remains published and announces the removed resources. update means the
     * same as in publishResource.
     */
    public void unPublishResource(final boolean update, final List<RongRTCAVOutputStream> localAvStreams, final RongRTCResultUICallBack callBack) {
        ReportUtil.appTask(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId", roomId);

        // Unlike publishResource, the empty-list error is reported whether or not a callback
        // exists, and it is delivered only when one does.
        if (localAvStreams == null || localAvStreams.size() == 0) {
            ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                    "roomId|code|desc",
                    roomId,
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "unPublish Stream List is Empty"
            );

            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        Task unPublishResource = new Task() {
            @Override
            public void run() {
                // Checked inside the task, since init may not have run by the time the task
                // executes.
                if (rongRTCConnectionClient == null) {
                    ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                            RTCErrorCode.RongRTCCodeRTCConnectionIsNull,
                            "roomId",
                            roomId
                    );

                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    taskDone();
                    return;
                }
                // Unpublishing needs the shared main stream; without it the else branch below
                // fails with PublishMediaStreamIsNull.
                if (RongRTCLocalSourceManager.getInstance().getMediaStream() != null) {
                    // Stats entries are built from each stream's media id and type before
                    // release() runs further down.
                    List<RongRTCStream> reportStreams = new ArrayList<>();
                    for (RongRTCAVOutputStream localAvStream : localAvStreams) {
                        reportStreams.add(new RongRTCStream(localAvStream.getMediaId(), localAvStream.getMediaType()));
                    }
                    for (RongRTCAVOutputStream localAvStream : localAvStreams) {
                        if ("RongCloudRTC".equals(localAvStream.getTag())) {
                            MediaStream mediaStream = RongRTCLocalSourceManager.getInstance().getMediaStream();

                            MediaStream tinyStream = RongRTCLocalSourceManager.getInstance().getTinyMediaStream();
                            if (mediaStream == null) {
                                ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                                        RTCErrorCode.PublishMediaStreamIsNull,
                                        "roomId",
                                        roomId
                                );
                                if (callBack != null) {
                                    callBack.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
                                }
                                taskDone();
                                return;
                            }
                            // For default-tag video, the first video track leaves the main stream,
                            // and the tiny stream, if any, is added to the stats list and removed
                            // from the connection. A failed removal aborts with
                            // RongRTCCodeRTCConnectionIsNull.
                            if (localAvStream.getMediaType() == MediaType.VIDEO) {
                                if (mediaStream != null && mediaStream.videoTracks != null && mediaStream.videoTracks.size() > 0) {
                                    VideoTrack videoTrack = mediaStream.videoTracks.get(0);
                                    mediaStream.removeTrack(videoTrack);
                                }
                                if (rongRTCConnectionClient != null) {
                                    if (tinyStream != null)
                                        reportStreams.add(new RongRTCStream(tinyStream.getId(), MediaType.VIDEO));
                                    if (tinyStream != null && !rongRTCConnectionClient.removeStream(tinyStream)) {
                                        ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                                                RTCErrorCode.RongRTCCodeRTCConnectionIsNull,
                                                "roomId",
                                                roomId
                                        );
                                        if (callBack != null) {
                                            callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                                        }
                                        taskDone();
                                        return;
                                    }
                                }
                            } else {
                                // For default-tag audio only the first audio track is removed; the
                                // main stream itself stays on the connection.
                                if (localAvStream.getMediaType() == MediaType.AUDIO) {
                                    if (mediaStream != null && mediaStream.audioTracks != null && mediaStream.audioTracks.size() > 0) {
                                        AudioTrack audioTrack = mediaStream.audioTracks.get(0);
                                        mediaStream.removeTrack(audioTrack);
                                    }
                                }
                            }

                        } else {
                            // A custom stream is removed from the connection as a whole, and a
                            // false result from removeStream does not stop the loop.
                            MediaStream mediaStream = RongRTCLocalSourceManager.getInstance()
                                    .getCustomMediaStream(localAvStream);
                            if (rongRTCConnectionClient != null && mediaStream != null) {
                                rongRTCConnectionClient.removeStream(mediaStream);
                            }
                        }
                    }
                    // Each resource description is constructed from its stream before that
                    // stream's release() call.
                    final List<MediaResourceInfo> unPublishResourceList = new ArrayList<>();
                    for (RongRTCAVOutputStream info : localAvStreams) {
                        MediaResourceInfo mediaResourceInfo = new MediaResourceInfo(info);
                        unPublishResourceList.add(mediaResourceInfo);
                        info.release();
                    }
                    // Uses the single-argument exchangeRemoteSDP, as userLeft does, rather than
                    // the restartIce overload.
                    rongRTCConnectionClient.exchangeRemoteSDP(new RongRTCConnectionClient.ExchangeSDPCallBack() {
                        @Override
                        public void onSuccess(List<MediaResourceInfo> publishMedialist, Object extra) {
                            // After negotiation the server's list describes what stays published;
                            // it is stored under the same key, while the message carries only the
                            // removed resources.
                            final String publish = parsePublishData(publishMedialist);
                            byte[] content = new UnPublishResourceMessage(unPublishResourceList).encode();
                            String messageContent = new String(content);
                            IMLibRTCClient.getInstance().rtcPutInnerDatum(roomId, TYPE_USER, PUBLISH_RESOURCE_DATA_KEY,
                                    publish, "RCRTC:UnpublishResource", messageContent, new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            RongRtcStatMagr.instance.reportPublish(false, reportStreams);
                                            if (update && CenterManager.getInstance().getLocalUser() != null) {
                                                CenterManager.getInstance().changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser()
                                                        .getLocalAVStreams());
                                            }
                                            ReportUtil.appRes(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                                                    roomId
                                            );
                                            if (callBack != null) {
                                                callBack.onSuccess();
                                            }
                                            taskDone();
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode e) {
                                            ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                                                    "roomId|code|desc",
                                                    roomId,
                                                    e.getValue(),
                                                    e.getMessage()
                                            );
                                            if (callBack != null) {
                                                // IM errors are mapped through RTCErrorCode.valueOf
                                                // on their numeric value, whereas publishResource
                                                // reports RongRTCCodeIMError.
                                                callBack.onFailed(RTCErrorCode.valueOf(e.getValue()));
                                            }
                                            taskDone();
                                        }
                                    });
                        }

                        @Override
                        public void onFailed(RTCErrorCode errorCode) {
                            ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                                    errorCode,
                                    "roomId",
                                    roomId
                            );

                            if (callBack != null) {
                                callBack.onFailed(errorCode);
                            }
                            taskDone();
                        }
                    });
                } else {
                    ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM,
                            RTCErrorCode.PublishMediaStreamIsNull,
                            "roomId",
                            roomId
                    );
                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
                    }
                    taskDone();
                }
            }
        };
        MediaServerRTCManager.getInstance().offerTask(unPublishResource);
    }


    /**
     * Convenience overload with update on.
     */
    public void unPublishResource(final List<RongRTCAVOutputStream> localAvStreams, final RongRTCResultUICallBack callBack) {
        unPublishResource(true, localAvStreams, callBack);
    }

    /**
     * Marks the given remote streams SUBSCRIBING and renegotiates through subscribeRemoteSDP. On
     * success they move to SUBSCRIBED, and on failure they return to INIT.
     */
    public void subscribeResources(final List<RongRTCAVInputStream> inputStreams, final RongRTCResultUICallBack callBack) {

        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBEAVSTREAM,
                "roomId|streams",
                CenterManager.getInstance().getRoomId(),
                ReportUtil.streamToString(inputStreams)
        );

        // Checked before queuing, so an empty request never enters the task queue.
        if (inputStreams == null || inputStreams.size() == 0) {
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM,
                    "roomId|code|desc",
                    roomId,
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "subscribeResources, input stream is empty."
            );
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        Task subscribeTask = new Task() {
            @Override
            public void run() {
                // The start time is taken when the task runs, so the logged cost covers
                // negotiation only, not time spent waiting in the queue.
                final long currentTime = System.currentTimeMillis();
                FinLog.d(TAG, "subscribeResources() run");
                if (rongRTCConnectionClient == null) {
                    ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM,
                            RTCErrorCode.RongRTCCodeRTCConnectionIsNull,
                            "roomId",
                            roomId
                    );

                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    taskDone();
                    return;
                }

                for (RongRTCAVInputStream inputStream : inputStreams) {
                    // Only INIT streams change state here, and both result handlers act only on
                    // SUBSCRIBING ones. So a stream that is already SUBSCRIBED stays SUBSCRIBED
                    // even if this negotiation fails.
                    if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.INIT)) {
                        inputStream.setAVInputStreamState(RongRTCAVInputStreamState.SUBSCRIBING);
                    }
                    FinLog.d(TAG, "subscribeResources() inputStream.getMediaUrl(): " + inputStream.getMediaUrl() + " " +
                            "type: " + inputStream.getMediaType());
                }
                rongRTCConnectionClient.subscribeRemoteSDP(new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription sessionDescription) {

                        long endTime = System.currentTimeMillis();
                        FinLog.d(TAG, "subscribeResources onSuccess() costTime = " + (endTime - currentTime));
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            // Only streams still in SUBSCRIBING move forward; a state set by
                            // something else in the meantime is left as it is.
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBING)) {
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.SUBSCRIBED);
                            }
                        }
                        ReportUtil.appRes(ReportUtil.TAG.SUBSCRIBEAVSTREAM,
                                roomId
                        );

                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM,
                                errorCode,
                                "roomId",
                                roomId
                        );
                        FinLog.e(TAG, "subscribeResources onFailed() errorCode: " + errorCode);
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBING)) {
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.INIT);
                            }
                        }
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                        taskDone();
                    }
                }

                );
            }
        };
        MediaServerRTCManager.getInstance().offerTask(subscribeTask);
    }

    /**
     * Delegates to onUnSubscribeResources.
     */
    public void unSubscribeResources(final List<RongRTCAVInputStream> inputStreams, final RongRTCResultUICallBack callBack) {
        onUnSubscribeResources(inputStreams, callBack);

    }

    /**
     * Mirrors subscribeResources: SUBSCRIBED streams become UNSUBSCRIBING and the same
     * subscribeRemoteSDP renegotiation runs. Success returns them to INIT, and failure restores
     * SUBSCRIBED. Streams in any other state are left untouched.
     */
    public void onUnSubscribeResources(final List<RongRTCAVInputStream> inputStreams, final RongRTCResultUICallBack callBack) {
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM,
                "roomId|streams",
                CenterManager.getInstance().getRoomId(),
                ReportUtil.streamToString(inputStreams)
        );
        if (inputStreams == null || inputStreams.size() == 0) {
            ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM,
                    "roomId|code|desc",
                    roomId,
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "unSubscribe streamList is empty"
            );
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        Task unSubscribeResources = new Task() {
            @Override
            public void run() {
                FinLog.i(TAG, "unSubscribeResources run()");
                if (rongRTCConnectionClient == null) {
                    ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM,
                            RTCErrorCode.RongRTCCodeRTCConnectionIsNull,
                            "roomId",
                            roomId
                    );

                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    taskDone();
                    return;
                }
                for (RongRTCAVInputStream inputStream : inputStreams) {
                    if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBED)) {
                        inputStream.setAVInputStreamState(RongRTCAVInputStreamState.UNSUBSCRIBING);
                    }
                }

                rongRTCConnectionClient.subscribeRemoteSDP(new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription sessionDescription) {
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.UNSUBSCRIBING)) {
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.INIT);
                            }
                        }
                        // Unsubscribe stats cover the whole input list, not only the streams whose
                        // state changed.
                        RongRtcStatMagr.instance.reportUnSubscribe(inputStreams);

                        ReportUtil.appRes(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM,
                                roomId
                        );
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM,
                                errorCode,
                                "roomId",
                                roomId
                        );
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.UNSUBSCRIBING)) {
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.SUBSCRIBED);
                            }
                        }
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                        FinLog.e(TAG, "unSubscribeResources onFailed() errorCode: " + errorCode);
                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(unSubscribeResources);
    }


    /**
     * Announces a change to already published resources without renegotiating. It updates local
     * output streams from mediaInfoList, stores that full list under "uris", and sends
     * modifyResourceList as the message. Calling it outside a room fails at once with
     * RongRTCCodeNotInRoom.
     */
    public void modifyResource(final List<MediaResourceInfo> mediaInfoList, final List<MediaResourceInfo> modifyResourceList, final RongRTCResultCallBack callback) {
        if (CenterManager.getInstance().isInRoom()) {
            String publish = parsePublishData(mediaInfoList);
            FinLog.i(TAG, "setRTCUserData publish " + publish);
            // Local stream states are updated before the store is attempted; this throws if no
            // local user was set.
            initLocalUserMedia(mediaInfoList);
            if (CenterManager.getInstance().getRongRTCRoom() != null) {
                // The target room comes from CenterManager's room object, not from this class's
                // roomId field.
                final String roomId = CenterManager.getInstance().getRongRTCRoom().getRoomId();
                if (!TextUtils.isEmpty(roomId)) {
                    ModifyResourceMessage modifyResourceMessage = new ModifyResourceMessage(modifyResourceList);
                    byte[] msgContent = modifyResourceMessage.encode();
                    String content = new String(msgContent);
                    IMLibRTCClient.getInstance().rtcPutInnerDatum(roomId, TYPE_USER, PUBLISH_RESOURCE_DATA_KEY, publish,
                            "RCRTC:ModifyResource", content, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    FinLog.i(TAG, "modifyResource :onSuccess.");
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                    FinLog.e(TAG, "modifyResource :ErrorCode :" + e.getValue());
                                    if (callback != null) {
                                        // IM errors are converted through RTCErrorCode.valueOf on
                                        // their numeric value.
                                        callback.onFailed(RTCErrorCode.valueOf(e.getValue()));
                                    }
                                }
                            });
                }
            }
        } else {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            }
        }
    }

    /**
     * Queues a renegotiation after ICE loss or a network change; unless it exits early, the task
     * stays open until ReconnectCallBack finishes it.
     */
    private void startReconnected() {
        FinLog.v(TAG, "startReconnected()");
        Task reconnectTask = new Task() {
            @Override
            public void run() {
                // Marked disconnected as soon as the task runs, before it is known whether
                // renegotiation can start.
                isConnected = false;
                // A missing or closing connection ends the task at once.
                if (rongRTCConnectionClient == null || isClosing) {
                    taskDone();
                    return;
                }
                // Without a live URL, the ordinary session renegotiates with an ICE restart; with
                // one, the live SDP for that URL is requested again.
                if (TextUtils.isEmpty(mLiveUrl)) {
                    // The task itself is passed in, so the callback can call taskDone once
                    // retrying stops.
                    rongRTCConnectionClient.exchangeRemoteSDP(true, new ReconnectCallBack(this));
                } else {
                    rongRTCConnectionClient.subscribeLiveSDP(mLiveUrl, new ReconnectCallBack(this));
                }
            }
        };
        MediaServerRTCManager.getInstance().offerTask(reconnectTask);
    }


    /**
     * Queues a plain renegotiation and ends the task on either outcome; the caller receives no
     * result.
     */
    public void userLeft() {
        FinLog.v(TAG, "userLeft");
        Task userLeftTask = new Task() {
            @Override
            public void run() {
                if (rongRTCConnectionClient == null || isClosing) {
                    taskDone();
                    return;
                }
                rongRTCConnectionClient.exchangeRemoteSDP(new RongRTCConnectionClient.ExchangeSDPCallBack() {
                    @Override
                    public void onSuccess(List<MediaResourceInfo> publishMedialist, Object extra) {
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        taskDone();
                    }
                });

            }
        };
        MediaServerRTCManager.getInstance().offerTask(userLeftTask);

    }

    /**
     * Joins a live stream by URL: it remembers the URL for reconnects, then queues a task that
     * negotiates the live SDP.
     */
    public void subscribeLiveResources(final String liveUrl, final JoinLiveUICallBack joinLiveUICallBack) {
        // Stored before validation, so an empty URL also clears a previous one, and later
        // reconnects fall back to exchangeRemoteSDP.
        mLiveUrl = liveUrl;
        if (TextUtils.isEmpty(liveUrl)) {

            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM,
                    "code|desc",
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "liveUrl is empty."
            );

            if (joinLiveUICallBack != null) {
                FinLog.d(TAG, "subscribeLiveResources, liveUrl is empty.");
                joinLiveUICallBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        Task subscribeTask = new Task() {
            @Override
            public void run() {
                final long currentTime = System.currentTimeMillis();
                FinLog.i(TAG, "subscribeLiveResources() run -- " + liveUrl);
                if (rongRTCConnectionClient == null) {
                    if (joinLiveUICallBack != null) {
                        joinLiveUICallBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    FinLog.i(TAG, "subscribeLiveResources() run -- onFailed RongRTCCodeRTCConnectionIsNull");
                    ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM,
                            RTCErrorCode.RongRTCCodeRTCConnectionIsNull
                    );
                    taskDone();
                    return;
                }
                rongRTCConnectionClient.subscribeLiveSDP(liveUrl, new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription sessionDescription) {
                        // Success is reported with code 0.
                        ReportUtil.appRes(ReportUtil.TAG.SUBSCRIBELIVESTREAM,
                                "code",
                                0
                        );
                        long endTime = System.currentTimeMillis();
                        FinLog.i(TAG, "subscribeLiveSDP onSuccess() costTime = " + (endTime - currentTime));
                        if (joinLiveUICallBack != null) {
                            joinLiveUICallBack.onSuccess();
                        }
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM,
                                errorCode
                        );
                        FinLog.e(TAG, "subscribeLiveSDP onFailed() errorCode: " + errorCode);

                        if (joinLiveUICallBack != null ) {
                            joinLiveUICallBack.onFailed(errorCode);
                        }
                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(subscribeTask);
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    private boolean isNetWorkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) CenterManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setLocalUser(RongRTCLocalUser localUser) {
        this.localUser = localUser;
    }

    /**
     * For each server entry, every local output stream with the same media type and tag is
     * updated; entries with no match change nothing.
     */
    private void initLocalUserMedia(List<MediaResourceInfo> publishMedialist) {
        if (localUser == null) {
            throw new RuntimeException("initLocalUserMedia() local User is null !");
        }
        for (MediaResourceInfo info : publishMedialist) {
            for (RongRTCAVOutputStream outputStream : localUser.getLocalAVStreams()) {
                if (info.getType() == outputStream.getMediaType() && info.getTag().equals
                        (outputStream.getTag())) {
                    updateOutputStreamState(outputStream, info);
                }
            }
        }
    }

    /**
     * Updates only local streams that have no media URL yet when the matching server entry carries
     * a URI, and returns true if at least one such stream was updated; a null local user or null
     * list returns false.
     */
    private boolean makeSurePublishResource(List<MediaResourceInfo> publishMedialist) {
        boolean makeSureSucceed = false;
        if (localUser != null && publishMedialist != null) {
            for (MediaResourceInfo info : publishMedialist) {
                for (RongRTCAVOutputStream outputStream : localUser.getLocalAVStreams()) {
                    if (info.getType() == outputStream.getMediaType() && info.getTag().equals
                            (outputStream.getTag())) {
                        if (TextUtils.isEmpty(outputStream.getMediaUrl()) && !TextUtils.isEmpty(info.getUri())) {
                            makeSureSucceed = true;
                            updateOutputStreamState(outputStream, info);
                        }
                    }
                }
            }
        }
        return makeSureSucceed;
    }


    /**
     * Copies the server's stream id, type and URI onto the local stream, then writes the mute
     * state into both objects. Mute applies to default-tag video and to audio of any tag. For
     * example, with video capture muted, a default-tag video entry and its stream both become
     * DISABLED, while a custom-tag video keeps its state.
     */
    private void updateOutputStreamState(RongRTCAVOutputStream outputStream, MediaResourceInfo info) {
        outputStream.setMediaId(info.getStreamId());
        outputStream.setMediaType(info.getType());
        outputStream.setMediaUrl(info.getUri());
        if (info.getType().equals(MediaType.VIDEO) && TextUtils.equals(info.getTag(), "RongCloudRTC")) {
            if (RongRTCCapture.getInstance().isMuteVideo()) {
                info.setResourceState(ResourceState.DISABLED);
                outputStream.setResourceState(ResourceState.DISABLED);
            } else {
                info.setResourceState(ResourceState.NORMAL);
                outputStream.setResourceState(ResourceState.NORMAL);
            }
        }
        if (info.getType().equals(MediaType.AUDIO)) {
            if (RongRTCCapture.getInstance().isMuteAudio()) {
                info.setResourceState(ResourceState.DISABLED);
                outputStream.setResourceState(ResourceState.DISABLED);
            } else {
                info.setResourceState(ResourceState.NORMAL);
                outputStream.setResourceState(ResourceState.NORMAL);
            }
        }
    }

    /**
     * isClosing is raised only while close() runs, and only when a client exists. mLiveUrl is
     * cleared, so a later session starts without live reconnects, and the client reference itself
     * is kept.
     */
    public void release() {
        if (!isClosing) {
            FinLog.v(TAG, "release rongRTCConnectionClient start");
            if (rongRTCConnectionClient != null) {
                isClosing = true;
                rongRTCConnectionClient.close();
            }
            mLiveUrl = null;
            isClosing = false;
            FinLog.v(TAG, "release rongRTCConnectionClient end");
        }
    }

    public void setSupportTinyStream(boolean supportTinyStream) {
        isSupportTinyStream = supportTinyStream;
    }

    /**
     * Reconnects only when the state changes to something other than NONE while a connection
     * exists inside a room. For example, NONE followed by another state triggers one reconnect,
     * repeating that same state does nothing, and a drop to NONE is only recorded. The first
     * non-NONE state counts as a change, because netState starts as null.
     */
    public void onNetStateChanged(NetState state) {
        FinLog.v(TAG, "onNetStateChanged state = " + state);
        if (netState != state && state != NetState.NONE) {
            if (rongRTCConnectionClient != null && CenterManager.getInstance().isInRoom()) {
                startReconnected();
            }
        }
        // Recorded even when no reconnect happens, so the next call compares against it.
        netState = state;
    }

    public NetState getNetState() {
        return netState;
    }

    /**
     * With a usable connection the client renders the track. Otherwise the sink is attached to the
     * track directly, and any exception from that is logged and swallowed.
     */
    public void renderVideoTrack(VideoTrack videoTrack, VideoSink sink) {
        if (rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable()) {
            rongRTCConnectionClient.renderVideoTrack(videoTrack, sink);
            FinLog.v(TAG, "renderVideoTrack:: " + videoTrack);
        } else {
            FinLog.v(TAG, "renderVideoTrack:: " + videoTrack);
            try {
                videoTrack.addSink(sink);
            } catch (Exception e) {
                FinLog.e(TAG, "addSink error : " + e.getMessage());
            }
        }
    }

    /**
     * Does nothing when the connection is missing or unavailable, so in that case the observer is
     * never called.
     */
    public void getStatus(StatsObserver observer, MediaStreamTrack track) {
        if (rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable()) {
            rongRTCConnectionClient.getStatus(observer, track);
        }
    }

    /**
     * Returns null, not an empty list, when there is no usable connection.
     */
    public List<RtpReceiver> getReceivers() {
        return rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable() ? rongRTCConnectionClient.getReceivers() : null;
    }

    public RongRTCConnectionClient getRongRTCConnectionClient() {
        return rongRTCConnectionClient;
    }

    /**
     * Holder idiom: the instance is created when this nested class is first loaded.
     */
    private static class SingletonHolder {
        static RongRTCPubSubClient instance = new RongRTCPubSubClient();
    }

    /**
     * Serves both reconnect paths, receiving both exchangeRemoteSDP and subscribeLiveSDP results,
     * and holds the reconnect task so it can finish it.
     */
    private class ReconnectCallBack implements RongRTCConnectionClient.ExchangeSDPCallBack, SubscribeSDPCallback {
        private Task task;

        public ReconnectCallBack(Task task) {
            this.task = task;
        }

        @Override
        public void onSuccess(List<MediaResourceInfo> publishMedialist, Object extra) {
            // Either kind of success marks the client connected and ends the reconnect task.
            isConnected = true;
            task.taskDone();
        }

        @Override
        public void onSuccess(SessionDescription sessionDescription) {
            isConnected = true;
            task.taskDone();
        }

        @Override
        public void onFailed(RTCErrorCode errorCode) {
            // Keep retrying while the connection and the network are still usable.
            if (rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable() && isNetWorkAvailable()) {
                // Each retry reads mLiveUrl again, so a live URL set or cleared in the meantime
                // switches the path. Retries start immediately and continue until one succeeds or
                // the connection or network check fails, which ends the task.
                if (TextUtils.isEmpty(mLiveUrl)) {
                    rongRTCConnectionClient.exchangeRemoteSDP(true, this);
                } else {
                    rongRTCConnectionClient.subscribeLiveSDP(mLiveUrl, this);
                }
            } else task.taskDone();
        }
    }
}
