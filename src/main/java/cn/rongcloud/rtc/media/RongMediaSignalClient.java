/*
 * Signals a media server over HTTP POST from one shared instance: it sends the local SDP offer
 * with the current subscription list, requests subscribe and live-broadcast answers, reports
 * resolution changes and leaves rooms or broadcasts. Candidate server addresses are kept in one
 * ordered array, built from navigation data or a set URL when IM first connects, widened into http
 * and https forms, reordered by sniffing results and headed by any cluster address a successful
 * offer returns. Each call starts from getMediaServer() and, when a server fails, moves down the
 * array by index. A shared counter lets each signalling call refresh its token once after a token
 * error before failing.
 */
package cn.rongcloud.rtc.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.Request;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.sniffer.HostInfo;
import cn.rongcloud.rtc.sniffer.SnifferInfo;
import cn.rongcloud.rtc.sniffer.SnifferManager;
import cn.rongcloud.rtc.sniffer.SnifferUIListener;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.common.RLog;
import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与RTC服务器交互信息的工具类
 */
public class RongMediaSignalClient {
    /**
     * Name of the private preferences file that init opens.
     */
    private static final String RONG_RTC_MEDIA_PREFERENCE = "RongRTCMediaPreference";
    /**
     * Engine type that parseVoIPInfo looks for among the navigation callEngine entries; entries of
     * any other type are skipped.
     */
    private static final int ENGINE_RTC = 4;
    /**
     * Header name that getRequest adds to every request, always with the value XOR.
     */
    private static final String FEATURE_SUPPORT_OBFUSCATION = "Udp-Obfuscation";

    /**
     * Prefixes solveAddress puts in front of a bare host; an entry that already contains http is
     * kept as given.
     */
    private static final String PREFIX_HTTP = "http://";
    private static final String PREFIX_HTTPS = "https://";

    private final String SUBSCRIBE_SDP = "/subscribe";
    private final String SUBSCRIBE_LIVE_SDP = "/broadcast/subscribe ";
    private final String EXIT_LIVE = "/broadcast/exit ";

    private Context context;
    /**
     * Room token, sent both in request bodies and in the Token header; it is replaced after a
     * token error and cleared by release.
     */
    private String rtcToken;
    /**
     * Token for live-broadcast calls, fetched with the client id; when null or empty subscribeLive
     * fetches one first, and a token-not-in-room or expired reply on a live subscribe clears it.
     */
    private String liveRtcToken;
    /**
     * Address taken from the last successful offer reply and rewritten by solveAddress to its
     * first full form; while non-empty, getMediaServer returns it ahead of every other source.
     */
    private String clusterId;

    /**
     * Set only from navigation data; zero means it was never set and getMaxStreamCount then
     * reports 30.
     */
    private int maxStreamCount;

    private static String TAG_2 = RongMediaSignalClient.class.getSimpleName();
    private static String CLIENT_VERSION = "1";
    /**
     * Used as the media server only when it contains http; see parseVoIPInfo.
     */
    private static String RONG_RTC_CONFIG_SERVER_URL = "MESERVER";
    /**
     * Address given through setMediaServerUrl; because it is static it applies to the shared
     * instance, and it outranks navigation data in parseVoIPInfo and everything except clusterId
     * in getMediaServer.
     */
    private static String RONG_RTC_MEDIA_SERVER_URL = "";
    /**
     * First resolved address after parseVoIPInfo; it must be non-empty for sniffing to start and
     * is the first server subscribeLive uses when a live token is already held.
     */
    private static String mediaServer;
    private static String EXCHANGE_SDP = "/exchange";
    private static String EXIT = "/exit";
    private static String CHANGERESOLUTION = "/server/resolution/change";

    /**
     * 嗅探频率最小单位 2小时
     */
    private boolean isSniffing;
    /**
     * Starts at zero, so the first CONNECTED event outside a room with a known server always
     * passes the interval check.
     */
    private long lastSnifferTime = 0;
    /**
     * Minimum gap between sniffs in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
     */
    private final int TWO_HOURS = 2 * 60 * 60 * 1000;

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static RongMediaSignalClient instance = new RongMediaSignalClient();
    /**
     * Token-refresh counter shared by sendSDPOffer, subscribe and subscribeLive: 0 allows one
     * refresh, 1 makes the next token error final; a success, a final token failure or a failed
     * token fetch sets it back to 0. Being one field, calls running at the same time see each
     * other's count.
     */
    private int retry = 0;
    /**
     * Ordered candidate servers; retries move from a given index to index + 1. Null until
     * navigation data is parsed and again after release, which makes onIMConnectChanged parse
     * again on the next connect.
     */
    private String[] mOrderedMediaServer;
    /**
     * Number of sniffed hosts at the front of mOrderedMediaServer; the next sniff result replaces
     * that many entries and keeps the rest.
     */
    private int mediaServerIndex;

    private RongMediaSignalClient() {

    }

    /**
     * Stores the application context; the preferences call only opens the file, its return value
     * is not kept.
     */
    public void init(Context application) {
        context = application;
        context.getSharedPreferences(RONG_RTC_MEDIA_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static RongMediaSignalClient getInstance() {
        return instance;
    }

    /**
     * @param sdp 本地SDP信息
     */
    public void sendSDPOffer(final RongRTCRoom rongRTCRoom,
                             final SessionDescription sdp, ExchangeSDPCallback callback) {
        // Starts with getMediaServer() and index 0, so a failed first attempt retries with
        // mOrderedMediaServer[1]; note the first attempt may have used clusterId or the set URL
        // rather than element 0.
        sendSDPOffer(rongRTCRoom, sdp, getMediaServer(), false, getBackupMediaServerIndex(), callback);
    }

    /**
     * backupIndex is the list position this attempt counts as for retries, and isRetry only goes
     * into the report; the callback gets exactly one outcome unless a retry or token refresh takes
     * over the call.
     */
    private void sendSDPOffer(final RongRTCRoom rongRTCRoom,
                              final SessionDescription sdp, String mediaServer, final boolean isRetry, final int backupIndex, final ExchangeSDPCallback callback) {
        // Without a room there is no room id or subscription list, so the call fails with
        // not-in-room before any request is built.
        if (rongRTCRoom == null) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {

            JSONObject sdpData = new JSONObject();
            // Collected first so the extend field carries the per-track resolution of local video;
            // see getExtentInfo for when it is empty.
            JSONObject extendObject = getExtentInfo();
            JSONArray array = parseSubscribeList(rongRTCRoom);
            ReportUtil.libTask(ReportUtil.TAG.SDPEXCHANGE, "roomId|mediaUrl|isRetry|subList|sdp"
                    , rongRTCRoom.getRoomId(), mediaServer, isRetry, array.toString(), sdp.toJsonString());
            // The type name is lowercased, e.g. OFFER becomes offer, the same strings the response
            // parsing below recognises.
            sdpData.put("type", sdp.type.name().toLowerCase());
            sdpData.put("sdp", sdp.description);
            jsonObject.put("sdp", sdpData);
            jsonObject.put("subscribeList", array);
            jsonObject.put("resolutionInfo", RongRTCLocalSourceManager.getInstance().getResolutinInfo());
            jsonObject.put("token", rtcToken);
            jsonObject.put("extend", extendObject);
            FinLog.i(TAG_2, "sendSDPOffer extend: " + extendObject);

        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeParameterError.getValue(), e.getMessage());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        }


        // The room id goes into the RoomId header, while the room token travels in both the body
        // and the Token header.
        Request request = getRequest(rongRTCRoom.getRoomId(), EXCHANGE_SDP, mediaServer, jsonObject);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {

                try {
                    // A missing resultCode, sdp or publishList field throws JSONException, which
                    // sends the same offer to the next server.
                    JSONObject resultObject = new JSONObject(result);
                    String resultCode = resultObject.getString("resultCode");
                    RTCErrorCode errorCode = RTCErrorCode
                            .valueOf(Integer.parseInt(resultCode));
                    if (errorCode == RTCErrorCode.RongRTCCodeServerOK) {
                        // A successful exchange clears the token-refresh counter so the next token
                        // error may refresh again.
                        retry = 0;
                        clusterId = resultObject.optString("clusterId");
                        if (!TextUtils.isEmpty(clusterId)) {
                            String[] newMediaServers = new String[mOrderedMediaServer.length + 1];
                            System.arraycopy(mOrderedMediaServer, 0, newMediaServers, 1, newMediaServers.length - 1);
                            newMediaServers[0] = clusterId;
                            mOrderedMediaServer = newMediaServers;
                            clusterId = solveAddress();
                            FinLog.i(TAG_2, "Change media server to clusterId: " + clusterId);
                        }
                        JSONObject remoteSDPObject = resultObject.getJSONObject("sdp");
                        String remoteSDP = remoteSDPObject.getString("sdp");
                        String remoteSDPType = remoteSDPObject.getString("type");
                        // Defaults to ANSWER; only the exact strings answer and offer are
                        // recognised, so any other value keeps ANSWER.
                        SessionDescription.Type sdpType = SessionDescription.Type.ANSWER;
                        if (!TextUtils.isEmpty(remoteSDPType)) {
                            if (remoteSDPType.equals("answer")) {
                                sdpType = SessionDescription.Type.ANSWER;
                            } else if (remoteSDPType.equals("offer")) {
                                sdpType = SessionDescription.Type.OFFER;
                            }
                        }
                        SessionDescription remoteSDPData = new SessionDescription(sdpType, remoteSDP);
                        JSONArray publishListObject = resultObject.getJSONArray("publishList");

                        FinLog.d(TAG_2, "sendSDPOffer success response = \n" + publishListObject.toString());
                        JSONObject publicIps = null;
                        String liveInfo = "";
                        // The optional urls object reaches the caller as publicIps and the report
                        // as text; when absent or not an object the callback gets null and the
                        // report an empty string.
                        if (resultObject.has("urls")) {
                            publicIps = resultObject.optJSONObject("urls");
                            if (publicIps != null) {
                                liveInfo = publicIps.toString();
                            }
                        }

                        // Stores the UDP key from the reply, if one is present, before the caller
                        // is told of success.
                        parseUDPObfuscation(resultObject);
                        List<MediaResourceInfo> publishMediaInfoList = parsePublishList(publishListObject);
                        ReportUtil.libRes(ReportUtil.TAG.SDPEXCHANGE, "roomId|liveInfo|clusterId|code|pubList|sdp", rongRTCRoom.getRoomId(), liveInfo, clusterId, 0, publishListObject.toString(), remoteSDPData.toJsonString());
                        if (callback != null) {
                            callback.onSuccess(remoteSDPData, publishMediaInfoList, publicIps);
                        }

                    } else if (errorCode == RTCErrorCode.RongRTCCodeTokenInvalid) {
                        // Second token error in a row: give up with token-invalid and reset the
                        // counter so later calls may refresh again.
                        if (retry > 0) {
                            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.RongRTCCodeTokenInvalid);
                            }
                            retry = 0;
                        } else {
                            // First token error: fetch a new room token for this room, then rerun
                            // the public sendSDPOffer, which restarts from getMediaServer() and
                            // index 0.
                            retry++;
                            if (rongRTCRoom != null) {
                                IMLibRTCClient.getInstance().getRTCToken(
                                        rongRTCRoom.getRoomId(),
                                        CenterManager.getInstance().getRoomConfig().getRoomType()
                                                .value(),
                                        CenterManager.getInstance().getRoomConfig().getLiveType()
                                                .value(),
                                        new RongIMClient.ResultCallback<String>() {
                                            @Override
                                            public void onSuccess(String token) {
                                                rtcToken = token;
                                                sendSDPOffer(rongRTCRoom, sdp, callback);
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode e) {
                                                // A failed token fetch resets the counter and passes
                                                // the IM error value through RTCErrorCode.valueOf.
                                                retry = 0;
                                                ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), e.getValue(), "getRTCToken Failed: " + e.getMessage());
                                                if (callback != null) {
                                                    callback.onFailed(RTCErrorCode.valueOf(e.getValue()));
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks a field counts as a server failure:
                    // the next server is tried, and media-server-request-error is reported only
                    // when the list is exhausted.
                    ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (!retrySendSDPOffer(rongRTCRoom, sdp, backupIndex, callback)) {
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                        }
                    }
                } catch (Exception e) {
                    // Any other exception, such as a non-numeric resultCode, fails at once without
                    // trying another server.
                    ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (callback != null) {
                        callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // HTTP-level failure; the numeric code is mapped with RTCErrorCode.valueOf only
                // when no server is left to try.
                ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, "sendSDPOffer onFailure");
                if (!retrySendSDPOffer(rongRTCRoom, sdp, backupIndex, callback)) {
                    if (callback != null) {
                        callback.onFailed(RTCErrorCode.valueOf(errorCode));
                    }
                }
            }

            @Override
            public void onError(IOException exception) {
                // Network exception; handled like an HTTP failure but reported as
                // media-server-request-error.
                ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), exception.getMessage());
                if (!retrySendSDPOffer(rongRTCRoom, sdp, backupIndex, callback)) {
                    if (callback != null) {
                        callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }
        });

    }

    /**
     * Always 0: first attempts count as element 0, so the first retry targets element 1.
     */
    private int getBackupMediaServerIndex() {
        return 0;
    }

    /**
     * Returns true when it has issued a retry, in which case the caller must not report failure.
     * E.g. with three servers, index 0 retries with element 1, index 1 with element 2, and index 2
     * returns false.
     */
    private boolean retrySendSDPOffer(RongRTCRoom rongRTCRoom, SessionDescription sessionDescription, int index, ExchangeSDPCallback callback) {
        boolean isRetry = false;
        if (needRetry(index)) {
            FinLog.i(TAG_2, "sendSDPOffer retry with mOrderedMediaServer: " + mOrderedMediaServer[index + 1]);
            sendSDPOffer(rongRTCRoom, sessionDescription, mOrderedMediaServer[index + 1], true, index + 1, callback);
            isRetry = true;
        }
        return isRetry;
    }

    /**
     * Builds the extend object whose resolutionInfo lists, for each local video track in normal
     * state, its track id, layer and resolution. Returns an empty object when there is no room or
     * local user, and also when anything in the loop throws, since resolutionInfo is only put
     * after the loop finishes.
     */
    private JSONObject getExtentInfo() {
        JSONObject resultInfo = new JSONObject();
        JSONArray resolutionInfo = new JSONArray();
        try {
            if (CenterManager.getInstance().getRongRTCRoom() != null &&
                    CenterManager.getInstance().getRongRTCRoom().getLocalUser() != null) {
                RongRTCLocalUser localUser = CenterManager.getInstance().getRongRTCRoom().getLocalUser();
                List<RongRTCAVOutputStream> outputStreams = localUser.getLocalAVStreams();
                if (outputStreams != null) {
                    int streamCount = outputStreams.size();
                    for (int i = 0; i < streamCount; i++) {
                        RongRTCAVOutputStream avOutputStream = outputStreams.get(i);
                        // Only video streams whose resource state is NORMAL are listed; audio and
                        // other states are skipped.
                        if (avOutputStream.getMediaType() == MediaType.VIDEO) {
                            if (avOutputStream.getResourceState() == ResourceState.NORMAL) {
                                // Streams with this tag take their resolution from
                                // RongRTCLocalSourceManager as layer 1 and, when tiny stream is
                                // enabled in the center config, add the tiny track as layer 2.
                                if ("RongCloudRTC".equals(avOutputStream.getTag())) {
                                    JSONObject source = new JSONObject();
                                    source.put("trackId", avOutputStream.getVideoTrack().id());
                                    source.put("simulcast", "1");
                                    source.put("resolution", RongRTCLocalSourceManager.getInstance().getVideoResolutionInfo());
                                    resolutionInfo.put(source);
                                    if (CenterManager.getInstance().getCenterConfig().isEnableTinyStream()) {
                                        JSONObject tinySource = new JSONObject();
                                        tinySource.put("trackId", RongRTCLocalSourceManager.getInstance().getTinyVideoTrack().id());
                                        tinySource.put("simulcast", "2");
                                        tinySource.put("resolution", RongRTCLocalSourceManager.getInstance().getTinyVideoResolutionInfo());
                                        resolutionInfo.put(tinySource);
                                    }
                                } else {
                                    // Streams with any other tag report their own size as width X
                                    // height, e.g. 640X480, as layer 1, and are left out when no
                                    // resolution is set.
                                    if (avOutputStream.getVideoResolution() != null) {
                                        JSONObject source = new JSONObject();
                                        source.put("trackId", avOutputStream.getVideoTrack().id());
                                        source.put("simulcast", "1");
                                        source.put("resolution", avOutputStream.getVideoResolution().getWidth() + "X" + avOutputStream.getVideoResolution().getHeight());
                                        resolutionInfo.put(source);
                                    }
                                }
                            }
                        }
                    }
                }
                resultInfo.put("resolutionInfo", resolutionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    /**
     * Same entry pattern as sendSDPOffer: first attempt at getMediaServer(), counted as element 0,
     * isRetry false.
     */
    public void subscribeSDP(RongRTCRoom rongRTCRoom, SubscribeSDPCallback subscribeSDPCallback) {
        subscribe(rongRTCRoom, getMediaServer(), getBackupMediaServerIndex(), subscribeSDPCallback, false);
    }

    /**
     * Asks the server for a new SDP from the subscription list alone, without a local offer;
     * success, token handling and retries follow sendSDPOffer except that no clusterId or publish
     * list is read.
     */
    private void subscribe(final RongRTCRoom rongRTCRoom, String mediaServer, final int backupIndex, final SubscribeSDPCallback subscribeSDPCallback, final boolean isRetry) {
        // A missing room is reported and fails with not-in-room before any request.
        if (rongRTCRoom == null) {
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "code|desc", RTCErrorCode.RongRTCCodeNotInRoom.getValue(), "RongRTCRoom is Null");
            if (subscribeSDPCallback != null) {
                subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            }
            return;
        }

        // The body carries the subscription list, current resolution info and room token, but no
        // SDP.
        JSONObject data = new JSONObject();
        try {
            JSONArray array = parseSubscribeList(rongRTCRoom);
            ReportUtil.libTask(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|mediaUrl|subList", rongRTCRoom.getRoomId(), mediaServer, array.toString());
            data.put("subscribeList", array);
            data.put("resolutionInfo", RongRTCLocalSourceManager.getInstance().getResolutinInfo());
            data.put("token", rtcToken);
            FinLog.i(TAG_2, "subscribe subscribeList: " + array);
        } catch (JSONException e) {
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeParameterError.getValue(), e.getMessage());
            e.printStackTrace();
            if (subscribeSDPCallback != null) {
                subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        }

        String url = SUBSCRIBE_SDP;
        Request request = getRequest(rongRTCRoom.getRoomId(), url, mediaServer, data);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {

                try {
                    JSONObject resultObject = new JSONObject(result);
                    String resultCode = resultObject.getString("resultCode");
                    RTCErrorCode errorCode = RTCErrorCode
                            .valueOf(Integer.parseInt(resultCode));
                    // On success only the SDP and the UDP key are taken from the reply.
                    if (errorCode == RTCErrorCode.RongRTCCodeServerOK) {
                        FinLog.d(TAG_2, "subscribe sdp success");
                        retry = 0;
                        JSONObject remoteSDPObject = resultObject.getJSONObject("sdp");
                        String remoteSDP = remoteSDPObject.getString("sdp");
                        String remoteSDPType = remoteSDPObject.getString("type");
                        SessionDescription.Type sdpType = SessionDescription.Type.ANSWER;
                        if (!TextUtils.isEmpty(remoteSDPType)) {
                            if (remoteSDPType.equals("answer")) {
                                sdpType = SessionDescription.Type.ANSWER;
                            } else if (remoteSDPType.equals("offer")) {
                                sdpType = SessionDescription.Type.OFFER;
                            }
                        }
                        SessionDescription sdpData = new SessionDescription(sdpType, remoteSDP);
                        ReportUtil.libRes(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|SDP", rongRTCRoom.getRoomId(), 0, remoteSDPObject.toString());
                        parseUDPObfuscation(resultObject);
                        if (subscribeSDPCallback != null) {
                            subscribeSDPCallback.onSuccess(sdpData);
                        }
                    } else if (errorCode == RTCErrorCode.RongRTCCodeTokenInvalid) {
                        if (retry > 0) {
                            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                            if (subscribeSDPCallback != null) {
                                subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeTokenInvalid);
                            }
                            retry = 0;
                        } else {
                            // First token error: fetch a new token, then resubscribe from
                            // getMediaServer() with index -1.
                            retry++;
                            if (rongRTCRoom != null) {
                                IMLibRTCClient.getInstance().getRTCToken(
                                        rongRTCRoom.getRoomId(),
                                        CenterManager.getInstance().getRoomConfig().getRoomType()
                                                .value(),
                                        CenterManager.getInstance().getRoomConfig().getLiveType()
                                                .value(),
                                        new RongIMClient.ResultCallback<String>() {
                                            @Override
                                            public void onSuccess(String token) {
                                                rtcToken = token;
                                                FinLog.d(TAG_2, "re-get token success and subscribe again!");
                                                // Index -1 makes needRetry(-1) true whenever the
                                                // list has any entry, so a later failure retries
                                                // with element 0 rather than element 1.
                                                subscribe(rongRTCRoom, getMediaServer(), -1, subscribeSDPCallback, false);
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode e) {
                                                retry = 0;
                                                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), e.getValue(), e.getMessage());
                                                if (subscribeSDPCallback != null) {
                                                    subscribeSDPCallback.onFailed(RTCErrorCode.valueOf(e.getValue()));
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                        if (subscribeSDPCallback != null) {
                            subscribeSDPCallback.onFailed(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    // A malformed reply tries the next server; media-server-request-error is
                    // reported only once none is left.
                    if (!retrySubscribe(rongRTCRoom, backupIndex, subscribeSDPCallback, isRetry)) {
                        if (subscribeSDPCallback != null) {
                            subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                        }
                    }
                } catch (Exception e) {
                    // Other exceptions fail at once without trying another server.
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (subscribeSDPCallback != null) {
                        subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, "HttpRequest Failed");
                if (!retrySubscribe(rongRTCRoom, backupIndex, subscribeSDPCallback, isRetry)) {
                    if (subscribeSDPCallback != null) {
                        subscribeSDPCallback.onFailed(RTCErrorCode.valueOf(errorCode));
                    }
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), exception.getMessage());
                if (!retrySubscribe(rongRTCRoom, backupIndex, subscribeSDPCallback, isRetry)) {
                    if (subscribeSDPCallback != null) {
                        subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }
        });

    }

    /**
     * Returns true when it has started a subscribe on mOrderedMediaServer[index + 1], so the
     * caller skips its own failure callback; the isRetry argument is not read here.
     */
    private boolean retrySubscribe(RongRTCRoom rongRTCRoom, int index, SubscribeSDPCallback subscribeSDPCallback, boolean isRetry) {
        boolean needRetry = false;
        if (needRetry(index)) {
            FinLog.i(TAG_2, "subscribe retry with mOrderedMediaServer: " + mOrderedMediaServer[index + 1]);
            subscribe(rongRTCRoom, mOrderedMediaServer[index + 1], index + 1, subscribeSDPCallback, true);
            needRetry = true;
        }
        return needRetry;
    }

    /**
     * Uses the held live token if there is one, starting at the static mediaServer with index -1,
     * so a first failure retries with element 0; without a token it fetches one first.
     */
    public void subscribeLive(final SessionDescription sdp, final String liveUrl, final SubscribeSDPCallback subscribeSDPCallback) {
        if (TextUtils.isEmpty(liveRtcToken)) {
            getTokenAndSubscribeLive(sdp, liveUrl, subscribeSDPCallback);
        } else {
            subscribeLive(sdp, liveUrl, false, mediaServer, -1, subscribeSDPCallback);
        }
    }

    /**
     * Requests a token keyed by the client id instead of a room id; on success it is stored as
     * liveRtcToken and the live subscribe starts from getMediaServer() with index -1. A failed
     * fetch resets the counter and reports token error.
     */
    private void getTokenAndSubscribeLive(final SessionDescription sdp, final String liveUrl, final SubscribeSDPCallback subscribeSDPCallback) {
        IMLibRTCClient.getInstance().getRTCToken(
                CenterManager.getInstance().getClientId(),
                CenterManager.getInstance().getRoomConfig().getRoomType()
                        .value(),
                CenterManager.getInstance().getRoomConfig().getLiveType()
                        .value(),
                new RongIMClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        liveRtcToken = token;
                        FinLog.i(TAG_2, "re-get token success and subscribe again!  clientId = " + CenterManager.getInstance().getClientId());
                        subscribeLive(sdp, liveUrl, false, getMediaServer(), -1, subscribeSDPCallback);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        retry = 0;
                        FinLog.e(TAG_2, "getTokenAndSubscribeLive: " + errorCode);
                        if (subscribeSDPCallback != null) {
                            subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCTokenError);
                        }
                    }
                });
    }

    /**
     * Posts the local SDP and the live URL; unlike room calls, the body has no token, since
     * getRequest puts the live token in the Token header.
     */
    private void subscribeLive(final SessionDescription sdp, final String liveUrl, final boolean isRetry, final String mediaServerUrl, int index, final SubscribeSDPCallback subscribeSDPCallback) {
        ReportUtil.libTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|mediaUrl|clientId|isRetry|sdp", liveUrl, mediaServerUrl, CenterManager.getInstance().getClientId(), isRetry, sdp.toJsonString());
        JSONObject sdpInfo = new JSONObject();
        try {
            JSONObject sdpData = new JSONObject();
            sdpData.put("type", sdp.type.name().toLowerCase());
            sdpData.put("sdp", sdp.description);
            sdpInfo.put("sdp", sdpData);
            sdpInfo.put("liveUrl", liveUrl);
            FinLog.i(TAG_2, "subscribeLive sdpInfo: " + sdpInfo + "   \nclientId:" + CenterManager.getInstance().getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", liveUrl, RTCErrorCode.RongRTCCodeParameterError.getValue(), "JSONException: " + e.getMessage());
            if (subscribeSDPCallback != null) {
                subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        }

        // The client id is passed as the room id, and true switches Token and UserId headers to
        // the live token and client id.
        Request request = getRequest(CenterManager.getInstance().getClientId(), SUBSCRIBE_LIVE_SDP, mediaServerUrl, sdpInfo, true);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String resultCode = resultObject.getString("resultCode");
                    RTCErrorCode errorCode = RTCErrorCode
                            .valueOf(Integer.parseInt(resultCode));
                    if (errorCode == RTCErrorCode.RongRTCCodeServerOK) {
                        FinLog.d(TAG_2, "subscribeLive SDP success");
                        retry = 0;
                        JSONObject remoteSDPObject = resultObject.getJSONObject("sdp");
                        String remoteSDP = remoteSDPObject.getString("sdp");
                        String remoteSDPType = remoteSDPObject.getString("type");
                        SessionDescription.Type sdpType = SessionDescription.Type.ANSWER;
                        if (!TextUtils.isEmpty(remoteSDPType)) {
                            if (remoteSDPType.equals("answer")) {
                                sdpType = SessionDescription.Type.ANSWER;
                            } else if (remoteSDPType.equals("offer")) {
                                sdpType = SessionDescription.Type.OFFER;
                            }
                        }
                        SessionDescription sdpData = new SessionDescription(sdpType, remoteSDP);
                        // The room id from the reply is handed to statistics; optString yields an
                        // empty string when the field is absent.
                        String roomId = resultObject.optString("roomId");
                        RongRtcStatMagr.instance.setRoomId(roomId);
                        ReportUtil.libRes(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code|roomId|sdp", 0, roomId, sdpData.toJsonString());
                        parseUDPObfuscation(resultObject);
                        if (subscribeSDPCallback != null) {
                            subscribeSDPCallback.onSuccess(sdpData);
                        }
                    } else if (errorCode == RTCErrorCode.RongRTCCodeTokenNotInRoom || errorCode == RTCErrorCode.RongRTCCodeTokenExpired) {
                        liveRtcToken = null;
                        if (retry > 0) {
                            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", liveUrl, errorCode, result);
                            if (subscribeSDPCallback != null) {
                                // The final failure is reported as token-invalid, whichever of the
                                // two codes the server sent.
                                subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeTokenInvalid);
                            }
                            retry = 0;
                        } else {
                            retry++;
                            // Refetches the token, which restarts the subscribe from
                            // getMediaServer() with index -1.
                            getTokenAndSubscribeLive(sdp, liveUrl, subscribeSDPCallback);
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", liveUrl, errorCode, result);
                        if (subscribeSDPCallback != null) {
                            subscribeSDPCallback.onFailed(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", liveUrl, RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), "JSONException: " + e.getMessage() + " , result: " + result);
                    // A malformed reply tries the next server before failing with
                    // media-server-request-error.
                    if (!retrySubscribeLive(sdp, liveUrl, index, subscribeSDPCallback)) {
                        if (subscribeSDPCallback != null) {
                            subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                        }
                    }
                } catch (Exception e) {
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", liveUrl, RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (subscribeSDPCallback != null) {
                        subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", liveUrl, errorCode, "HttpRequest Failured");
                if (!retrySubscribeLive(sdp, liveUrl, index, subscribeSDPCallback)) {
                    if (subscribeSDPCallback != null) {
                        subscribeSDPCallback.onFailed(RTCErrorCode.valueOf(errorCode));
                    }
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", liveUrl, RTCErrorCode.RongRTCCodeMediaServerRequestError.getValue(), exception.getMessage());
                if (!retrySubscribeLive(sdp, liveUrl, index, subscribeSDPCallback)) {
                    if (subscribeSDPCallback != null) {
                        subscribeSDPCallback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }
        });
    }

    /**
     * Returns true when it has started a live subscribe on mOrderedMediaServer[index + 1] with
     * isRetry true.
     */
    private boolean retrySubscribeLive(SessionDescription sdp, String liveUrl, int index, SubscribeSDPCallback subscribeSDPCallback) {
        boolean needRetry = false;
        if (needRetry(index)) {
            FinLog.i(TAG_2, "subscribeLive retry with mOrderedMediaServer: " + mOrderedMediaServer[index + 1]);
            subscribeLive(sdp, liveUrl, true, mOrderedMediaServer[index + 1], index + 1, subscribeSDPCallback);
            needRetry = true;
        }
        return needRetry;
    }

    /**
     * Builds a POST to mediaServer + action with the JSON body. isSubScribeLive selects the live
     * token and client id for the Token and UserId headers, otherwise the room token and user id;
     * RoomType comes from the room config and clientType from getClientType.
     */
    private Request getRequest(String roomId, String action, String mediaServer, JSONObject jsonBody, boolean isSubScribeLive) {
        return new Request.Builder().url(mediaServer + action)
                .method("POST")
                .header("clientVersion", "3.2.2")
                .header("App-Key", CenterManager.getInstance().getAppKey())
                .header("Token", isSubScribeLive ? getLiveRtcToken() : getRtcToken())
                .header("RoomId", roomId)
                .header("clientType", getClientType())
                .header("RoomType", String
                        .valueOf(CenterManager.getInstance().getRoomConfig().getRoomType().value()))
                .header("UserId", isSubScribeLive ? CenterManager.getInstance().getClientId() : CenterManager.getInstance().getUserId())
                .header(FEATURE_SUPPORT_OBFUSCATION, "XOR")
                .body(jsonBody.toString())
                .build();
    }

    /**
     * Room-call form: room token and user id headers.
     */
    private Request getRequest(String roomId, String action, String mediaServer, JSONObject jsonBody) {
        return getRequest(roomId, action, mediaServer, jsonBody, false);
    }

    /**
     * Starts at getMediaServer(); changeResolution below counts that first attempt as element 0.
     */
    private void changeResolution(String roomId, HttpClient.ResultCallback callback) {
        changeResolution(roomId, getMediaServer(), false, callback);
    }

    private void changeResolution(String roomId, final String mediaServer, final boolean isRetry, final HttpClient.ResultCallback callback) {
        // The current resolution info is wrapped under a resolutionInfo key; a JSON failure only
        // prints the trace and the request is still sent.
        JSONObject jsonObject = RongRTCLocalSourceManager.getInstance().getResolutinInfo();
        JSONObject resolutionInfo = new JSONObject();
        try {
            resolutionInfo.put("resolutionInfo", jsonObject);
            FinLog.i(TAG_2, "changeResolution:: " + resolutionInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes through request(), so transport failures walk the list from element 1, while any
        // reply, even a malformed one, is passed to the callback unchanged.
        request(roomId, CHANGERESOLUTION, mediaServer, resolutionInfo, false, getBackupMediaServerIndex(), callback);
    }

    /**
     * Android, the device model and the OS release joined by |.
     */
    private String getClientType() {
        return "Android" + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    /**
     * Lists every remote stream currently SUBSCRIBING or SUBSCRIBED as its media URL, plus a
     * simulcast layer for video. Streams in other states are counted for the log but left out, and
     * an entry whose JSON fails is skipped.
     */
    private JSONArray parseSubscribeList(RongRTCRoom rongRTCRoom) {
        JSONArray subscribeList = new JSONArray();

        Map<String, RongRTCRemoteUser> userMap = rongRTCRoom.getRemoteUsers();
        int inputStreamCount = 0;
        for (RongRTCRemoteUser user : userMap.values()) {
            List<RongRTCAVInputStream> inputStreams = user.getRemoteAVStreams();
            for (RongRTCAVInputStream inputStream : inputStreams) {
                inputStreamCount++;
                if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBING)
                        || inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBED)) {
                    JSONObject subscribeInfo;
                    try {
                        subscribeInfo = new JSONObject();
                        subscribeInfo.put("uri", inputStream.getMediaUrl());
                        if (MediaType.VIDEO.equals(inputStream.getMediaType())) {
                            // A simulcast value of "1" is sent as the number 1; any other value is
                            // sent as 2. Audio entries carry no simulcast field.
                            if (inputStream.getSimulcast().equals("1")) {
                                subscribeInfo.put("simulcast", 1);
                            } else {
                                subscribeInfo.put("simulcast", 2);
                            }
                        }
                        subscribeList.put(subscribeInfo);
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }
        }
        // Logs total remote streams against listed ones, e.g. total:5 / subscribed:3.
        FinLog.i(TAG_2, "subscribe stream total:" + inputStreamCount + " / subscribed:" + subscribeList.length());
        Log.i(TAG_2, "parseSubscribeList () SubscribeList : " + subscribeList.toString());
        return subscribeList;
    }

    /**
     * Turns each JSON object of the publish array into a MediaResourceInfo; entries that throw
     * JSONException are logged and skipped. A null array yields null rather than an empty list.
     */
    private List<MediaResourceInfo> parsePublishList(JSONArray publishList) {
        List<MediaResourceInfo> publishMediaInfoList = null;
        if (publishList != null) {
            publishMediaInfoList = new ArrayList<>();
            for (int i = 0; i < publishList.length(); i++) {
                JSONObject resource = null;
                try {
                    resource = (JSONObject) publishList
                            .get(i);
                    MediaResourceInfo mediaResourceInfo = new MediaResourceInfo(resource);
                    publishMediaInfoList.add(mediaResourceInfo);
                } catch (JSONException e) {
                    FinLog.v(TAG_2, "e.getMessage() = " + e.getMessage());
                }
            }
            FinLog.v(TAG_2, "parsePublishList size: " + publishMediaInfoList.size());
        }
        return publishMediaInfoList;
    }

    /**
     * Leaves a room starting at getMediaServer(); retries through request() start from element 1.
     */
    public void quit(final String roomId, final QuitCallback callback) {
        quit(roomId, getMediaServer(), false, callback);
    }

    /**
     * Sends only the room token in the body; the room id travels in the RoomId header, and isRetry
     * is not read.
     */
    private void quit(final String roomId, String mediaServer, boolean isRetry, final QuitCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.LEAVEROOM, "roomId|mediaUrl ", roomId, mediaServer);
        JSONObject quitInfo = new JSONObject();
        try {
            quitInfo.put("token", getRtcToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, RTCErrorCode.RongRTCCodeParameterError, "roomId", roomId);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        }

        request(roomId, EXIT, mediaServer, quitInfo, false, getBackupMediaServerIndex(), new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    // Only the exact string 10000 counts as success; every other code is reported
                    // as media-server-request-error rather than as its own value.
                    if (resultCode.equals("10000")) {
                        ReportUtil.libRes(ReportUtil.TAG.LEAVEROOM, roomId);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", roomId, resultCode, "Server Result: " + result);
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is not retried; request() retries only transport failures.
                    ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeHttpError.getValue(), "JSONException:" + e.getMessage());
                    if (callback != null) {
                        callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Reached only after request() has run out of servers; the code is mapped with
                // RTCErrorCode.valueOf.
                ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", roomId, errorCode, "Http Request Failed");
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeHttpError.getValue(), "IOException:" + exception.getMessage());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                }
            }
        });

    }

    /**
     * Leaves a broadcast from getMediaServer(), using the client id as room id and, through the
     * true flag, the live token and client id headers.
     */
    public void quitLive(String liveUrl, final QuitCallback callback) {
        String mediaServerUrl = getMediaServer();
        ReportUtil.libTask(ReportUtil.TAG.LEAVELIVE, "liveUrl|mediaUrl|clientId", liveUrl, mediaServerUrl, CenterManager.getInstance().getClientId());
        JSONObject quitInfo = new JSONObject();
        try {
            quitInfo.put("liveUrl", liveUrl);
        } catch (JSONException e) {
            ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", liveUrl, RTCErrorCode.RongRTCCodeParameterError.getValue(), e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        }

        request(CenterManager.getInstance().getClientId(), EXIT_LIVE, mediaServerUrl, quitInfo, true, getBackupMediaServerIndex(), new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    if (resultCode.equals("10000")) {
                        // Same success rule as quit: only the string 10000 is success.
                        ReportUtil.libRes(ReportUtil.TAG.LEAVELIVE, "code", 0);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", liveUrl, resultCode, result);
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                        }
                    }
                } catch (JSONException e) {
                    ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", liveUrl, RTCErrorCode.RongRTCCodeHttpError.getValue(), "JSONException: " + e.getMessage() + " , result: " + result);
                    if (callback != null) {
                        callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", liveUrl, errorCode, "HttpRequest Failed");
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", liveUrl, RTCErrorCode.RongRTCCodeHttpError.getValue(), exception.getMessage());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.RongRTCCodeMediaServerRequestError);
                }
            }
        });
    }

    /**
     * Static, so it can be set before init; parseVoIPInfo and getMediaServer both read it.
     */
    public static void setMediaServerUrl(String url) {
        RONG_RTC_MEDIA_SERVER_URL = url;
        FinLog.d(TAG_2, "setMediaServerUrl as:: " + url);
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String token) {
        // Logs only whether the token is empty, never its value.
        FinLog.i(TAG_2, "setRtcToken :: " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        this.rtcToken = token;
    }

    public String getLiveRtcToken() {
        return liveRtcToken;
    }

    public int getMaxStreamCount() {
        // Zero means navigation never supplied a value.
        return maxStreamCount == 0 ? 30 : maxStreamCount;
    }

    /**
     * Picks the media server: a configured value containing http, overridden by a set URL; only
     * when neither exists is the navigation data parsed. Any exception in the JSON part is logged
     * and ends parsing, leaving fields as far as they were set.
     */
    private void parseVoIPInfo() {

        if (RONG_RTC_CONFIG_SERVER_URL.contains("http")) {
            mediaServer = RONG_RTC_CONFIG_SERVER_URL;
            FinLog.i(TAG_2, "Change mediaServer as configured: " + mediaServer);
        }

        // A URL set with setMediaServerUrl wins over the configured value.
        if (!TextUtils.isEmpty(RONG_RTC_MEDIA_SERVER_URL)) {
            mediaServer = RONG_RTC_MEDIA_SERVER_URL;
            FinLog.i(TAG_2, "Change mediaServer as set: " + mediaServer);
        }

        // Either override yields a one-entry list; solveAddress expands a bare host into http and
        // https forms and mediaServer becomes the first.
        if (!TextUtils.isEmpty(mediaServer)) {
            mOrderedMediaServer = new String[1];
            mOrderedMediaServer[0] = mediaServer;
            mediaServer = solveAddress();
        } else {
            try {
                String voipInfo = IMLibRTCClient.getInstance().getVoIPInfo();
                // No navigation data means no server is set; the list stays null, so the next
                // CONNECTED event tries again.
                if (TextUtils.isEmpty(voipInfo)) {
                    FinLog.e(TAG_2, "Can't get VoIP info: please check whether is VoIP service available!!");
                    return;
                }
                ReportUtil.libStatus(ReportUtil.TAG.RTCNAVIDATA, "navi", voipInfo);
                JSONObject jsonObject = new JSONObject(voipInfo);
                JSONArray callEngines = jsonObject.getJSONArray("callEngine");
                boolean isRTCEngine = false;
                // Every entry is checked; if more than one has the RTC type, the later one
                // overwrites the list, stream count and server.
                for (int i = 0; i < callEngines.length(); i++) {
                    JSONObject maybeRTCEngineInfo = (JSONObject) callEngines.get(i);
                    int engineType = maybeRTCEngineInfo.getInt("engineType");
                    if (engineType == ENGINE_RTC) {
                        isRTCEngine = true;
                        mediaServer = maybeRTCEngineInfo.getString("mediaServer");
                        mOrderedMediaServer = new String[1];
                        mOrderedMediaServer[0] = mediaServer;
                        // getInt throws when the field is missing, which aborts parsing after
                        // mediaServer and the one-entry list are already set.
                        maxStreamCount = maybeRTCEngineInfo.getInt("maxStreamCount");
                        // Backup servers are appended after the primary in their given order, e.g.
                        // primary a with backups [b, c] gives [a, b, c].
                        JSONArray backupMediaServers = maybeRTCEngineInfo.optJSONArray("backupMediaServer");
                        FinLog.i(TAG_2, "backupMediaServers::" + backupMediaServers);
                        if (backupMediaServers != null) {
                            int offers = backupMediaServers.length();
                            int localIps = mOrderedMediaServer.length;
                            String[] newServers = new String[localIps + offers];
                            for (int j = 0; j < localIps; j++) {
                                newServers[j] = mOrderedMediaServer[j];
                            }
                            for (int j = 0; j < offers; j++) {
                                newServers[localIps + j] = backupMediaServers.optString(j);
                            }
                            mOrderedMediaServer = newServers;
                        }

                        // timeOut is given in seconds and becomes the connect timeout in
                        // milliseconds, e.g. 8 gives 8000; zero or negative keeps the current
                        // value.
                        if (maybeRTCEngineInfo.has("timeOut")) {
                            int timeOut = maybeRTCEngineInfo.optInt("timeOut");
                            if (timeOut > 0) {
                                FinLog.d(TAG_2, "change timeOut as nav config : " + timeOut);
                                HttpClient.getDefault().CONNECT_TIME_OUT = timeOut * 1000;
                            }
                        }

                        // Expands the list and takes the first full address as mediaServer.
                        mediaServer = solveAddress();
                        printOrderedServer("nav parseVoIPInfo end ", mOrderedMediaServer);
                    }
                }
                if (!isRTCEngine) {
                    FinLog.e(TAG_2, "Current selection is not RTC Engine. Please check navigation settings:: " + voipInfo);
                }
            } catch (Exception e) {
                FinLog.e(TAG_2, "parseVoIPInfo error: " + e.getMessage());
            }
        }
    }

    /**
     * Rewrites mOrderedMediaServer into full URLs and returns its first element; with no list it
     * returns the current mediaServer unchanged.
     */
    private String solveAddress() {
        String address;
        if (mOrderedMediaServer != null) {
            List<String> validAddress = new ArrayList<>();
            for (int i = 0; i < mOrderedMediaServer.length; i++) {
                String oServer = mOrderedMediaServer[i];
                if (!oServer.contains("http")) {
                    String hServer = PREFIX_HTTP + oServer;
                    if (!validAddress.contains(hServer)) {
                        validAddress.add(hServer);
                    }
                    String hsServer = PREFIX_HTTPS + oServer;
                    if (!validAddress.contains(hsServer)) {
                        validAddress.add(hsServer);
                    }
                } else {
                    if (!validAddress.contains(oServer)) {
                        validAddress.add(oServer);
                    }
                }
            }

            // The rebuilt array replaces the field, so indexes held by retries in progress refer
            // to the new layout.
            mOrderedMediaServer = new String[validAddress.size()];
            for (int i = 0; i < mOrderedMediaServer.length; i++) {
                mOrderedMediaServer[i] = validAddress.get(i);
            }
            FinLog.d(TAG_2, "mOrderedMediaServer = " + Arrays.toString(mOrderedMediaServer));

            address = mOrderedMediaServer[0];
        } else {
            address = mediaServer;
        }
        return address;
    }

    public void release() {
        rtcToken = null;
        liveRtcToken = null;
        mediaServer = null;
        mOrderedMediaServer = null;
        clusterId = null;
    }

    /**
     * Reports the new local resolution to the server; outcomes are only logged, and a reply that
     * is not JSON is ignored silently.
     */
    public void onResolutionChanged(String roomId) {
        changeResolution(roomId, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                String resultCode = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    resultCode = jsonObject.getString("resultCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // A non-numeric resultCode throws here, outside the try block.
                RTCErrorCode errorCode = RTCErrorCode.valueOf(Integer.parseInt(resultCode));
                if (errorCode == RTCErrorCode.RongRTCCodeServerOK) {
                    FinLog.v(TAG_2, "onResolutionChanged() success");
                } else {
                    FinLog.v(TAG_2, "onResolutionChanged() failed errorCode: " + errorCode);
                }
            }

            @Override
            public void onFailure(int i) {
                FinLog.v(TAG_2, "onResolutionChanged() onFailure() errorCode: " + i);
            }

            @Override
            public void onError(IOException e) {
                FinLog.v(TAG_2, "onResolutionChanged() onError() exception: " + e.toString());
            }
        });
    }

    /**
     * IM 连接状态变化时解析导航信息，并按需嗅探媒体服务器
     *
     * @param status IM 连接状态
     */
    public void onIMConnectChanged(
            RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // Parsing runs only while the list is null, i.e. at the first connect and after release;
        // later reconnects keep the current list and sniffing order.
        RLog.i(TAG_2, "onIMConnectChanged status " + status);
        // 首次连接成功时解析导航中的媒体服务器信息
        if (mOrderedMediaServer == null && status == RongIMClient.ConnectionStatusListener
                .ConnectionStatus.CONNECTED) {
            parseVoIPInfo();
        }
        // True at least every 7,200,000 ms, and always on the first call since lastSnifferTime
        // starts at zero.
        boolean needSniffer = (System.currentTimeMillis() - lastSnifferTime) >= TWO_HOURS;

        // Sniffing also needs a live connection, no current room and a known mediaServer; the time
        // is stamped before the sniff so overlapping events do not start another.
        if (needSniffer && status == RongIMClient.ConnectionStatusListener.ConnectionStatus
                .CONNECTED && !CenterManager.getInstance().isInRoom() && !
                TextUtils.isEmpty(mediaServer)) {
            RLog.i(TAG_2, "onIMConnectChanged sniff ");
            isSniffing = true;
            lastSnifferTime = System.currentTimeMillis();
            SnifferManager.getInstance().snifferServer(mediaServer, new SnifferUIListener() {
                @Override
                public void onUISuccess(SnifferInfo snifferInfo) {
                    RLog.i(TAG_2, "sniff success() :");
                    printOrderedServer("before sniff host add ", mOrderedMediaServer);

                    try {
                        // Sniffed hosts replace the previous sniffed prefix: e.g. list [A, B, C]
                        // with index 0 and hosts [H1, H2] gives [H1, H2, A, B, C] and index 2; a
                        // later sniff returning [H3] copies from index 2 and gives [H3, A, B, C]
                        // with index 1.
                        int oServerSize = mOrderedMediaServer.length - mediaServerIndex;
                        int hostSize = snifferInfo.getOrderedHosts().size();
                        String[] newOrderServer = new String[hostSize + oServerSize];
                        List<String> orderHost = snifferInfo.getOrderedHosts();
                        String[] snifferServer = orderHost.toArray(new String[0]);
                        System.arraycopy(snifferServer, 0, newOrderServer, 0, snifferServer.length);
                        System.arraycopy(mOrderedMediaServer, mediaServerIndex, newOrderServer, snifferServer.length, oServerSize);
                        // Remembers how many leading entries came from this sniff so the next
                        // merge can replace exactly them.
                        mediaServerIndex = snifferServer.length;
                        mOrderedMediaServer = newOrderServer;
                    } catch (Exception e) {
                        FinLog.e(TAG_2, "handle sniffer result error: " + e.getMessage());
                    }

                    printOrderedServer("after sniff host add ", mOrderedMediaServer);
                    // isSniffing is cleared before CenterManager is notified, on both success and
                    // failure.
                    isSniffing = false;
                    CenterManager.getInstance().onSnifferCompleted();
                }

                @Override
                public void onUIFailed() {
                    isSniffing = false;
                    RLog.i(TAG_2, "sniff failed()");
                    CenterManager.getInstance().onSnifferCompleted();
                }
            });
        }
    }

    /**
     * 收集ip列表及消耗时间
     */
    private void reportIPList(SnifferInfo sniffInfo) {
        // Walks the sniffed hosts in queue order, appending each host with its cost time to the
        // builder.
        BlockingQueue<HostInfo> orderedHostInfos = sniffInfo.getOrderedHostInfos();
        StringBuilder builder = new StringBuilder();
        Iterator<HostInfo> iterator = orderedHostInfos.iterator();
        while (iterator.hasNext()) {
            HostInfo next = iterator.next();
            builder.append("IP:").append(next.getHost()).append(",time:").append(next.getCostTime
                    ()).append(" ");
        }
    }

    /**
     * Chooses the first server to try: clusterId, else the set URL, else the first non-empty list
     * entry; returns null when the list is null or empty.
     */
    private String getMediaServer() {
        String result;
        if (!TextUtils.isEmpty(clusterId)) {
            result = clusterId;
        } else if (!TextUtils.isEmpty(RONG_RTC_MEDIA_SERVER_URL)) {
            result = RONG_RTC_MEDIA_SERVER_URL;
        } else if (mOrderedMediaServer == null || mOrderedMediaServer.length == 0) {
            result = null;
            FinLog.i(TAG_2, "getMediaServer() return null !");
        } else {
            // Starts as an empty string, so a list holding only empty entries yields an empty
            // string rather than null.
            result = "";
            for (int i = 0; i < mOrderedMediaServer.length; i++) {
                String server = mOrderedMediaServer[i];
                if (!TextUtils.isEmpty(server)) {
                    result = server;
                    break;
                }
            }
            FinLog.i(TAG_2, "Valid media server address :" + result);
        }
        return result;
    }

    /**
     * Logs the list joined by commas, with a prefix naming the call site.
     */
    private void printOrderedServer(String info, String[] orderedServer) {
        if (orderedServer == null) {
            FinLog.i(TAG_2, "printOrderedServer orderedServer is null!");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String s : orderedServer) {
            builder.append(s).append(", ");
        }
        // Cuts the trailing comma and space left by the loop.
        String result = builder.substring(0, builder.length() - 2);
        FinLog.i(TAG_2, info + "printOrderedServer: " + result);
    }

    public boolean isSniffing() {
        return isSniffing;
    }


    /**
     * Generic request with server fallback used by changeResolution, quit and quitLive. Replies of
     * any content go straight to the callback; only HTTP failures and network exceptions move to
     * the next server.
     */
    private void request(String roomId, final String command, String mediaServer, JSONObject body, boolean isSubscribeLive, final int index, final HttpClient.ResultCallback callback) {
        Request request = getRequest(roomId, command, mediaServer, body, isSubscribeLive);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Retries with the same body and header mode on element index + 1, e.g. index 0
                // moves to element 1; the caller's callback hears of the failure only once
                // needRetry is false.
                if (needRetry(index)) {
                    request(roomId, command, mOrderedMediaServer[index + 1]
                            , body
                            , isSubscribeLive
                            , index + 1
                            , callback);
                } else {
                    if (callback != null) {
                        callback.onFailure(errorCode);
                    }
                }
            }

            @Override
            public void onError(IOException exception) {
                // Network exceptions follow the same fallback; only the last one is passed on.
                if (needRetry(index)) {
                    request(roomId, command, mOrderedMediaServer[index + 1]
                            , body
                            , isSubscribeLive
                            , index + 1
                            , callback);
                } else {
                    if (callback != null) {
                        callback.onError(exception);
                    }
                }
            }
        });
    }

    /**
     * True while an element exists after index: with three entries, index -1, 0 and 1 allow a
     * retry, index 2 does not.
     */
    private boolean needRetry(int index) {
        return mOrderedMediaServer != null && mOrderedMediaServer.length > index + 1;
    }

    /**
     * Stores the key from the reply's UDP key field in RongRTCLocalSourceManager; a reply without
     * it leaves the current key, and a JSON error is ignored.
     */
    private void parseUDPObfuscation(JSONObject sdpOffer) {
        try {
            if (null != sdpOffer && sdpOffer.has("udpObfuscationKey")) {
                String obfuscationKey = sdpOffer.getString("udpObfuscationKey");
                // 设置混淆key
                RongRTCLocalSourceManager.getInstance().setObfuscationKey(obfuscationKey);
            }
        } catch (JSONException e) {
            // ignore
        }
    }
}
