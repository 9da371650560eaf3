package cn.rongcloud.rtc;

import cn.rongcloud.rtc.proxy.message.KickMessage;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.RoomUserStateMessage;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;

import io.rong.imlib.ModuleManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The call SDK's module in the IM client: hands the login, the connection status and every
 * message of an RTC room to CenterManager. Room messages that are not RTC signalling also go
 * there, and reach the app's events listener as onReceiveMessage.
 */
class RongRTCMessageRouter extends ModuleManager.MessageRouter {
    static {
        RongIMClient.registerMessageType(PublishResourceMessage.class);
        RongIMClient.registerMessageType(UnPublishResourceMessage.class);
        RongIMClient.registerMessageType(ModifyResourceMessage.class);
        RongIMClient.registerMessageType(RoomUserStateMessage.class);
        RongIMClient.registerMessageType(KickMessage.class);
    }

    @Override
    public boolean onReceived(Message message) {
        CenterManager.getInstance().onReceivedMessage(message);
        return true;
    }

    @Override
    public void onConnectionChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        CenterManager.getInstance().onIMConnectChanged(status);
    }

    @Override
    public void onLogin(String userId, String token) {
        CenterManager.getInstance().onLogin(userId, token);
    }
}
