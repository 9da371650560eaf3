/*
 * Measures which resolved server addresses are reachable and how fast they answer. snifferServer
 * builds a SnifferInfo from the URL, asks RongIMClientWrapper to resolve its host into addresses,
 * stores them and hands off to startSniffer. startSniffer opens one TCP connection per address,
 * each on its own thread. Successful connects are queued with their connect time, and the last
 * probe to finish reports success or failure through SnifferUIListener, which moves the call onto
 * the UI thread. init must store a Context first, or snifferServer does nothing.
 */
package cn.rongcloud.rtc.sniffer;

import android.content.Context;

import cn.rongcloud.rtc.imsdk.RongIMClientWrapper;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SnifferManager {

  /**
   * The holder class is loaded, and the instance built, on the first getInstance call.
   */
  private static class SingletonHolder {
    private static final SnifferManager instance = new SnifferManager();
  }

  public static SnifferManager getInstance() {
    return SnifferManager.SingletonHolder.instance;
  }

  /**
   * Connect timeout in milliseconds, so a dead host ends its probe after about one second.
   */
  private static final int SOTCKE_TIME_OUT = 1000;
  private static final String TAG = "SnifferManager";
  private static final int SNIFFER_START = 0;

  private Context mContext;
  private SnifferInfo snifferInfo;
  private ArrayList<String> preHosts = new ArrayList<>();

  private SnifferManager() {
  }

  public void init(Context context) {
    FinLog.d(TAG, "init()");
    this.mContext = context;
  }

  public void snifferServer(final String url, final SnifferUIListener listener) {
    final SnifferInfo snifferInfo = new SnifferInfo(url);
    FinLog.d(TAG, "snifferServer snifferInfo: " + snifferInfo + " mContext = " + mContext);

    // Without init the request is dropped silently, and neither listener callback runs.
    if (mContext != null) {
      RongIMClientWrapper.getInstance()
          .solveServerHosts(snifferInfo.getServerHost(), new RongIMClient.ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> strings) {
              FinLog.i(TAG, "Sniffer onSuccess");
              printHosts(strings);
              snifferInfo.setAllHosts(strings);
              // The wrapper forwards only the UI callbacks; its inherited onSuccess and onFailed
              // post them to the UI thread first.
              startSniffer(snifferInfo, new SnifferUIListener() {
                @Override public void onUISuccess(SnifferInfo snifferInfo) {
                  listener.onUISuccess(snifferInfo);
                }

                @Override public void onUIFailed() {
                  listener.onUIFailed();
                }
              });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
              FinLog.i(TAG, "Sniffer onError :: " + e);
              listener.onUIFailed();
            }
          });
    }
  }

  public void startSniffer(final SnifferInfo info, final SnifferUIListener listener) {

    // A null or empty host list fails at once. With a count of zero no probe would run, so nothing
    // would ever report.
    if (info.getAllHosts() == null || info.getAllHosts().isEmpty()) {
      listener.onFailed();
      return;
    }

    // Each host gets one thread, and the count drops for finished probes whether they connected or
    // not.
    final AtomicInteger remaining = new AtomicInteger(info.getAllHosts().size());
    for (final String host : info.getAllHosts()) {
      new Thread(new Runnable() {
        @Override public void run() {
          Socket socket = null;
          try {
            socket = new Socket();
            // Only the connect is timed, not socket creation or logging.
            long timeStart = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(host, info.getPort()), SOTCKE_TIME_OUT);
            FinLog.i(TAG, "connect success() SnifferInfo: " + info);

            long timeCost = System.currentTimeMillis() - timeStart;
            // Probes run at the same time, so queue order follows connect completion: hosts taking
            // 40 ms and 120 ms land in that order.
            info.addOrderedHost(host, timeCost);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (socket != null) {
              try {
                socket.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            // The countdown sits in finally so a failed connect still counts. Otherwise the count
            // would never reach zero and no result would be reported.
            // the last finished probe reports the result
            if (remaining.decrementAndGet() == 0) {
              // If one of three hosts times out after 1000 ms while the other two connected, that
              // timed-out probe finishes last, finds two entries and reports success.
              if (info.getOrderedHosts().isEmpty()) {
                listener.onFailed();
              } else {
                listener.onSuccess(info);
              }
            }
          }
        }
      }).start();
    }
  }

  private void printHosts(List<String> hosts) {

    if (hosts == null || hosts.isEmpty()) {
      FinLog.i(TAG, "hosts is empty!");
      return;
    }

    StringBuilder builderSource = new StringBuilder();
    for (String host : hosts) {
      builderSource.append(host).append(", ");
    }
    // Only the last character is dropped, so [a, b] logs "a, b,".
    FinLog.i(TAG, builderSource.substring(0, builderSource.length() - 1));
  }
}
