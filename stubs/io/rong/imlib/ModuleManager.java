// Stand-in for the IM SDK's module registry: modules add a router that receives the connection
// status, the login and every message the in-memory IM delivers to the connected user.
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleManager {
    private static final List<MessageRouter> routers = new CopyOnWriteArrayList<>();

    public abstract static class MessageRouter {
        public abstract boolean onReceived(Message message);

        public void onConnectionChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        }

        public void onLogin(String userId, String token) {
        }
    }

    public static void addMessageRouter(MessageRouter router) {
        routers.add(router);
    }

    static void deliver(Message message) {
        for (MessageRouter router : routers) {
            if (router.onReceived(message)) {
                return;
            }
        }
    }

    static void connectionChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status, String userId, String token) {
        for (MessageRouter router : routers) {
            if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                router.onLogin(userId, token);
            }
            router.onConnectionChanged(status);
        }
    }
}
