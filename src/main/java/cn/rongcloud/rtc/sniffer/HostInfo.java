package cn.rongcloud.rtc.sniffer;

/**
 * A media server address and how long connecting to it took.
 */
public class HostInfo {
    private final String host;
    private final long costTime;

    public HostInfo(String host, long costTime) {
        this.host = host;
        this.costTime = costTime;
    }

    public String getHost() {
        return host;
    }

    public long getCostTime() {
        return costTime;
    }

    @Override
    public String toString() {
        return host + "(" + costTime + "ms)";
    }
}
