package cn.rongcloud.rtc.imsdk;

import io.rong.imlib.RongIMClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host lookups for the media server sniffer, run off the caller's thread.
 */
public class RongIMClientWrapper {
    private static final RongIMClientWrapper sInstance = new RongIMClientWrapper();

    public static RongIMClientWrapper getInstance() {
        return sInstance;
    }

    /** All addresses of host (a port after it is left out); a host that does not resolve reports RC_PARAMETER_ERROR. */
    public void solveServerHosts(final String host, final RongIMClient.ResultCallback<List<String>> callback) {
        new Thread("solveServerHosts") {
            @Override
            public void run() {
                try {
                    List<String> hosts = new ArrayList<>();
                    String name = java.net.URI.create("//" + host).getHost();
                    if (name == null) {
                        throw new UnknownHostException(host);
                    }
                    for (InetAddress address : InetAddress.getAllByName(name)) {
                        hosts.add(address.getHostAddress());
                    }
                    callback.onSuccess(hosts);
                } catch (UnknownHostException | IllegalArgumentException e) {
                    callback.onError(RongIMClient.ErrorCode.RC_PARAMETER_ERROR);
                }
            }
        }.start();
    }
}
