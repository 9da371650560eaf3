package cn.rongcloud.rtc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rtc.media.NetState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.utils.NetUtils;

/**
 * Reports the device's network to the pub/sub client on a connectivity change, a reconnect
 * request ("action_reconnect") and when the user unlocks the device; the client reconnects when
 * the network comes back or changes.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int network = NetUtils.getNetworkState(context);
        NetState state = network == 0 ? NetState.NONE : network == 1 ? NetState.WIFI : network == 5 ? NetState.OTHER : NetState.MOBILE;
        RongRTCPubSubClient.getInstance().onNetStateChanged(state);
    }
}
