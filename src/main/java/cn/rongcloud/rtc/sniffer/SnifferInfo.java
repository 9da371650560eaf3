/*
 * Parses a media server URL into protocol, default port and host, then collects the probed hosts
 * with their connect times. The constructor sets protocol and port once. addOrderedHost turns each
 * probed host into a URL with that protocol and appends it to a thread-safe queue, so
 * getOrderedHosts returns hosts in the order their probes were added.
 */
package cn.rongcloud.rtc.sniffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SnifferInfo {

  private static final String TAG = "SnifferInfo";

  private static final String HTTPS = "https";
  private static final String HTTP = "http";
  private static final String format = "%s://%s";
  private List<String> allHosts;
  /**
   * LinkedBlockingQueue lets several probe threads offer at the same time, and it iterates in
   * insertion order, which is the order the probes finished.
   */
  private BlockingQueue<HostInfo> orderedHosts = new LinkedBlockingQueue<>();
  private String serverHost;
  private String protocol;
  private String mediaServer;
  private int port;

  public SnifferInfo(String mediaServer) {
    this.mediaServer = mediaServer;

    if (mediaServer.startsWith(HTTPS)) {
      this.protocol = HTTPS;
      this.port = 443;
      this.serverHost = mediaServer.substring("https://".length());
    } else if (mediaServer.startsWith(HTTP)) {
      this.protocol = HTTP;
      this.port = 80;
      this.serverHost = mediaServer.substring("http://".length());
    }
  }

  public int getPort() {
    return port;
  }

  public List<String> getAllHosts() {
    return allHosts;
  }

  public void setAllHosts(List<String> allHosts) {
    this.allHosts = allHosts;
  }

  public List<String> getOrderedHosts() {
    List<String> orderedHostList = new ArrayList<>();
    for (HostInfo info : orderedHosts) {
      orderedHostList.add(info.getHost());
    }
    return orderedHostList;
  }

  public BlockingQueue<HostInfo> getOrderedHostInfos() {
    return orderedHosts;
  }

  public void addOrderedHost(String host, long timeCost) {
    orderedHosts.offer(new HostInfo(String.format(format, protocol, host), timeCost));
  }

  public String getServerHost() {
    return serverHost;
  }

  public String getMediaServer() {
    return mediaServer;
  }

  @Override public String toString() {
    return "SnifferInfo{" +
        "serverHost='" + serverHost + '\'' +
        ", protocol='" + protocol + '\'' +
        '}';
  }
}
