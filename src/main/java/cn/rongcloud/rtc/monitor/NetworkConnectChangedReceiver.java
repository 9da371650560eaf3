package cn.rongcloud.rtc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.rongcloud.rtc.media.NetState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;

/**
 * Reports the device's network to the pub/sub client on a connectivity change, a reconnect
 * request ("action_reconnect") and when the user unlocks the device; the client reconnects when
 * the network comes back or changes.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        NetState state;
        if (info == null || !info.isConnected()) {
            state = NetState.NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            state = NetState.WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            state = NetState.MOBILE;
        } else {
            state = NetState.OTHER;
        }
        RongRTCPubSubClient.getInstance().onNetStateChanged(state);
    }
}
