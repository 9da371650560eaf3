/*
 * Manages one WebRTC peer connection for a user: it builds the connection from the shared local
 * factory and config, negotiates SDP with the media server through RongMediaSignalClient, and
 * reports remote tracks and ICE events to a RongRTCConnectionEvents listener. Negotiation goes
 * createOffer, then the signalling server, then setRemoteDescription; once that has succeeded,
 * later subscriptions can take a server offer and answer it instead. Remote SDP is rewritten
 * before it is applied, putting the configured video codec first and adding bitrate and opus
 * parameters. A background HandlerThread polls statistics every second into StatusReportParser,
 * sharing userIdTrackIdMap with the track callbacks. close() stops polling, disposes the
 * connection and notifies the listener once.
 */
package cn.rongcloud.rtc.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.DataChannel;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.PeerConnectionFactory;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.core.RtpTransceiver;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.connection.RongRTCConnectionEvents;
import cn.rongcloud.rtc.engine.report.StatusReportParser;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RongRTCConnectionClient {
    private static final String TAG = "RongRTCConnectionClient";
    /**
     * fmtp parameter appended by setStartBitrate only when it edits a video codec; its value is
     * written in kbps unchanged.
     */
    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    /**
     * Opus fmtp parameter written by setStartBitrate; its value is the configured kbps multiplied
     * by 1000, so 32 kbps becomes 32000.
     */
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";

    /**
     * Maps remote track id to the user id parsed from its stream id; filled in onAddTrack, pruned
     * in onRemoveStream, cleared in close(), and read by the stats parser. Every access locks the
     * map itself.
     */
    public HashMap<String, String> userIdTrackIdMap = new HashMap<>();

    private RongRTCConnectionEvents events;
    /**
     * Single observer instance passed to createPeerConnection; its callbacks run on WebRTC threads
     * and forward to events.
     */
    private final PCObserver pcObserver = new PCObserver();
    private PeerConnectionFactory factory;
    /**
     * Null until createRongRTCConnectionInternal succeeds and again after closeInternal disposes
     * it; every public operation checks it under the client's lock.
     */
    private PeerConnection mRongRTCConnection;
    private RongRTCLocalSdpObserver rongRTCLocalSdpObserver;
    private RongCenterConfig rongRTCConfig;

    private RongRTCRemoteSdpObserver rongRTCRemoteSdpObserver;

    private OfferStatus offerStatus = OfferStatus.DONE;

    /**
     * Created fresh each time the connection is built and set to null by drainCandidates once its
     * entries are handed to the connection.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;


    private boolean isError;
    public String userID;
    SessionDescription localSdp;
    private boolean isInitiator;
    private String VIDEO_TYPE_SCREEN = "_screen";

    private HandlerThread reportThread;
    private Handler reportHandler;

    private MediaConstraints sdpMediaConstraints;
    /**
     * Set true only after a full offer/answer round in createOffer succeeds; subscribeRemoteSDP
     * uses it to choose between answering a server offer and running a full exchange.
     */
    private boolean everOfferIsCreated = false;

    /**
     * Guards closeInternal against re-entry and makes createOffer, setRemoteDescription and
     * renderVideoTrack refuse work while teardown runs; it is reset to false once teardown
     * finishes.
     */
    private boolean isClosing = false;
    public long streamtype;

    /**
     * Polling task run on the report thread: while the connection and parser exist it asks for
     * stats and reschedules itself one second later, otherwise it stops. Locking the client keeps
     * it from racing closeInternal's dispose.
     */
    private Runnable mReport = new Runnable() {
        @Override
        public void run() {
            synchronized (RongRTCConnectionClient.this) {
                if (mRongRTCConnection != null && statusReportParser != null) {
                    boolean status = mRongRTCConnection.getStats(statsObserver, null);
                    if (!status) {
                        FinLog.e(TAG, "getStats() returns false!");
                    }
                    reportHandler.postDelayed(this, 1000);
                } else {
                    reportHandler.removeCallbacks(mReport);
                }
            }
        }
    };

    StatusReportParser statusReportParser = new StatusReportParser();
    /**
     * Stats results arrive on a WebRTC thread; they are posted back to the report thread so
     * parsing runs serialized with the polling, and the map lock keeps onAddTrack and
     * onRemoveStream from changing track ownership mid-parse.
     */
    private StatsObserver statsObserver = new StatsObserver() {
        @Override
        public void onComplete(final StatsReport[] statsReports) {
            reportHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (userIdTrackIdMap) {
                        statusReportParser.parse(statsReports, userIdTrackIdMap);
                    }
                }
            });

        }
    };

    /**
     * Builds the connection at once from the factory and config held by RongRTCLocalSourceManager;
     * if the factory is null no connection is created and later calls see a null connection.
     */
    public RongRTCConnectionClient(String userID, RongRTCConnectionEvents events) {
        this.userID = userID;
        this.events = events;
        factory = RongRTCLocalSourceManager.getInstance().getFactory();
        rongRTCConfig = RongRTCLocalSourceManager.getInstance().getRongRTCConfig();

        createRongRTCConnectionInternal();
    }


    /**
     * Uses an empty ICE server list with max-bundle, required RTCP mux, continual gathering, TCP
     * candidates and ECDSA certificates, and passes the DTLS-SRTP key agreement constraint as
     * "false". Connection creation happens under the client lock so readers never see a half-set
     * field. Stats polling starts at the end, so the connection must already exist when getStats
     * runs.
     */
    private void createRongRTCConnectionInternal() {
        if (factory == null || isError) {
            FinLog.e(TAG, "RongRTCConnectionFactory is not created");
            return;
        }

        FinLog.d(TAG, "Create RongRTC connection.");
        queuedRemoteCandidates = new LinkedList<IceCandidate>();
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(
                new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, String.valueOf(false)));
        FinLog.d(TAG, "DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT= " + String.valueOf(false));

        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        synchronized (this) {
            mRongRTCConnection = factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);

            FinLog.d(TAG, "RongRTC connection created." + mRongRTCConnection);
        }
        isInitiator = false;

        Logging.enableTracing(
                "logcat:",
                EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT));
        if (statusReportParser != null) {
            getStats();
        }
    }

    /**
     * Used only after a server offer has been applied as remote description; AnswerSdpObserver
     * then sets the created answer as local description. Its constraints never request an ICE
     * restart.
     */
    private void createAnswer() {
        ReportUtil.libTask(ReportUtil.TAG.CREATEANSWER, "roomId", CenterManager.getInstance().getRoomId());
        if (mRongRTCConnection != null) {
            mRongRTCConnection.createAnswer(new AnswerSdpObserver(), getSdpMediaConstraints(false));
        } else {
            ReportUtil.libError(ReportUtil.TAG.CREATEANSWER, "desc", "PeerConnection Is Null");
        }
    }


    /**
     * Sends a local offer to the given MCU URL and applies the returned SDP as remote description;
     * on success the caller receives that remote SDP. Failures map to the offer error, the
     * signalling error code, or the set-remote error.
     */
    public void subscribeLiveSDP(final String mcuUrl, final SubscribeSDPCallback exchangeSDPCallBack) {
        FinLog.i(TAG, "subscribeLiveSDP");
        // Same reference as the parameter, kept under a separate name for use in the nested
        // callbacks.
        final SubscribeSDPCallback finalExchangeSDPCallBack = exchangeSDPCallBack;

        createOffer(false, new RongRTCLocalSdpObserver.SdpLocalSetListener() {
            @Override
            public void onLocalSdpSetSuccess(SessionDescription description) {
                FinLog.d(TAG, "subscribeLiveSDP onLocalSdpSetSuccess ");
                RongMediaSignalClient.getInstance().subscribeLive(description, mcuUrl, new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(final SessionDescription sessionDescription) {
                        FinLog.i(TAG, "subscribeLive onSuccess ");
                        // Remote SDP goes through the same codec and bitrate rewriting as every
                        // other remote description before the connection applies it.
                        setRemoteDescription(sessionDescription, new RongRTCRemoteSdpObserver.SdpSetRemoteListener() {
                            @Override
                            public void onRemoteSdpSetSuccess() {
                                // Unlike the failure paths, this call is not guarded by a null
                                // check, so a callback must be passed.
                                finalExchangeSDPCallBack.onSuccess(sessionDescription);
                                FinLog.i(TAG, "subscribeLiveSDP onRemoteSdpSetSuccess ");
                            }

                            @Override
                            public void onRemoteSetError(String error) {
                                FinLog.e(TAG, "subscribeLiveSDP onRemoteSetError ");
                                if (finalExchangeSDPCallBack != null) {
                                    finalExchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        FinLog.e(TAG, "subscribeLive onFailed ");
                        if (finalExchangeSDPCallBack != null) {
                            finalExchangeSDPCallBack.onFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onLocalSetError(String error) {
                FinLog.e(TAG, "subscribeLiveSDP onLocalSetError error: " + error);
                if (finalExchangeSDPCallBack != null) {
                    finalExchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError);
                }
            }
        });
    }


    /**
     * Two paths: after a first successful exchange, the server's SDP is fetched for the current
     * room, applied as remote offer, and answered locally; before that, a full local-offer
     * exchange is run. Both report success with a null SDP.
     */
    public void subscribeRemoteSDP(final SubscribeSDPCallback callback) {
        FinLog.i(TAG, "subscribeRemoteSDP");
        if (everOfferIsCreated) {
            RongMediaSignalClient.getInstance().subscribeSDP(CenterManager.getInstance().getRongRTCRoom(), new SubscribeSDPCallback() {
                @Override
                public void onSuccess(SessionDescription sessionDescription) {
                    FinLog.i(TAG, "subscribeRemoteSDP subscribeSDP onSuccess");
                    setRemoteDescription(sessionDescription, new RongRTCRemoteSdpObserver.SdpSetRemoteListener() {
                        @Override
                        public void onRemoteSdpSetSuccess() {
                            FinLog.i(TAG, "subscribeRemoteSDP subscribeSDP onRemoteSdpSetSuccess");
                            // The answer is created asynchronously, so the caller's success fires
                            // once the remote offer is set, without waiting for the local answer
                            // to be applied.
                            createAnswer();
                            callback.onSuccess(null);
                        }

                        @Override
                        public void onRemoteSetError(String error) {
                            FinLog.e(TAG, "setRemoteDescription error: " + error);
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    FinLog.e(TAG, "subscribeSDP error: " + errorCode);
                    if (callback != null) {
                        callback.onFailed(errorCode);
                    }
                }
            });

        } else {
            exchangeRemoteSDP(new ExchangeSDPCallBack() {
                @Override
                public void onSuccess(List<MediaResourceInfo> mMediaResourceInfoList, Object extra) {
                    FinLog.i(TAG, "subscribeRemoteSDP exchangeRemoteSDP onSuccess");
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    FinLog.e(TAG, "subscribeRemoteSDP exchangeRemoteSDP onFailed error: " + errorCode);
                    if (callback != null) {
                        callback.onFailed(errorCode);
                    }
                }
            });
        }
    }


    /**
     * 协商SDP,如果本地没有流,那么就只是发送一个空的offer.将本地流发给远端 此操作需要在房间内进行,否则无法获取房间Id等信息,协商失败
     * 将远端返回的SDP设置为对端的SDP
     */
    public void exchangeRemoteSDP(final ExchangeSDPCallBack exchangeSDPCallBack) {
        FinLog.i(TAG, "exchangeRemoteSDP()");
        createOffer(false, exchangeSDPCallBack);
    }

    /**
     * With restartIce the offer asks for new ICE credentials, and the start, success code 0 and
     * failure of the restart are reported with the room id around the caller's callback; without
     * it this behaves like the one-argument overload.
     */
    public void exchangeRemoteSDP(final boolean restartIce, final ExchangeSDPCallBack exchangeSDPCallBack) {
        if (restartIce) {
            ReportUtil.libTask(ReportUtil.TAG.RESETICE, "roomId", CenterManager.getInstance().getRoomId());
            createOffer(restartIce, new ExchangeSDPCallBack() {
                @Override
                public void onSuccess(List<MediaResourceInfo> mMediaResourceInfoList, Object extra) {
                    ReportUtil.libRes(ReportUtil.TAG.RESETICE, "code|roomId", 0, CenterManager.getInstance().getRoomId());
                    if (exchangeSDPCallBack != null) {
                        exchangeSDPCallBack.onSuccess(mMediaResourceInfoList, extra);
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    ReportUtil.libError(ReportUtil.TAG.RESETICE, "roomId|code|desc", CenterManager.getInstance().getRoomId(), errorCode.getValue(), errorCode.getReason());
                    if (exchangeSDPCallBack != null) {
                        exchangeSDPCallBack.onFailed(errorCode);
                    }
                }
            });
        } else {
            createOffer(restartIce, exchangeSDPCallBack);
        }
    }


    /**
     * Full negotiation: fails at once with NotInRoom when there is no room, otherwise creates and
     * sets a local offer, sends it through the signalling client, applies the server's answer, and
     * only then marks everOfferIsCreated and passes the publish list and tiny-stream data to the
     * caller.
     */
    private void createOffer(final boolean restartIce, final ExchangeSDPCallBack exchangeSDPCallBack) {
        final RongRTCRoom rtcRoom = CenterManager.getInstance().getRongRTCRoom();
        if (rtcRoom == null) {
            if (exchangeSDPCallBack != null) {
                exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            }
            return;
        }
        rtcRoom.getRoomId();
        FinLog.d(TAG, "createOffer() restartIce = " + restartIce);
        createOffer(restartIce, new RongRTCLocalSdpObserver.SdpLocalSetListener() {
            @Override
            public void onLocalSdpSetSuccess(SessionDescription localSdp) {
                FinLog.i(TAG, "onLocalSdpSetSuccess() localSdp type = " + localSdp.type + " " + localSdp.description);
                // The room is looked up again here instead of reusing rtcRoom, so a room change
                // between the check and the local SDP callback is what gets sent.
                RongMediaSignalClient.getInstance().sendSDPOffer(CenterManager.getInstance().getRongRTCRoom(), localSdp,
                        new ExchangeSDPCallback() {
                            @Override
                            public void onSuccess(final SessionDescription remoteSdp, final List<MediaResourceInfo> publishMediaInfoList, final Object tinyStreamsObject) {
                                FinLog.v(TAG, "sendSDPOffer onSuccess()");
                                setRemoteDescription(remoteSdp, new RongRTCRemoteSdpObserver.SdpSetRemoteListener() {
                                    @Override
                                    public void onRemoteSdpSetSuccess() {
                                        everOfferIsCreated = true;
                                        FinLog.d(TAG, "onRemoteSdpSetSuccess() remoteSdp type= " + remoteSdp.type);
                                        if (exchangeSDPCallBack != null) {
                                            exchangeSDPCallBack.onSuccess(publishMediaInfoList, tinyStreamsObject);
                                        }
                                    }

                                    @Override
                                    public void onRemoteSetError(String error) {
                                        FinLog.e(TAG, "setRemoteDescription error: " + error);
                                        if (exchangeSDPCallBack != null) {
                                            exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(RTCErrorCode errorCode) {
                                FinLog.e(TAG, "sendSDPOffer onFailed errorCode " + errorCode);
                                if (exchangeSDPCallBack != null) {
                                    exchangeSDPCallBack.onFailed(errorCode);
                                }
                            }
                        });
            }

            @Override
            public void onLocalSetError(String error) {
                FinLog.e(TAG, "onLocalSetError error: " + error);
                if (exchangeSDPCallBack != null) {
                    exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError);
                }
            }
        });
    }

    /**
     * Returns true when a connection existed and the stream was handed to it, false after close or
     * a failed creation; the audio track count is logged first, so stream must not be null.
     */
    public boolean addStream(MediaStream stream) {
        Log.i(TAG, "audioTracks.size() = " + stream.audioTracks.size());
        synchronized (this) {
            if (mRongRTCConnection != null) {
                mRongRTCConnection.addStream(stream);
                return true;
            }
        }
        return false;
    }

    public boolean removeStream(MediaStream stream) {
        synchronized (this) {
            if (mRongRTCConnection != null) {
                mRongRTCConnection.removeStream(stream);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when there is no connection, otherwise whatever count the connection reports.
     */
    public int getPublishedStreamSize() {
        synchronized (this) {
            if (mRongRTCConnection != null) {
                return mRongRTCConnection.getStreamSize();
            }
        }
        return 0;
    }

    /**
     * Clears the track map first so the stats parser stops attributing tracks, then tears the
     * connection down; the SDP observer references are dropped last so pending callbacks no longer
     * reach this client through these fields.
     */
    public synchronized void close() {
        synchronized (userIdTrackIdMap) {
            userIdTrackIdMap.clear();
        }
        closeInternal();
        rongRTCLocalSdpObserver = null;
        rongRTCRemoteSdpObserver = null;
    }

    /**
     * Teardown order: stop the stats task and quit its looper, dispose and null the connection,
     * then notify the listener. Setting events to null makes the close notification fire at most
     * once per listener.
     */
    private void closeInternal() {
        synchronized (this) {
            if (isClosing) {
                return;
            }
            isClosing = true;
            if (mRongRTCConnection != null) {
                FinLog.d(TAG, "trying to close RongRTC connetion: " + mRongRTCConnection.getClass().toString());
                if (reportHandler != null) {
                    reportHandler.removeCallbacks(mReport);
                    // Quitting the looper ends the report thread, and isReporting is reset so the
                    // flag no longer claims polling is active.
                    reportHandler.getLooper().quit();
                    isReporting = false;
                }
                mRongRTCConnection.dispose();
                mRongRTCConnection = null;
                FinLog.d(TAG, "RongRTC connection closed.");
            }
            if (events != null) {
                events.onRongRTCConnectionClosed(userID);
            }
            events = null;
            isClosing = false;
        }
    }

    private boolean isReporting = false;

    /**
     * Starts polling at most once: the thread is created on first call, and isReporting stops a
     * second handler and task being posted. The first sample is taken after a one-second delay.
     */
    private void getStats() {
        if (mRongRTCConnection == null || isError) {
            return;
        }
        if (reportThread == null) {
            reportThread = new HandlerThread("reportStats-Thread");
            reportThread.start();
        }
        if (!isReporting) {
            reportHandler = new Handler(reportThread.getLooper());
            reportHandler.postDelayed(mReport, 1000);
            isReporting = true;
        }
    }

    /**
     * Builds a new constraint set on each call, always asking to receive audio and video; the
     * IceRestart option follows restartIce, so a normal renegotiation never restarts ICE.
     */
    private MediaConstraints getSdpMediaConstraints(boolean restartIce) {
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (restartIce) {
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        } else {
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "false"));
        }
        return sdpMediaConstraints;
    }

    /**
     * Runs under the client lock; when the connection is missing or closing the listener's
     * onLocalSetError is called right away on the caller's thread, otherwise the result arrives
     * later through RongRTCLocalSdpObserver. Each call replaces the stored local observer.
     */
    public void createOffer(boolean restartIce, RongRTCLocalSdpObserver.SdpLocalSetListener localSdpSetListener) {
        synchronized (this) {
            ReportUtil.libTask(ReportUtil.TAG.CREATEOFFER, "restartIce", restartIce);
            if (mRongRTCConnection != null && !isError) {
                FinLog.d(TAG, " Create OFFER");
                isInitiator = true;
                if (!isClosing) {
                    rongRTCLocalSdpObserver = new RongRTCLocalSdpObserver(rongRTCConfig, mRongRTCConnection, localSdpSetListener);
                    mRongRTCConnection.createOffer(rongRTCLocalSdpObserver, getSdpMediaConstraints(restartIce));
                } else {
                    localSdpSetListener.onLocalSetError("isClosing == true");
                    ReportUtil.libError(ReportUtil.TAG.CREATEOFFER, "desc", "PeerConnection Is Closing");
                }
            } else {
                localSdpSetListener.onLocalSetError("mRongRTCConnection == null");
                ReportUtil.libError(ReportUtil.TAG.CREATEOFFER, "desc", "PeerConnection Is Null");
            }
        }
    }

    /**
     * Refuses and reports through the listener when the connection is missing, in error or
     * closing. Otherwise it rewrites the SDP text, keeps the original type, and applies it through
     * a new RongRTCRemoteSdpObserver that replaces the previous one.
     */
    public void setRemoteDescription(SessionDescription sdp, RongRTCRemoteSdpObserver.SdpSetRemoteListener remoteListener) {
        synchronized (this) {
            ReportUtil.libTask(ReportUtil.TAG.SETREMOTESDP, "desc", "setRemoteSDP");
            if (mRongRTCConnection == null || isError || isClosing) {
                FinLog.e(TAG, "blinkConnection == null，放弃本次设置");
                ReportUtil.libError(ReportUtil.TAG.SETREMOTESDP, "errorMsg", "PeerConnection Is Null or Closing");
                if (remoteListener != null) {
                    remoteListener.onRemoteSetError("PeerConnection Is Null or Closing");
                }
                return;
            }
            if (mRongRTCConnection.getRemoteDescription() == null) {
            }
            String sdpDescription = sdp.description;
            // Moves the configured video codec to the front of the m=video line and adds bandwidth
            // and min/start bitrate lines; see preferRemoteCodec.
            sdpDescription = preferRemoteCodec(rongRTCConfig, sdpDescription, String.valueOf(rongRTCConfig.getVideoCodecs()), false);
            FinLog.d(TAG, "audioConfig: audio option for remote sdp audio bitrate : " + rongRTCConfig.getAudioBitRate());
            // Opus parameters are touched only when a positive audio bitrate or stereo is
            // configured, so with neither the server's opus settings stay untouched.
            if (rongRTCConfig.getAudioBitRate() > 0 || rongRTCConfig.isStereo()) {
                sdpDescription = setStartBitrate("opus", false, sdpDescription, rongRTCConfig.getAudioBitRate(), rongRTCConfig.isStereo());
            }

            final SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
            if (!isClosing) {
                FinLog.i(TAG, "setRemoteDescription: \r\n" + sdpRemote.description);
                rongRTCRemoteSdpObserver = new RongRTCRemoteSdpObserver(sdpRemote, rongRTCConfig, mRongRTCConnection, remoteListener);
                mRongRTCConnection.setRemoteDescription(rongRTCRemoteSdpObserver, sdpRemote);
            }
        }
    }

    /**
     * Finds the first rtpmap line for codec and edits the first fmtp line for that payload that
     * already holds a name=number parameter; if none exists it inserts a new fmtp line right after
     * the rtpmap line. Example for opus at payload 111 with 32 kbps and stereo: an existing
     * "a=fmtp:111 minptime=10" becomes "a=fmtp:111 minptime=10; maxaveragebitrate=32000;
     * stereo=1". Without such a line, "a=fmtp:111 maxaveragebitrate=32000; stereo=1" is added. If
     * there is no rtpmap the input is returned unchanged.
     */
    private static String setStartBitrate(String codec, boolean isVideoCodec, String sdpDescription, int bitrateKbps, boolean stereo) {
        // Input is split on CRLF only and rebuilt with CRLF after every line, including the last,
        // so the output always ends in CRLF.
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // Search for codec rtpmap in format
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Log.w(TAG, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        }
        Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);

        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it with new bitrate parameter.
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Log.d(TAG, "Found " + codec + " " + lines[i]);
                if (isVideoCodec) {
                    lines[i] += "; " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    // a=fmtp:111 minptime=10; stereo=1;sprop-stereo=1; useinbandfec=1
                    if (bitrateKbps > 0) {
                        FinLog.d(TAG, "audio option : set " + AUDIO_CODEC_PARAM_BITRATE + " " + bitrateKbps + "K");
                        lines[i] += "; " + AUDIO_CODEC_PARAM_BITRATE + "=" + (bitrateKbps * 1000);
                    }
                    if (stereo) {
                        FinLog.d(TAG, "audio option : set stereo=1");
                        lines[i] += ";" + " stereo=1";
                    }

                }
                Log.d(TAG, "Update remote SDP line: " + lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist for a codec.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;
                if (isVideoCodec) {
                    bitrateSet =
                            "a=fmtp:" + codecRtpMap + " " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    // With a bitrate of 0 and stereo set, the new line is just "a=fmtp:<pt>
                    // stereo=1" with no leading separator.
                    String audioParams = bitrateKbps > 0 ? AUDIO_CODEC_PARAM_BITRATE + "=" + (bitrateKbps * 1000) : "";
                    if (stereo) {
                        audioParams += (audioParams.isEmpty() ? "" : "; ") + "stereo=1";
                    }
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + audioParams;
                }
                Log.d(TAG, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }

        }
        return newSdpDescription.toString();
    }

    /**
     * Forwards to the listener only while isError is false; the message is logged either way.
     */
    private void reportError(final String errorMessage) {
        FinLog.e(TAG, "RongRTC connection error: " + errorMessage);
        if (!isError) {
            events.onRongRTCConnectionError(userID, errorMessage);
        }
    }

    /**
     * Normalizes LF-only SDP to CRLF, then rewrites it for the current room totals: each
     * "a=mid:video" line gets a following "b=AS:<max>" line, and each rtpmap line for codec gets a
     * following "a=fmtp:<pt> x-google-min-bitrate=<min>;x-google-start-bitrate=<70% of max>".
     * Finally the matched payload is moved first on the last m-line of the chosen media. Empty
     * lines are dropped and every line ends in CRLF.
     */
    private String preferRemoteCodec(RongCenterConfig rongRTCConfig,
                                     String sdpDescription, String codec, boolean isAudio) {
        String[] lines = sdpDescription.split("\r\n");
        // A single element after the CRLF split means no CRLF was present; the text is then
        // re-split on LF and rejoined with CRLF so the line scan works either way.
        if (lines.length == 1) {
            String[] serverLines = sdpDescription.split("\n");
            if (serverLines.length > 0) {
                StringBuilder newSdpDescription = new StringBuilder();
                for (String line : serverLines) {
                    newSdpDescription.append(line).append("\r\n");
                }
                sdpDescription = newSdpDescription.toString();
                lines = sdpDescription.split("\r\n");
            }
        }


        int mLineIndex = -1;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate> [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        String candidateDescription = "a=candidate";
        final String bitRateFormatStringMin = "\r\na=fmtp:%s x-google-min-bitrate=%d;";
        final String bitRateFormatStringMax = "\r\nb=AS:%d";
        final String startBitRateFormatString = "x-google-start-bitrate=%d";

        final String mVideoTag = "a=mid:video";

        int totalMaxBitRate = CenterManager.getInstance().getTotalMaxBitRate();
        int totalMinBitRate = CenterManager.getInstance().getTotalMinBitRate();
        // Start bitrate is 70% of the room maximum, truncated to int: a max of 1000 gives 700, and
        // 1001 gives 700 as well.
        int totalStarBitRate = (int) (0.7F * totalMaxBitRate);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            if (lines[i].startsWith(mVideoTag)) {
                // The appended text begins with CRLF, so after rebuilding this becomes a separate
                // b=AS line directly below a=mid:video.
                lines[i] += RongRTCUtils.StringFormat(bitRateFormatStringMax, totalMaxBitRate);
            }

            if (lines[i].startsWith(candidateDescription)) {
                FinLog.d(TAG, lines[i]);
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            // Each matching rtpmap line gets its own fmtp line, and codecRtpMap keeps the payload
            // of the last match, which is the one moved to the front of the m-line.
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(RongRTCUtils.StringFormat(bitRateFormatStringMin, codecRtpMap, totalMinBitRate));
                stringBuffer.append(RongRTCUtils.StringFormat(startBitRateFormatString, totalStarBitRate));
                lines[i] += stringBuffer.toString();
            }

        }
        // When nothing can be reordered the modified lines are still joined, so the bandwidth and
        // fmtp additions made above are kept.
        if (mLineIndex == -1 || codecRtpMap == null) {
            StringBuilder newSdpDescription = new StringBuilder();
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                newSdpDescription.append(line).append("\r\n");
            }
            sdpDescription = newSdpDescription.toString();
        }
        if (mLineIndex == -1) {
            FinLog.d(TAG, "No " + mediaDescription + " line, so can't prefer " + codec);
        } else if (codecRtpMap == null) {
            FinLog.d(TAG, "No rtpmap for " + codec);
        } else {
            FinLog.d(TAG,
                    "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
            // Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with payload 98 becomes "m=video 9
            // UDP/TLS/RTP/SAVPF 98 96 97". Lines with three or fewer space-separated parts are
            // left as they are.
            String[] origMLineParts = lines[mLineIndex].split(" ");
            // The format of ML should be: m=<media> <port> <proto> <fmt> ...
            final int kMLinePartsMinSize = 3;
            if (origMLineParts.length > kMLinePartsMinSize) {
                // Split off the header: m=<media> <port> <proto>
                StringBuilder header = new StringBuilder();
                int origHeaderIndex = 0;
                int nextIndex;
                header.append(origMLineParts[origHeaderIndex++]).append(" ");
                nextIndex = origHeaderIndex++;
                header.append(origMLineParts[nextIndex]).append(" ");
                nextIndex = origHeaderIndex++;
                header.append(origMLineParts[nextIndex]).append(" ");

                // Reconstruct the line with |codecRtpMap| moved to the beginning of the codec list.
                StringBuilder newMLine = new StringBuilder();

                newMLine.append(header);
                newMLine.append(codecRtpMap);
                // Skips the payload wherever it appeared in the original list, so it is not listed
                // twice.
                for (int i = origHeaderIndex; i < origMLineParts.length; i++) {
                    if (!origMLineParts[i].equals(codecRtpMap)) {
                        newMLine.append(" ").append(origMLineParts[i]);
                    }
                }
                lines[mLineIndex] = newMLine.toString();
                FinLog.d(TAG, "Change media description: " + lines[mLineIndex]);
            } else {
                FinLog.d(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
            }

            StringBuilder newSdpDescription = new StringBuilder();
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                newSdpDescription.append(line).append("\r\n");
            }
            sdpDescription = newSdpDescription.toString();
        }
        return sdpDescription;
    }

    /**
     * Static variant for SDP the client produces itself: like preferRemoteCodec it normalizes line
     * endings and moves the matched payload to the front of the media line, but it adds no
     * min/start bitrate fmtp. It appends an "a=rtcp-fb:111 nack" line after the payload 111 opus
     * rtpmap and drops every line containing "extmap:5". For isAudio the b=AS value placed after
     * a=mid:video is the configured audio bitrate instead of the room maximum.
     */
    public static String preferCodec(RongCenterConfig rongRTCConfig,
                                     String sdpDescription, String codec, boolean isAudio, boolean bitRateForTheFirstTime) {
        String[] lines = sdpDescription.split("\r\n");
        if (lines.length == 1) {
            String[] serverLines = sdpDescription.split("\n");
            if (serverLines.length > 0) {
                StringBuilder newSdpDescription = new StringBuilder();
                for (String line : serverLines) {
                    newSdpDescription.append(line).append("\r\n");
                }
                sdpDescription = newSdpDescription.toString();
                lines = sdpDescription.split("\r\n");
            }
        }


        final String opusRTPMap = "a=rtpmap:111 opus";
        final String opusNack = "\r\na=rtcp-fb:111 nack";

        int mLineIndex = -1;
        // Zero serves as "no rtpmap found"; a real rtpmap line sits below the session header, so
        // it never has index 0.
        int rtpmapIndex = 0;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate> [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        String candidateDescription = "a=candidate";
        final String bitRateFormatStringMax = "\r\nb=AS:%d";
        final String mVideoTag = "a=mid:video";
        int totalMaxBitRate = CenterManager.getInstance().getTotalMaxBitRate();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            if (lines[i].startsWith(mVideoTag)) {
                if (isAudio) {
                    lines[i] += RongRTCUtils.StringFormat(bitRateFormatStringMax, rongRTCConfig.getAudioBitRate());
                } else {
                    lines[i] += RongRTCUtils.StringFormat(bitRateFormatStringMax, totalMaxBitRate);
                }
            }

            if (lines[i].startsWith(candidateDescription)) {
                FinLog.d(TAG, lines[i]);
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapIndex = i;
            }
            if (lines[i].startsWith(opusRTPMap)) {
                lines[i] += opusNack;
            }
            if (lines[i].contains("extmap:5")) {
                // Blanked lines are left out when the lines are rejoined, so this deletes the
                // header extension line from the SDP.
                lines[i] = "";
            }

        }
        if (mLineIndex == -1 || rtpmapIndex == 0) {
            StringBuilder newSdpDescription = new StringBuilder();
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                newSdpDescription.append(line).append("\r\n");
            }
            sdpDescription = newSdpDescription.toString();
        }
        if (mLineIndex == -1) {
            FinLog.w(TAG, "No " + mediaDescription + " line, so can't prefer " + codec);
        } else if (rtpmapIndex == 0) {
            FinLog.w(TAG, "No rtpmap for " + codec);
        } else {
            FinLog.d(TAG,
                    "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
            String[] origMLineParts = lines[mLineIndex].split(" ");
            // The format of ML should be: m=<media> <port> <proto> <fmt> ...
            final int kMLinePartsMinSize = 3;
            if (origMLineParts.length > kMLinePartsMinSize) {
                // Split off the header: m=<media> <port> <proto>
                StringBuilder header = new StringBuilder();
                int origHeaderIndex = 0;
                int nextIndex;
                header.append(origMLineParts[origHeaderIndex++]).append(" ");
                nextIndex = origHeaderIndex++;
                header.append(origMLineParts[nextIndex]).append(" ");
                nextIndex = origHeaderIndex++;
                header.append(origMLineParts[nextIndex]).append(" ");

                // Reconstruct the line with |codecRtpMap| moved to the beginning of the codec list.
                StringBuilder newMLine = new StringBuilder();
                newMLine.append(header);
                newMLine.append(codecRtpMap);
                for (int i = origHeaderIndex; i < origMLineParts.length; i++) {
                    if (!origMLineParts[i].equals(codecRtpMap)) {
                        newMLine.append(" ").append(origMLineParts[i]);
                    }
                }
                lines[mLineIndex] = newMLine.toString();
                FinLog.d(TAG, "Change media description: " + lines[mLineIndex]);
            } else {
                FinLog.e(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
            }

            StringBuilder newSdpDescription = new StringBuilder();
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                newSdpDescription.append(line).append("\r\n");
            }
            sdpDescription = newSdpDescription.toString();
        }
        return sdpDescription;
    }

    /**
     * Hands every queued remote candidate to the connection and nulls the queue, so later calls do
     * nothing; the connection must not be null when the queue has entries.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            FinLog.d(TAG, "Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                mRongRTCConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Attaches the sink only while the connection is open and not closing; exceptions from addSink
     * are logged and not rethrown.
     */
    public void renderVideoTrack(VideoTrack videoTrack, VideoSink videoRenderer) {
        synchronized (this) {
            if (!isClosing) {
                if (mRongRTCConnection != null) {
                    try {
                        videoTrack.addSink(videoRenderer);
                    } catch (Exception e) {
                        FinLog.e(TAG, "addSink error : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Read without the client lock, so the answer can change as soon as close runs on another
     * thread.
     */
    public boolean isConnectionAvailable() {
        return mRongRTCConnection != null && !isClosing;
    }


    public void getStatus(StatsObserver observer, MediaStreamTrack mst) {
        if (isConnectionAvailable()) {
            mRongRTCConnection.getStats(observer, mst);
        }
    }

    /**
     * Returns null, not an empty list, when the connection is unavailable.
     */
    public List<RtpReceiver> getReceivers() {
        return isConnectionAvailable() ? mRongRTCConnection.getReceivers() : null;
    }

    /**
     * Observes PeerConnection events and forwards them to the connection events callbacks.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Local ICE candidates are passed straight to the listener for signalling, tagged with
            // this client's user id.
            events.onIceCandidate(userID, candidate);
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(userID, candidates);
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            FinLog.d(TAG, "SignalingState: " + newState);
        }

        /**
         * pc 链接状态改变
         */
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            ReportUtil.libStatus(ReportUtil.TAG.ONICECONNECTIONCHANGE, "state", newState);
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected(userID);
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                events.onIceDisconnected(userID);
            }
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            FinLog.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            FinLog.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onAddStream(final MediaStream stream) {

        }

        /**
         * Removes only the first audio and the first video track of the stream from the map;
         * further tracks of the same kind would stay mapped.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOVEREMOTESTREAM, "streamId", stream.getId());
            synchronized (userIdTrackIdMap) {
                if (stream.audioTracks.size() != 0) {
                    userIdTrackIdMap.remove(stream.audioTracks.get(0).id());
                }
                if (stream.videoTracks.size() != 0) {
                    userIdTrackIdMap.remove(stream.videoTracks.get(0).id());
                }
            }
        }


        @Override
        public void onDataChannel(final DataChannel dc) {
            // A data channel opened by the remote side is reported to the listener as a connection
            // error.
            reportError("AppRTC doesn't use data channels, but got: " + dc.label() + " anyway!");
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        /**
         * Derives the owning user and tag from the first stream's id, records track id to user,
         * then reports the track to the listener by kind and registers it for subscription stats.
         * Tracks from a receiver with no streams are recorded under an empty user id and not
         * reported.
         */
        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
            String streamId = "";
            if (mediaStreams != null && mediaStreams.length >= 1) {
                streamId = mediaStreams[0].getId();
            }
            MediaStreamTrack track = receiver.track();
            ReportUtil.libStatus(ReportUtil.TAG.ONADDTRACK, "media|trackId|streamId", track.kind(), track.id(), streamId);
            synchronized (this) {
                if (mRongRTCConnection == null || isError) {
                    ReportUtil.libError(ReportUtil.TAG.ONADDTRACK, "code|desc", RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(), RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getReason());
                    return;
                }
                String tagId = "";
                String userId = streamId;
                String userIdOrigin = userId;
                // Ids listed in version2UserIDs are used whole. Otherwise the id splits at the
                // last underscore: "alice_screen" gives user "alice" and tag "screen", "alice_"
                // gives "alice" with an empty tag, and "_x" or an id without underscores stays
                // whole with an empty tag.
                if (!TextUtils.isEmpty(userId)) {
                    if (CenterManager.getInstance().version2UserIDs.containsKey(userId)) {
                        // V2
                        userId = userIdOrigin;
                    } else {
                        // V1: stream id is "<userId>_<tag>"
                        int n = userId.lastIndexOf('_');
                        if (n > 0 && n < userId.length()) {
                            userId = userIdOrigin.substring(0, n);
                            if (n < userIdOrigin.length() - 1) {
                                tagId = userIdOrigin.substring(n + 1, userIdOrigin.length());
                            }
                        }
                    }
                }

                synchronized (userIdTrackIdMap) {
                    userIdTrackIdMap.put(track.id(), userId);
                }
                Map<MediaStream, MediaStreamTrack> steams = new HashMap<>();
                if ("audio".equals(track.kind())) {
                    if (mediaStreams != null && mediaStreams.length != 0) {
                        // The cast relies on the track kind string; audio tracks are passed to
                        // onAudioTackAdded as AudioTrack.
                        final AudioTrack remoteAudioTrack = (AudioTrack) track;
                        steams.put(mediaStreams[0], track);
                        events.onAudioTackAdded(userId, tagId, MediaType.AUDIO, remoteAudioTrack);
                    }
                }
                if ("video".equals(track.kind())) {
                    if (mediaStreams != null && mediaStreams.length != 0) {
                        final VideoTrack remoteVideoTrack = (VideoTrack) track;
                        steams.put(mediaStreams[0], remoteVideoTrack);
                        MediaType type = MediaType.VIDEO;
                        events.onVideoTackAdded(userId, tagId, type, remoteVideoTrack);
                    }
                }

                // Reported even when the map is empty, which happens when the receiver carried no
                // stream.
                RongRtcStatMagr.instance.reportSubscribe(steams);
            }
        }

        @Override
        public void onTrack(RtpTransceiver transceiver) {
        }
    }

    /**
     * Handles both steps of answering a server offer: onCreateSuccess sets the created answer as
     * local description with a second instance, whose onSetSuccess or onSetFailure then reports
     * the local-description result.
     */
    private class AnswerSdpObserver implements SdpObserver {
        private SessionDescription mAnswerSDP;

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            // Kept so a failure report from this instance can include the SDP.
            mAnswerSDP = sessionDescription;
            ReportUtil.libRes(ReportUtil.TAG.CREATEANSWER, "code", 0);
            ReportUtil.libTask(ReportUtil.TAG.SETLOCALSDP, "roomId", CenterManager.getInstance().getRoomId());
            mRongRTCConnection.setLocalDescription(new AnswerSdpObserver(), sessionDescription);
        }

        @Override
        public void onSetSuccess() {
            ReportUtil.libRes(ReportUtil.TAG.SETLOCALSDP, "code", 0);
        }

        @Override
        public void onCreateFailure(String s) {
            ReportUtil.libError(ReportUtil.TAG.CREATEANSWER, "desc", s);
        }

        @Override
        public void onSetFailure(String s) {
            ReportUtil.libError(ReportUtil.TAG.SETLOCALSDP, "desc|sdp", s, mAnswerSDP);
        }
    }

    enum OfferStatus {
        SENDING,
        DONE
    }

    /**
     * Result of a full offer/answer exchange: on success it carries the media resources the server
     * returned for publishing and the server's tiny-stream data, both passed through unchanged; on
     * failure it carries the error code of the step that failed.
     */
    public interface ExchangeSDPCallBack {
        void onSuccess(List<MediaResourceInfo> mMediaResourceInfoList, Object tinyStreamsObject);

        void onFailed(RTCErrorCode errorCode);
    }

}
