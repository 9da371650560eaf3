/*
 * Moves sniffer results onto the UI thread: onSuccess and onFailed, callable only within the
 * package, post to the CenterManager UI handler, which then runs onUISuccess or onUIFailed.
 */
package cn.rongcloud.rtc.sniffer;

import cn.rongcloud.rtc.CenterManager;

public abstract class SnifferUIListener {
  void onSuccess(final SnifferInfo snifferInfo) {
    CenterManager.getInstance().getUiHandler().post(new Runnable() {
      @Override public void run() {
        onUISuccess(snifferInfo);
      }
    });
  }

  void onFailed() {
    CenterManager.getInstance().getUiHandler().post(new Runnable() {
      @Override public void run() {
        onUIFailed();
      }
    });
  }

  public abstract void onUISuccess(SnifferInfo snifferInfo);

  public abstract void onUIFailed();
}
