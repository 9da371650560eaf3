/*
 * Models one remote participant as a user id plus a list of incoming audio/video streams. The list
 * is filled either by addAVStream, which skips a stream whose media type and media id match one
 * already held, or by parseRemoteUsers from a server JSON array. The subscribe, unsubscribe and
 * stream-switch methods first check the IM connection. When it reports NETWORK_UNAVAILABLE they
 * report an error, fail the callback and stop; otherwise they pass a stream list to
 * RongRTCPubSubClient, which answers through the callback. The two switch methods rewrite the
 * simulcast value of every held video stream before resubscribing the whole list, and equality and
 * hashing follow the user id.
 */
package cn.rongcloud.rtc.user;

import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.RongIMClient;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RongRTCRemoteUser : 远端用户信息,信息来源包括 sdk 通知。
 */
public class RongRTCRemoteUser extends RongRTCUser {

    private static final String TAG_2 = "RongRTCRemoteUser";
    /**
     * Copy-on-write, so the loops in release, the switch methods and the lookups iterate a
     * snapshot and do not throw ConcurrentModificationException if another thread adds or removes
     * a stream meanwhile.
     */
    private List<RongRTCAVInputStream> remoteAVStreams = new CopyOnWriteArrayList<>();

    public RongRTCRemoteUser(String userId, String extra) {
        super(userId, extra);
    }

    public RongRTCRemoteUser(String userId, String extra, List<RongRTCAVInputStream> remoteAVStreams) {
        super(userId, extra);
        // Keeps the caller's list itself, not a copy, so later adds and removes here change that
        // list, and changes the caller makes show up here.
        this.remoteAVStreams = remoteAVStreams;
    }


    public void addAVStream(RongRTCAVInputStream rongRTCAVInputStream) {
        // A stream with a null or empty tag records this user id in CenterManager's
        // version2UserIDs map with an empty value. This runs before the duplicate check, so it
        // happens even for a stream already held, and parseRemoteUsers passes an empty tag
        // whenever the JSON lacks one.
        if (TextUtils.isEmpty(rongRTCAVInputStream.getTag())) {
            CenterManager.getInstance().version2UserIDs.put(getUserId(), "");
            FinLog.d(TAG_2, "2.0 version's user :: " + getUserId());
        }
        boolean isContain = containsAVInputStream(rongRTCAVInputStream);
        if (!isContain) {
            remoteAVStreams.add(rongRTCAVInputStream);
        }
    }

    public void removeAVStream(RongRTCAVInputStream rongRTCAVInputStream) {
        // The check matches by media type and id, while the removal itself goes through
        // List.remove and therefore the stream's own equals.
        if (containsAVInputStream(rongRTCAVInputStream)) {
            remoteAVStreams.remove(rongRTCAVInputStream);
        }
    }

    public boolean containsAVInputStream(RongRTCAVInputStream inputStream) {
        if (remoteAVStreams != null) {
            for (RongRTCAVInputStream stream : remoteAVStreams) {
                // Two streams count as the same when their media type is the identical value and
                // their media ids are equal. Tag and url are not compared, so a second stream with
                // the same id and type is not added even if its tag differs.
                if (stream.getMediaType() == inputStream.getMediaType()
                        && stream.getMediaId().equals(inputStream.getMediaId())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 订阅音视频流
     */
    public void subscribeAVStream(List<RongRTCAVInputStream> remoteAVStreams, RongRTCResultUICallBack callBack) {
        // Only the NETWORK_UNAVAILABLE status is rejected here; any other status goes on to the
        // subscribe request. The error is reported with the current room id, and the callback may
        // be null.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", CenterManager.getInstance().getRoomId());
            if (callBack != null) callBack.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            return;
        }
        FinLog.i(TAG_2, "subscribeAVStream()");
        // Subscribes exactly the streams passed in, which are not checked against this user's own
        // list.
        RongRTCPubSubClient.getInstance().subscribeResources(remoteAVStreams, callBack);
    }

    /**
     * Same as subscribeAVStream; only the spelling of the name differs.
     */
    public void subscribeAvStream(List<RongRTCAVInputStream> remoteAVStreams, RongRTCResultUICallBack callBack) {
        subscribeAVStream(remoteAVStreams, callBack);
    }


    public void unsubscribeAVStream(List<RongRTCAVInputStream> rongRTCAVInputStreams, RongRTCResultUICallBack callBack) {

        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", CenterManager.getInstance().getRoomId());
            if (callBack != null)
                callBack.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            FinLog.e(TAG_2, "unsubscribeAVStream NETWORK_UNAVAILABLE");
            return;
        }

        FinLog.i(TAG_2, "unsubscribeAVStream");
        // As with subscribing, the given list goes to the client unchanged and the outcome arrives
        // through the callback.
        RongRTCPubSubClient.getInstance().unSubscribeResources(rongRTCAVInputStreams, callBack);
    }

    /**
     * Same as unsubscribeAVStream; only the spelling of the name differs.
     */
    public void unSubscribeAVStream(List<RongRTCAVInputStream> rongRTCAVInputStreams, RongRTCResultUICallBack callBack) {
        unsubscribeAVStream(rongRTCAVInputStreams, callBack);
    }

    /**
     * subscribe 小流资源切换为 大流资源
     */
    public void exchangeStreamToNormalStream(RongRTCResultUICallBack resultUICallBack){
        // The failure is reported under the SUBSCRIBEAVSTREAM tag, as for a plain subscription,
        // since the switch is carried out as a subscription.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE){
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", CenterManager.getInstance().getRoomId());
            if (resultUICallBack != null)
                resultUICallBack.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            FinLog.e(TAG_2, "exchangeStreamToNormalStream NETWORK_UNAVAILABLE");
            return;
        }

        // Sets simulcast "1" on each video stream this user holds. Audio streams keep their value,
        // but the whole list, audio included, is sent again in the subscription below.
        for (RongRTCAVInputStream temp : remoteAVStreams){
            if (temp.getMediaType() == MediaType.VIDEO){
                temp.setSimulcast("1");
            }
        }

        RongRTCPubSubClient.getInstance().subscribeResources(remoteAVStreams,resultUICallBack);
    }

    /**
     * 切换为 小流资源
     */
    public void exchangeStreamToTinyStream(RongRTCResultUICallBack resultUICallBack){
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE){
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", CenterManager.getInstance().getRoomId());
            if (resultUICallBack != null)
                resultUICallBack.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            FinLog.e(TAG_2, "exchangeStreamToTinyStream NETWORK_UNAVAILABLE");
            return;
        }

        // Same as exchangeStreamToNormalStream except that video streams get the value "2" instead
        // of "1".
        for (RongRTCAVInputStream temp : remoteAVStreams){
            if (temp.getMediaType() == MediaType.VIDEO){
                temp.setSimulcast("2");
            }
        }

        RongRTCPubSubClient.getInstance().subscribeResources(remoteAVStreams,resultUICallBack);
    }

    public List<RongRTCAVInputStream> getRemoteAVStreams() {
        // Returns the live list, not a copy; changes made by the caller alter this user's streams.
        return remoteAVStreams;
    }

    public RongRTCAVInputStream getInputStream(String mediaUrl) {
        // Returns null for a null or empty url, a null list, or no match. When several streams
        // share a url, the first in list order wins.
        if (remoteAVStreams == null || TextUtils.isEmpty(mediaUrl)) {
            return null;
        }
        for (RongRTCAVInputStream inputStream : remoteAVStreams) {
            if (mediaUrl.equals(inputStream.getMediaUrl())) {
                return inputStream;
            }
        }
        return null;
    }

    public RongRTCAVInputStream getInputStream(MediaResourceInfo resourceInfo) {
        if (resourceInfo == null) {
            return null;
        }
        if (remoteAVStreams != null) {
            for (RongRTCAVInputStream inputStream : remoteAVStreams) {
                // Stream id, media type and tag must all match. Parsed streams hold an empty tag
                // rather than null when the JSON has none, so the tag comparison can be called on
                // them.
                if (inputStream.getMediaId().equals(resourceInfo.getStreamId())
                        && inputStream.getMediaType().equals(resourceInfo.getType())
                        && inputStream.getTag().equals(resourceInfo.getTag())) {
                    return inputStream;
                }
            }
        }
        return null;
    }

    @Override
    public void release() {
        // Releases each stream but leaves it in the list; clearAVInputStreams is the separate step
        // that empties it.
        for (RongRTCAVInputStream inputStream : remoteAVStreams) {
            inputStream.release();
        }
    }


    public void clearAVInputStreams() {
        if (remoteAVStreams != null) {
            remoteAVStreams.clear();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Users with the same userId compare equal even when the base check fails. hashCode
        // follows the userId to match.
        boolean result = super.equals(obj);
        // RongRTCUser does not override equals, so the base check is reference identity: two
        // distinct objects both built with user id "u1" fail it and then match here.
        // TextUtils.equals treats two null ids as equal, and hashCode gives 0 for null, keeping
        // the two consistent.
        if (!result && obj instanceof RongRTCRemoteUser) {
            result = TextUtils.equals(getUserId(), ((RongRTCRemoteUser) obj).getUserId());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return getUserId() != null ? getUserId().hashCode() : 0;
    }

    /**
     * 解析服务器返回的代表远端用户的 jsonString,封装为 RongRTCRemoteUser 对象
     */
    public static RongRTCRemoteUser parseRemoteUsers(String userId, String jsonString) {
        // A user is always returned. A null or empty string gives one with no streams, and a
        // JSONException stops parsing but keeps the streams already added from earlier elements.
        // Extra is null for parsed users.
        RongRTCRemoteUser remoteUser = new RongRTCRemoteUser(userId, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray userJsonInfo = new JSONArray(jsonString);

                for (int j = 0; j < userJsonInfo.length(); j++) {
                    JSONObject streamJsonObject = (JSONObject) userJsonInfo.get(j);

                    // msid, mediaType, uri and state are required, and a missing one throws
                    // JSONException and ends the loop at that element. tag is optional and
                    // defaults to an empty string.
                    String msid = streamJsonObject.getString("msid");
                    int type = streamJsonObject.getInt("mediaType");
                    String uri = streamJsonObject.getString("uri");
                    String tempStr = "";
                    if (streamJsonObject.has("tag")) {
                        tempStr = streamJsonObject.getString("tag");
                    }
                    ResourceState resourceState = ResourceState.valueOf(streamJsonObject.getInt("state"));
                    MediaType mediaType = MediaType.getMediaType(type);
                    // Streams whose type is APPLICATION are dropped. Every other type becomes an
                    // input stream owned by userId and goes through addAVStream, so duplicates
                    // within the array are skipped.
                    if (mediaType != MediaType.APPLICATION) {
                        RongRTCAVInputStream avInputStream = new RongRTCAVInputStream(msid, mediaType,
                                uri, tempStr, userId, resourceState);
                        remoteUser.addAVStream(avInputStream);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return remoteUser;
    }

}
