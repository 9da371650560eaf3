/*
 * Connection-wide network statistics, plus four maps of per-stream StatusBean entries split by
 * direction and by audio or video.
 */
package cn.rongcloud.rtc.engine.report;

import java.util.HashMap;

/**
 * StatusReport Data Model.
 * 状态实体类,使用map存储数据,便于读取.
 */
public class StatusReport {

  public String ipAddress;
  public String networkType;
  public String googAvailableReceiveBandwidth;
  public String googAvailableSendBandwidth;
  public String packetsDiscardedOnSend;
  public int rtt;
  public long bitRateSend;
  public long bitRateRcv;
  /**
   * The totals are package-private, unlike the public per-direction bitrates, so only
   * report-package code sets them.
   */
  long bitRateTotalSend;
  long bitRateTotalRcv;

  public HashMap<String, StatusBean> statusVideoSends = new HashMap<>();
  public HashMap<String, StatusBean> statusAudioSends = new HashMap<>();
  public HashMap<String, StatusBean> statusVideoRcvs = new HashMap<>();
  public HashMap<String, StatusBean> statusAudioRcvs = new HashMap<>();
}
