/*
 * Keeps the local user's list of outgoing audio/video streams for one room and sends publish and
 * unpublish requests for them through the pub/sub client. It also reads, writes and deletes
 * room-scoped key/value attributes through the IM client. The list starts with a default video
 * stream from RongRTCCapture and a new default audio stream, and the constructor and release both
 * hand the list to the center manager. Most publish calls first check the IM connection and fail
 * at once without a network; the live publish calls skip that check.
 */
package cn.rongcloud.rtc.user;

import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.callback.RongRTCUsersResultCallBack;
import cn.rongcloud.rtc.room.RongRTCLiveInfo;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongRTCLocalUser extends RongRTCUser {

    private static final String TAG = "RongRTCLocalUser";
    /**
     * Copy-on-write list, so loops in release and contains are not disturbed by streams added or
     * removed while they run, at the cost of a copy on each change.
     */
    private List<RongRTCAVOutputStream> localAvStreams;
    private RongRTCAVOutputStream defaultVideoStream;
    private RongRTCAVOutputStream defaultAudioStream;
    private String roomId;


    public RongRTCLocalUser(String roomId, String userId, String extra) {
        super(userId, extra);
        this.roomId = roomId;
        localAvStreams = new CopyOnWriteArrayList<>();
        // The video default comes from RongRTCCapture.getInstance() instead of being built here,
        // while the audio default is a new object for each user.
        defaultVideoStream = RongRTCCapture.getInstance();
        defaultAudioStream = new RongRTCAVOutputStream(MediaType.AUDIO, "RongCloudRTC");
        defaultVideoStream.setMediaType(MediaType.VIDEO);
        localAvStreams.add(defaultVideoStream);
        localAvStreams.add(defaultAudioStream);
        // Passes the list object itself, not a copy, and release passes it again after rebuilding
        // it.
        CenterManager.getInstance().changeOldLocalAvStreams(localAvStreams);
    }


    public void release() {
        Log.i(TAG, "release()");
        // Every stream is released, the two defaults included, yet the defaults are put back in
        // the list afterwards so the publish methods find them there again.
        for (RongRTCAVOutputStream stream : localAvStreams) {
            stream.release();
        }
        localAvStreams.clear();
        localAvStreams.add(defaultVideoStream);
        localAvStreams.add(defaultAudioStream);
        CenterManager.getInstance().changeOldLocalAvStreams(localAvStreams);
    }


    /**
     * Returns the field itself, so changes a caller makes to this list change what
     * publishDefaultAVStream sends.
     */
    public List<RongRTCAVOutputStream> getLocalAVStreams() {
        return localAvStreams;
    }

    /**
     * @deprecated {@link RongRTCLocalUser#getLocalAVStreams()}
     */
    @Deprecated
    public List<RongRTCAVOutputStream> getLocalAvStreams() {
        return getLocalAVStreams();
    }


    /**
     * Matches by media id, not by object identity, so another object with the same id counts as
     * contained; the argument's id must not be null because equals is called on it.
     */
    public boolean contains(RongRTCAVOutputStream stream) {
        for (RongRTCAVOutputStream localStream : localAvStreams) {
            String mediaId = localStream.getMediaId();
            if (stream.getMediaId().equals(mediaId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 发布本端默认流
     *
     */
    public void publishDefaultAVStream(RongRTCResultUICallBack callback) {
        // With no network nothing is sent: the error is reported and the callback, when given,
        // gets RongRTCCodeNetworkUnavailable.
        if(RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if(callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
        } else {
            // Re-adds a default that unpublishAVStream removed earlier; the contains checks keep
            // either default from appearing twice.
            if(!localAvStreams.contains(defaultVideoStream)) {
                localAvStreams.add(defaultVideoStream);
            }

            if(!localAvStreams.contains(defaultAudioStream)) {
                localAvStreams.add(defaultAudioStream);
            }

            FinLog.i(TAG , "publishDefaultAVStream()");
            // The whole list is published, including extra streams added by publishAVStream or
            // publishLiveAVStream, not only the two defaults.
            RongRTCPubSubClient.getInstance().publishResource(localAvStreams, callback);
        }
    }


    /**
     * 取消发布本端默认流
     *
     * @deprecated
     * {@link RongRTCLocalUser#unpublishDefaultAVStream(RongRTCResultUICallBack)}
     */
    @Deprecated
    public void unPublishDefaultAVStream(RongRTCResultUICallBack callback) {
        unpublishDefaultAVStream(callback);
    }

    /**
     * Publishes the whole local list as a live resource with no connection check, and the defaults
     * are not re-added first.
     */
    public void publishDefaultLiveAVStream(RongRTCDataResultCallBack<RongRTCLiveInfo> callBack) {
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", roomId);
        RongRTCPubSubClient.getInstance().publishLiveResource(localAvStreams, callBack);
    }

    public void unpublishDefaultAVStream(RongRTCResultUICallBack callback) {
        if(RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if(callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
        } else {
            FinLog.i(TAG , "unPublishDefaultAVStream()");
            // Unpublishes every stream in the list but leaves them in it, so a later
            // publishDefaultAVStream sends the same set again.
            RongRTCPubSubClient.getInstance().unPublishResource(localAvStreams, callback);
        }
    }


    /**
     * 发布音视频流
     * @param stream 音视频输出流
     * @param callback 返回回调
     */
    public void publishAVStream(RongRTCAVOutputStream stream, RongRTCResultUICallBack callback) {
        if(RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if(callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            FinLog.e(TAG , "publishAVStream NETWORK_UNAVAILABLE");
        } else {
            // The stream joins the local list once, but only this one stream goes into the
            // request.
            if(!localAvStreams.contains(stream)) {
                localAvStreams.add(stream);
            }

            List<RongRTCAVOutputStream> streams = new ArrayList<>();
            streams.add(stream);
            FinLog.i(TAG , "publishAVStream");
            RongRTCPubSubClient.getInstance().publishResource(streams, callback);
        }
    }

    public void publishLiveAVStream(RongRTCAVOutputStream stream, RongRTCDataResultCallBack callback) {
        // Compared by reference: any stream other than the two default objects is appended,
        // without the contains check that publishAVStream uses.
        if(! (stream == defaultAudioStream || stream == defaultVideoStream))
            localAvStreams.add(stream);

        List<RongRTCAVOutputStream> streams = new ArrayList<>();
        streams.add(stream);
        FinLog.i(TAG , "publishLiveAVStream");
        RongRTCPubSubClient.getInstance().publishLiveResource(streams, callback);
    }


    /**
     * 取消发布音视频流
     *
     * @param stream RongRTCAVOutputStream
     * @param callback RongRTCResultUICallBack
     * @deprecated {@link RongRTCLocalUser#unpublishAVStream(RongRTCAVOutputStream, RongRTCResultUICallBack)}
     */
    @Deprecated
    public void unPublishAVStream(RongRTCAVOutputStream stream, RongRTCResultUICallBack callback) {
        unpublishAVStream(stream, callback);
    }

    /**
     * 取消发布音视频流
     *
     * @param stream RongRTCAVOutputStream
     * @param callback RongRTCResultUICallBack
     */
    public void unpublishAVStream(RongRTCAVOutputStream stream, RongRTCResultUICallBack callback) {
        if(RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if(callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
        } else {
            // The stream leaves the local list before the request is sent, whatever the request's
            // outcome.
            localAvStreams.remove(stream);
            List<RongRTCAVOutputStream> streams = new ArrayList<>();
            streams.add(stream);
            FinLog.i(TAG , "unpublishAVStream");
            RongRTCPubSubClient.getInstance().unPublishResource(streams, callback);
        }
    }


    /**
     * 设置KV数据
     * @param key 键
     * @param value 值
     * @param message 消息
     * @param callback 返回回调
     */
    public void setAttributeValue(String key, String value, MessageContent message, final RongRTCResultCallBack callback) {
        String objectName = null;
        String content = null;
        // With a message, its MessageTag value becomes the object name and its encoded bytes,
        // decoded with the platform default charset, become the content; without one both stay
        // null.
        if (null != message) {
            MessageTag messageTag = message.getClass().getAnnotation(MessageTag.class);
            objectName = messageTag.value();
            content = new String(message.encode());
        }

        // A null or empty content is logged as an empty string.
        ReportUtil.appTask(ReportUtil.TAG.setAttributeValue, "value|key|content", value, key, TextUtils.isEmpty(content) ? "" : content);
        RongIMClient.OperationCallback oc = new RongIMClient.OperationCallback() {

            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.setAttributeValue, roomId);
                if (null != callback)
                    callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.setAttributeValue, errorCode.getValue(), errorCode.getMessage());
                if (null != callback)
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
            }
        };
        // With no caller callback the IM call gets none either, so neither the success report nor
        // the error report below is made.
        if (null == callback)
            oc = null;
        IMLibRTCClient.getInstance().rtcPutOuterDatum(roomId, 2, key, value, objectName, content, oc);
    }

    public void deleteAttributes(List<String> keys, MessageContent message, final RongRTCResultCallBack callback) {
        String objectName = null;
        String content = null;
        if (null != message) {
            MessageTag messageTag = message.getClass().getAnnotation(MessageTag.class);
            objectName = messageTag.value();
            content = new String(message.encode());
        }

        // The task is logged before the null check, so a null key list is still logged, as an
        // empty string.
        ReportUtil.appTask(ReportUtil.TAG.deleteAttribute, "keys|content", AttributeListtoString(keys), TextUtils.isEmpty(content) ? "" : content);
        // A null list ends the call after reporting a parameter error, and the callback is not
        // called.
        if (keys == null) {
            ReportUtil.appError(ReportUtil.TAG.deleteAttribute, RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        // An empty list is not rejected and is sent as a zero-length key array.
        String[] keyArray = new String[keys.size()];
        keys.toArray(keyArray);

        RongIMClient.OperationCallback oc = new RongIMClient.OperationCallback() {

            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.deleteAttribute, roomId);
                if (null != callback)
                    callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.deleteAttribute, errorCode.getValue(), errorCode.getMessage());
                if (null != callback)
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
            }
        };
        if (null == callback)
            oc = null;

        IMLibRTCClient.getInstance().rtcDeleteOuterData(roomId, 2, keyArray, objectName, content, oc);
    }

    /**
     * Returns an empty string for null or empty input, otherwise JSON array text; for example keys
     * a and b give ["a","b"].
     */
    private String AttributeListtoString(List<String> keys) {
        String s = "";
        if(null == keys || keys.isEmpty()) {
            return s;
        }

        JSONArray jsonArray=new JSONArray();
        for (String key : keys) {
            jsonArray.put(key);
        }
        s = jsonArray.toString();

        return s;
    }

    public void getAttributes(List<String> keys, final RongRTCUsersResultCallBack<Map<String, String>> callback) {
        ReportUtil.appTask(ReportUtil.TAG.getAttribute, "keys", AttributeListtoString(keys));

        // As in deleteAttributes, a null list only reports a parameter error and returns without
        // calling the callback.
        if (keys == null) {
            ReportUtil.appError(ReportUtil.TAG.getAttribute, RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        String[] keyArray = new String[keys.size()];
        keys.toArray(keyArray);
        // Unlike the setter and delete methods, this always passes an IM callback, so results are
        // logged even when the caller gave none.
        IMLibRTCClient.getInstance().rtcGetOuterData(roomId, 2, keyArray, new IRongCallback.IRtcIODataCallback() {

            @Override
            public void onSuccess(Map<String, String> map) {
                ReportUtil.appRes(ReportUtil.TAG.getAttribute, roomId);
                if (null != callback)
                    callback.onSuccess(map);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.getAttribute, errorCode.getValue(), errorCode.getMessage());
                if (null != callback)
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
            }
        });
    }


    public RongRTCAVOutputStream getDefaultVideoStream() {
        return defaultVideoStream;
    }


    public RongRTCAVOutputStream getDefaultAudioStream() {
        return defaultAudioStream;
    }


    /**
     * Reads a JSON array of objects with msid, mediaType, uri, state and an optional tag, and
     * builds one output stream per non-application entry; null or empty input gives an empty list.
     */
    public static List<RongRTCAVOutputStream> parseOutputStreams(String uid, String input) {
        ArrayList<RongRTCAVOutputStream> outPutStreams = new ArrayList<>();
        if (!TextUtils.isEmpty(input)) {
            try {
                JSONArray jsonArray = new JSONArray(input);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String mid = object.getString("msid");
                    int type = object.getInt("mediaType");
                    String uri = object.getString("uri");
                    String tag = "";
                    // A missing tag becomes an empty string, while each of the other four keys is
                    // required and a missing one throws JSONException.
                    if(object.has("tag")) {
                        tag = object.getString("tag");
                    }
                    ResourceState state = ResourceState.valueOf(object.getInt("state"));
                    MediaType mediaType = MediaType.getMediaType(type);
                    // data (application) streams are not audio/video outputs
                    if (mediaType != MediaType.APPLICATION) {
                        RongRTCAVOutputStream avOutputStream = new RongRTCAVOutputStream();
                        avOutputStream.setMediaId(mid);
                        avOutputStream.setMediaType(mediaType);
                        avOutputStream.setMediaUrl(uri);
                        avOutputStream.setResourceState(state);
                        avOutputStream.setTag(tag);
                        // Every stream's owner is the uid argument; no user id is read from the
                        // JSON.
                        avOutputStream.setUserId(uid);
                        outPutStreams.add(avOutputStream);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return outPutStreams;
    }
}
