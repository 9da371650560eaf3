// Stand-in for the IM SDK's client: an in-memory IM (see IMServer) that keeps the connected user,
// rooms, their users, data and messages. getInstance() acts as the connected user; as(userId)
// acts as another user of the same in-memory IM, so a host can add a second room member.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient sInstance = new RongIMClient(null);
    private final String userId;

    private RongIMClient(String userId) {
        this.userId = userId;
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static RongIMClient as(String userId) {
        return new RongIMClient(userId);
    }

    String user() {
        return userId != null ? userId : IMServer.currentUser;
    }

    /** Registers a message class (annotated with MessageTag, with a byte[] constructor) for delivery. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        IMServer.messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    /** Logs in as userId and reports CONNECTED to the routers of ModuleManager. */
    public void connect(String userId, ResultCallback<String> callback) {
        IMServer.connect(userId);
        if (callback != null) {
            callback.onSuccess(userId);
        }
    }

    public void disconnect() {
        IMServer.setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return IMServer.status;
    }

    public String getCurrentUserId() {
        return user();
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = new Message(targetId, user(), content);
        if (callback != null) {
            callback.onAttached(message);
        }
        ErrorCode error = IMServer.send(targetId, user(), content);
        if (callback != null) {
            if (error == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, error);
            }
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public enum ErrorCode {
        IPC_DISCONNECT(-2, "IM is not connected"),
        RC_NOT_IN_ROOM(23406, "user is not in the room"),
        RC_PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }
}
