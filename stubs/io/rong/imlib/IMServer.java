// Part of the in-memory IM stand-in: the server side shared by every RongIMClient and
// IMLibRTCClient handle. It keeps rooms with their users, inner and outer data, the user state
// lines and the messages, and delivers a room message to the connected user through ModuleManager.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class IMServer {
    static final Map<String, Class<? extends MessageContent>> messageTypes = new ConcurrentHashMap<>();
    static final Map<String, Room> rooms = new ConcurrentHashMap<>();
    static volatile String currentUser;
    static volatile RongIMClient.ConnectionStatusListener.ConnectionStatus status =
            RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    static volatile IMLibRTCClient.RTCRoomActionListener roomActionListener;

    static class Room {
        final Map<String, Map<String, String>> users = new LinkedHashMap<>();
        final Map<String, String> roomData = new HashMap<>();
        final Map<String, Map<String, String>> userData = new HashMap<>();
        final List<String> userStates = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();

        synchronized List<RTCUser> rtcUsers() {
            List<RTCUser> list = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> e : users.entrySet()) {
                list.add(new RTCUser(e.getKey(), e.getValue()));
            }
            return list;
        }
    }

    static synchronized void connect(String userId) {
        currentUser = userId;
        setStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        IMLibRTCClient.RTCRoomActionListener listener = roomActionListener;
        for (Map.Entry<String, Room> room : rooms.entrySet()) {
            if (listener != null && room.getValue().users.containsKey(userId)) {
                listener.onJoined(room.getKey(), room.getValue().rtcUsers());
            }
        }
    }

    static void setStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        ModuleManager.connectionChanged(newStatus, currentUser, "im-token-" + currentUser);
    }

    static Room room(String roomId) {
        return rooms.get(roomId);
    }

    static Room member(String roomId, String userId) {
        Room room = rooms.get(roomId);
        return room != null && room.users.containsKey(userId) ? room : null;
    }

    /** Decodes the content by its object name, keeps it and hands it to the connected user. */
    static void deliver(String roomId, String sender, String objectName, String content) {
        MessageContent decoded = decode(objectName, content);
        if (decoded != null) {
            send(roomId, sender, decoded);
        }
    }

    static MessageContent decode(String objectName, String content) {
        Class<? extends MessageContent> type = objectName == null ? null : messageTypes.get(objectName);
        if (type == null || content == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance(content.getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't decode " + objectName, e);
        }
    }

    static RongIMClient.ErrorCode send(String roomId, String sender, MessageContent content) {
        Room room = member(roomId, sender);
        if (room == null) {
            return RongIMClient.ErrorCode.RC_NOT_IN_ROOM;
        }
        Message message = new Message(roomId, sender, content);
        boolean toCurrent;
        synchronized (room) {
            room.messages.add(message);
            toCurrent = !sender.equals(currentUser) && room.users.containsKey(currentUser);
        }
        if (toCurrent && status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            ModuleManager.deliver(message);
        }
        return null;
    }

    /** Room membership notice, as the IM server sends it: {"users":[{"userId":..,"state":0|1|2}]}. */
    static void notifyState(String roomId, String userId, int state) {
        deliver(roomId, userId, "RCRTC:state", "{\"users\":[{\"userId\":\"" + userId + "\",\"state\":" + state + "}]}");
    }
}
