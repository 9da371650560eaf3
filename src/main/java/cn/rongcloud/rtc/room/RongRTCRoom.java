/*
 * Represents a joined room: it holds the room ID, session ID, local user and a map of remote users
 * keyed by user ID, and hands incoming remote video tracks to the matching remote stream. Room
 * attributes are set, deleted and read through IMLibRTCClient, and each call is reported through
 * ReportUtil before the request and again on the result. Listener registration, video size changes
 * and stream subscription are passed on to the CenterManager and RongRTCPubSubClient singletons.
 * Building a room also makes sure a UUID is stored in RongRTCSessionManager.
 */
package cn.rongcloud.rtc.room;

import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.events.RongRTCEglEventListener;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class RongRTCRoom {

    private static final String TAG = "RongRTCRoom";

    /**
     * 远端成员信息列表，key:userId,
     */
    private Map<String, RongRTCRemoteUser> remoteUsers;

    /**
     * initUUID stores the generated UUID in RongRTCSessionManager under this key, so once it is
     * stored, later rooms reuse the same value.
     */
    public static final String RONG_RTC_UUID = "RongRTC_uuid";

    private String roomId;

    private RongRTCLocalUser localUser;

    /**
     * RongRTCLiveInfo.setMixConfig checks this value and sends it as a header; if it is empty,
     * that call fails with a parameter error.
     */
    private String sessionId;

    public RongRTCRoom(String roomId, RongRTCLocalUser localUser, Map<String, RongRTCRemoteUser> remoteUses, String sessionId) {
        this.roomId = roomId;
        // The caller's map is kept as given, so later add and remove calls change that same map.
        // Null is allowed; addRemoteUser replaces it with a new HashMap on first use.
        this.remoteUsers = remoteUses;
        this.localUser = localUser;
        this.sessionId = sessionId;

        initUUID();
    }

    /**
     * 获取本地用户管理对象
     *
     * @return 本地用户管理对象
     */
    public RongRTCLocalUser getLocalUser() {
        return localUser;
    }

    /**
     * 获取房间 ID
     *
     * @return 房间 ID
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * 获取 远端 成员 数组
     *
     * @return 远端成员管理对象
     */
    public Map<String, RongRTCRemoteUser> getRemoteUsers() {
        return remoteUsers;
    }

    public RongRTCRemoteUser getRemoteUser(String userId) {
        // Returns null both when no map exists and when the user is not in it.
        return remoteUsers != null ? remoteUsers.get(userId) : null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void addRemoteUser(RongRTCRemoteUser remoteUser) {
        // Adding a second user with the same ID replaces the first entry.
        if (remoteUsers == null)
            remoteUsers = new HashMap<>();
        remoteUsers.put(remoteUser.getUserId(), remoteUser);
    }

    public RongRTCRemoteUser removeRemoteUser(String userId) {
        return remoteUsers == null ? null : remoteUsers.remove(userId);
    }

    private void initUUID() {
        String uuid = RongRTCSessionManager.getInstance().getString(RONG_RTC_UUID);
        // A new UUID is generated only when the stored value is missing or empty. Each dash in the
        // random UUID becomes '0', so the stored value keeps the 36-character length with no
        // dashes.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "0");
            RongRTCSessionManager.getInstance().put(RONG_RTC_UUID, uuid);
        }
    }

    public void setLocalUser(RongRTCLocalUser localUser) {
        this.localUser = localUser;
    }

    public void release() {
        // Each remote user is released; the map keeps its entries.
        if (remoteUsers == null)
            return;
        for (RongRTCRemoteUser remoteUser : remoteUsers.values()) {
            remoteUser.release();
        }
    }

    public void addRemoteVideo(String userID, String tag, MediaType mediaType, VideoTrack videoTrack) {
        FinLog.i(TAG, "addRemoteVideo() userID = " + userID + " ,tag = " + tag);
        RongRTCRemoteUser remoteUser = getRemoteUser(userID);

        // A track for an unknown user is only logged and then dropped.
        if (remoteUser == null) {
            FinLog.e(TAG, "addRemoteVideo() remoteUser is null");
        } else {
            List<RongRTCAVInputStream> remoteAVStreams = remoteUser.getRemoteAVStreams();
            if (remoteAVStreams != null && remoteAVStreams.size() > 0) {
                // Only a VIDEO call can match, and only the first stream with the same tag and
                // VIDEO type gets the track. For an audio call, no stream is changed.
                for (RongRTCAVInputStream stream : remoteAVStreams) {
                    //找到相同的 tag 并且类型为视频的 stream, 设置视频轨道
                    if (mediaType == MediaType.VIDEO
                            && stream.getMediaType() == MediaType.VIDEO
                            && stream.getTag().equals(tag)) {
                        stream.setRongRTCVideoTrack(videoTrack);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置房间属性信息。
     *
     * @param value       属性值
     * @param key         属性的key 名称
     * @param content     基于消息的属性变更数据内容
     * @param callback    操作结果回调
     */
    public void setRoomAttributeValue(String value, String key, MessageContent content, final RongRTCResultCallBack callback) {

        String messageType = null;
        String msgContent = null;
        // When content is given, the MessageTag annotation on its class supplies the message type.
        // Its encoded bytes, decoded with the platform default charset, become the message body;
        // both stay null when there is no content.
        if (content != null) {
            MessageTag msgTagAnnotation = content.getClass().getAnnotation(MessageTag.class);
            messageType = msgTagAnnotation.value();
            msgContent = new String(content.encode());
        }

        ReportUtil.appTask(ReportUtil.TAG.setRoomAttributeValue, "value|key|content", value, key, TextUtils.isEmpty(msgContent) ? "" : msgContent);

        // Success is reported with code 0. An IM error is reported and its code is mapped straight
        // to an RTCErrorCode through valueOf.
        RongIMClient.OperationCallback imOperationCallback = new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.setRoomAttributeValue, "roomId|code", roomId, 0);
                callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode code) {
                ReportUtil.appError(ReportUtil.TAG.setRoomAttributeValue, "code|desc", code.getValue(), code.getMessage());
                callback.onFailed(RTCErrorCode.valueOf(code.getValue()));
            }
        };

        // With no caller callback, null goes to the IM client instead of a wrapper that would call
        // the missing callback.
        if (callback == null) {
            imOperationCallback = null;
        }

        IMLibRTCClient.getInstance().rtcPutOuterDatum(roomId, 1,
                key, value, messageType, msgContent, imOperationCallback);
    }

    /**
     * 删除房间属性
     *
     * @param keys        需要删除的属性
     * @param content     基于消息的属性变更数据内容
     * @param callback    操作结果回调
     */
    public void deleteRoomAttributes(final List<String> keys, MessageContent content, final RongRTCResultCallBack callback) {
        String messageType = null;
        String msgContent = null;
        if (content != null) {
            MessageTag msgTagAnnotation = content.getClass().getAnnotation(MessageTag.class);
            messageType = msgTagAnnotation.value();
            msgContent = new String(content.encode());
        }
        // The keys are reported as the JSON array text built by AttributeListtoString.
        ReportUtil.appTask(ReportUtil.TAG.deleteRoomAttribute, "keys|content", AttributeListtoString(keys), TextUtils.isEmpty(msgContent) ? "" : msgContent);
        String[] keyArr = null;
        // A null key list is passed on as a null array.
        if (keys != null) {
            keyArr = new String[keys.size()];
            keys.toArray(keyArr);
        }

        RongIMClient.OperationCallback imOperationCallback = new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.deleteRoomAttribute, roomId);
                callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode code) {
                ReportUtil.appError(ReportUtil.TAG.deleteRoomAttribute, code.getValue(), code.getMessage());
                callback.onFailed(RTCErrorCode.valueOf(code.getValue()));
            }
        };

        if (callback == null) {
            imOperationCallback = null;
        }

        IMLibRTCClient.getInstance().rtcDeleteOuterData(roomId, 1,
                keyArr, messageType, msgContent, imOperationCallback);
    }

    /**
     * A list holding a and b becomes the JSON text ["a","b"]. A null or empty list gives an empty
     * string, not "[]", so the reported field is blank.
     */
    private String AttributeListtoString(List<String> keys) {

        String listToString = "";

        if (keys == null || keys.isEmpty()) {
            return listToString;
        }

        JSONArray jsonArray = new JSONArray();
        for (String key : keys) {
            jsonArray.put(key);
        }

        listToString = jsonArray.toString();

        return listToString;
    }

    /**
     * 获取房间属性
     *
     * @param keys     需要获取的属性
     * @param callback 从融云服务器获取的当前房间的属性
     */
    public void getRoomAttributes(final List<String> keys, final RongRTCDataResultCallBack<Map<String, String>> callback) {
        String[] keyArr = null;
        if (keys != null) {
            keyArr = new String[keys.size()];
            keys.toArray(keyArr);
        }
        ReportUtil.appTask(ReportUtil.TAG.getRoomAttribute, "keys", AttributeListtoString(keys));
        // Unlike set and delete, this method always wraps the callback and calls it without a null
        // check, so it needs a non-null callback. The map from the server is passed on as it
        // arrives.
        IMLibRTCClient.getInstance().rtcGetOuterData(roomId, 1,
                keyArr, new IRongCallback.IRtcIODataCallback() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        ReportUtil.appRes(ReportUtil.TAG.getRoomAttribute, roomId);
                        callback.onSuccess(map);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode code) {
                        ReportUtil.appError(ReportUtil.TAG.getRoomAttribute, code.getValue(), code.getMessage());
                        callback.onFailed(RTCErrorCode.valueOf(code.getValue()));
                    }
                });
    }

    /**
     * 注册事件回调监听器
     *
     * @param eventListener 事件回调监听器
     */
    public void registerEventsListener(RongRTCEventsListener eventListener) {
        // Registration is handed to the CenterManager singleton; this room keeps no reference to
        // the listener.
        CenterManager.getInstance().registerEventsListener(eventListener);
    }

    /**
     * 反注册事件回调监听器
     *
     * @param rtcListener 事件回调监听器
     */
    public void unregisterEventsListener(RongRTCEventsListener rtcListener) {
        CenterManager.getInstance().unRegisterEventListener(rtcListener);
    }


    /**
     * 反注册事件回调监听器
     *
     * @param rtcListener 事件回调监听器
     */
    public void unRegisterEventsListener(RongRTCEventsListener rtcListener) {
        // Does the same as unregisterEventsListener, under a differently capitalized name.
        unregisterEventsListener(rtcListener);
    }

    /**
     * 注册状态上报监听器
     *
     * @param statusReportListener 状态上报监听器
     */
    public void registerStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        // Handed to the CenterManager singleton, like the event listeners.
        CenterManager.getInstance().registerStatusReportListener(statusReportListener);
    }

    /**
     * 消息反注册状态上报监听器
     *
     * @param statusReportListener 状态上报监听器
     */
    public void unregisterStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        CenterManager.getInstance().unRegisterStatusReportListener(statusReportListener);
    }


    /**
     * 消息反注册状态上报监听器
     *
     * @param statusReportListener 状态上报监听器
     */
    public void unRegisterStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        // Does the same as unregisterStatusReportListener, under a differently capitalized name.
        unregisterStatusReportListener(statusReportListener);
    }

    public void sendMessage(String targetId, MessageContent content, IRongCallback.ISendMessageCallback callback) {
        // Sends into an RTC_ROOM conversation with empty push content and push data strings.
        // RongIMClient handles delivery and the callback.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.RTC_ROOM, targetId, content, "", "", callback);
    }

    /**
     * 变换视频的大小和帧率
     *
     * @param videoProfile 视频的配置信息
     * @deprecated 请改用 {@code changeVideoSize(RongRTCConfig.RongRTCVideoResolution, RongRTCConfig.RongRTCVideoFps)}
     */
    @Deprecated
    public void changeVideoSize(RongRTCConfig.RongRTCVideoProfile videoProfile) {
        // Handed to CenterManager, which also receives the resolution-and-frame-rate form below.
        CenterManager.getInstance().changeVideoSize(videoProfile);
    }

    /**
     * 变换视频的分辨率和帧率
     *
     * @param videoResolution 视频的分别率
     * @param videoFps        视频的帧率
     */
    public void changeVideoSize(RongRTCConfig.RongRTCVideoResolution videoResolution, RongRTCConfig.RongRTCVideoFps videoFps) {
        CenterManager.getInstance().changeVideoSize(videoResolution, videoFps);
    }

    /**
     * 订阅数据流
     *
     * @param streamList 需要订阅的流列表
     * @param callback   返回信息
     */
    public void subscribeAvStream(List<RongRTCAVInputStream> streamList, RongRTCResultUICallBack callback) {
        // The RongRTCPubSubClient singleton carries out the subscription and reports to the
        // callback.
        RongRTCPubSubClient.getInstance().subscribeResources(streamList, callback);
    }

    /**
     * 停止订阅数据流
     *
     * @param streamList 需要停止订阅的流列表
     * @param callback   返回信息
     */
    public void unsubscribeAVStream(List<RongRTCAVInputStream> streamList, RongRTCResultUICallBack callback) {
        // The same client carries out the unsubscription.
        RongRTCPubSubClient.getInstance().unSubscribeResources(streamList, callback);
    }

    /**
     * 注册Egl上下文事件回调监听器
     *
     * @param eventListener Egl上下文事件回调监听器
     */
    public void registerEglEventsListener(RongRTCEglEventListener eventListener) {
        CenterManager.getInstance().registerEglEventsListener(eventListener);
    }

    /**
     * 反注册Egl上下文事件回调监听器
     *
     * @param rtcListener Egl上下文事件回调监听器
     */
    public void unRegisterEglEventsListener(RongRTCEglEventListener rtcListener) {
        // Both spellings call the same CenterManager method.
        CenterManager.getInstance().unRegisterEglEventListener(rtcListener);
    }


    /**
     * 反注册Egl上下文事件回调监听器
     *
     * @param rtcListener Egl上下文事件回调监听器
     */
    public void unregisterEglEventsListener(RongRTCEglEventListener rtcListener) {
        CenterManager.getInstance().unRegisterEglEventListener(rtcListener);
    }
}
