// Stand-in for the IM SDK's RTC room service, backed by the in-memory IMServer: room join and
// quit, RTC tokens, inner (SDK) and outer (app) key-value data per room or user, user state
// reports, and the navigation info that names the media server. getInstance() acts as the
// connected user, as(userId) as another member.
package io.rong.imlib;

import io.rong.imlib.model.RTCUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IMLibRTCClient {
    private static final IMLibRTCClient sInstance = new IMLibRTCClient(null);
    private static final AtomicInteger tokenSeq = new AtomicInteger();
    private static volatile String voipInfo;
    private static volatile String rtcConfig = "{}";
    private final String userId;

    private IMLibRTCClient(String userId) {
        this.userId = userId;
    }

    public static IMLibRTCClient getInstance() {
        return sInstance;
    }

    public static IMLibRTCClient as(String userId) {
        return new IMLibRTCClient(userId);
    }

    private String user() {
        return userId != null ? userId : IMServer.currentUser;
    }

    /** The setting that points the navigation info at a media server (engine type 4). */
    public static void setMediaServer(String url, int maxStreamCount) {
        voipInfo = "{\"callEngine\":[{\"engineType\":4,\"mediaServer\":\"" + url + "\",\"maxStreamCount\":"
                + maxStreamCount + ",\"timeOut\":5}]}";
    }

    /** The RTC config JSON that the IM server hands out. */
    public static void setRTCConfig(String json) {
        rtcConfig = json;
    }

    public String getVoIPInfo() {
        return voipInfo;
    }

    public void getRTCConfig(String model, String os, long timestamp, String sdkVersion, IRongCallback.IRTCConfigCallback callback) {
        callback.onSuccess(rtcConfig, rtcConfig.hashCode());
    }

    public static void setRtcRoomActionListener(RTCRoomActionListener listener) {
        IMServer.roomActionListener = listener;
    }

    /** Joins the room and returns its users with their inner data; the others get a JOIN notice. */
    public void joinRTCRoom(String roomId, int roomType, int liveType, RongIMClient.ResultCallback<List<RTCUser>> callback) {
        if (IMServer.status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && userId == null) {
            callback.onError(RongIMClient.ErrorCode.IPC_DISCONNECT);
            return;
        }
        IMServer.Room room = IMServer.rooms.computeIfAbsent(roomId, k -> new IMServer.Room());
        boolean joined;
        synchronized (room) {
            joined = room.users.putIfAbsent(user(), new HashMap<>()) == null;
        }
        if (joined) {
            IMServer.notifyState(roomId, user(), 0);
        }
        if (callback != null) {
            callback.onSuccess(room.rtcUsers());
        }
    }

    /** Leaves the room; the others get a LEFT notice (or OFFLINE when offline is true). */
    public void quitRTCRoom(String roomId, boolean offline, RongIMClient.OperationCallback callback) {
        IMServer.Room room = IMServer.member(roomId, user());
        if (room == null) {
            if (callback != null) callback.onError(RongIMClient.ErrorCode.RC_NOT_IN_ROOM);
            return;
        }
        IMServer.notifyState(roomId, user(), offline ? 2 : 1);
        synchronized (room) {
            room.users.remove(user());
            room.userData.remove(user());
        }
        if (callback != null) callback.onSuccess();
    }

    /** Removes userId from the room and sends it the kick notice. */
    public static void kick(String roomId, String userId) {
        IMServer.Room room = IMServer.room(roomId);
        io.rong.imlib.model.MessageContent notice = IMServer.decode("RCRTC:kick", "{}");
        if (notice != null && userId.equals(IMServer.currentUser)) {
            ModuleManager.deliver(new io.rong.imlib.model.Message(roomId, "", notice));
        }
        if (room != null) {
            synchronized (room) {
                room.users.remove(userId);
            }
        }
    }

    /** Keeps the membership alive; fails once the user is no longer in the room or IM is down. */
    public void rtcPing(String roomId, RongIMClient.OperationCallback callback) {
        if (IMServer.member(roomId, user()) == null || IMServer.status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onError(RongIMClient.ErrorCode.RC_NOT_IN_ROOM);
        } else {
            callback.onSuccess();
        }
    }

    public void getRTCToken(String roomId, int roomType, int liveType, RongIMClient.ResultCallback<String> callback) {
        if (IMServer.status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onError(RongIMClient.ErrorCode.IPC_DISCONNECT);
            return;
        }
        callback.onSuccess("rtc-" + user() + "-" + roomId + "-" + tokenSeq.incrementAndGet());
    }

    public void rtcPutInnerDatum(String roomId, int scope, String key, String value, String objectName, String content,
                                 RongIMClient.OperationCallback callback) {
        putDatum(true, roomId, scope, key, value, objectName, content, callback);
    }

    public void rtcPutOuterDatum(String roomId, int scope, String key, String value, String objectName, String content,
                                 RongIMClient.OperationCallback callback) {
        putDatum(false, roomId, scope, key, value, objectName, content, callback);
    }

    /** Inner user data is the user's entry in the room's users; outer user data is kept apart. */
    private void putDatum(boolean inner, String roomId, int scope, String key, String value, String objectName, String content,
                          RongIMClient.OperationCallback callback) {
        IMServer.Room room = IMServer.member(roomId, user());
        if (room == null) {
            if (callback != null) callback.onError(RongIMClient.ErrorCode.RC_NOT_IN_ROOM);
            return;
        }
        synchronized (room) {
            (inner && scope != 1 ? room.users.get(user()) : outer(room, scope)).put(key, value);
        }
        IMServer.deliver(roomId, user(), objectName, content);
        if (callback != null) callback.onSuccess();
    }

    public void rtcDeleteOuterData(String roomId, int scope, String[] keys, String objectName, String content,
                                   RongIMClient.OperationCallback callback) {
        IMServer.Room room = IMServer.member(roomId, user());
        if (room == null || keys == null) {
            if (callback != null) callback.onError(room == null ? RongIMClient.ErrorCode.RC_NOT_IN_ROOM : RongIMClient.ErrorCode.RC_PARAMETER_ERROR);
            return;
        }
        synchronized (room) {
            outer(room, scope).keySet().removeAll(Arrays.asList(keys));
        }
        IMServer.deliver(roomId, user(), objectName, content);
        if (callback != null) callback.onSuccess();
    }

    public void rtcGetOuterData(String roomId, int scope, String[] keys, IRongCallback.IRtcIODataCallback callback) {
        IMServer.Room room = IMServer.member(roomId, user());
        if (room == null) {
            callback.onError(RongIMClient.ErrorCode.RC_NOT_IN_ROOM);
            return;
        }
        Map<String, String> result = new HashMap<>();
        synchronized (room) {
            Map<String, String> data = outer(room, scope);
            for (String key : keys) {
                if (data.containsKey(key)) result.put(key, data.get(key));
            }
        }
        callback.onSuccess(result);
    }

    private Map<String, String> outer(IMServer.Room room, int scope) {
        return scope == 1 ? room.roomData : room.userData.computeIfAbsent(user(), k -> new HashMap<>());
    }

    public void setRTCUserState(String roomId, String state, RongIMClient.OperationCallback callback) {
        IMServer.Room room = IMServer.member(roomId, user());
        if (room == null) {
            if (callback != null) callback.onError(RongIMClient.ErrorCode.RC_NOT_IN_ROOM);
            return;
        }
        synchronized (room) {
            room.userStates.add(state);
        }
        if (callback != null) callback.onSuccess();
    }

    /** What the IM server holds for a room: users with inner data, room data, state lines, messages. */
    public static String describeRoom(String roomId) {
        IMServer.Room room = IMServer.room(roomId);
        if (room == null) return "no room " + roomId;
        synchronized (room) {
            return "users=" + room.users + " roomData=" + room.roomData + " userData=" + room.userData
                    + " userStates=" + room.userStates.size() + " messages=" + room.messages.size();
        }
    }

    public static List<io.rong.imlib.model.Message> getMessages(String roomId) {
        IMServer.Room room = IMServer.room(roomId);
        synchronized (room) {
            return new java.util.ArrayList<>(room.messages);
        }
    }

    /** The inner data (for example "uris") that userId keeps in roomId, or null when not a member. */
    public static Map<String, String> getUserData(String roomId, String userId) {
        IMServer.Room room = IMServer.room(roomId);
        if (room == null) return null;
        synchronized (room) {
            Map<String, String> data = room.users.get(userId);
            return data == null ? null : new HashMap<>(data);
        }
    }

    public static List<String> getUserStates(String roomId) {
        IMServer.Room room = IMServer.room(roomId);
        synchronized (room) {
            return new java.util.ArrayList<>(room.userStates);
        }
    }

    public interface RTCRoomActionListener {
        void onJoining(String roomId);

        void onJoined(String roomId, List<RTCUser> users);

        void onExited(String roomId);

        void onError(String roomId, RongIMClient.ErrorCode errorCode);
    }
}
