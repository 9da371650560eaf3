/*
 * Holds the state of one file download: where it comes from, how far it has got, where it is
 * stored, and which report URL lists go with it. It is Serializable, so DownLoadBroadcast can read
 * it back from the "download" extra of an intent. setRequestUrl also sets notifyId to the URL's
 * hash, and getTaskID falls back to that id written in hex. equals compares task ids, while
 * hashCode uses only requestUrl.
 */
package com.draralio.sdk.common.download;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Description:Download entity
 */
public class Download implements Serializable {
  public static final int FINISHED = 1;
  public static final int ERROR = -1;
  /**
   * 下载url
   */
  private String requestUrl;
  /**
   * 当前下载百分比
   */
  private int progress;
  /**
   * 文件大小，当前
   */
  private long currentFileSize;
  /**
   * 文件大小，总共
   */
  private long totalFileSize;
  /**
   * 文件绝对路径
   */
  private String absolutePath;
  /**
   * 临时文件路径
   */
  private String tmpPath;
  /**
   * 是否完成
   */
  private int finished;
  /**
   * 显示名称
   */
  private String showName;

  public static final String EXTRA_AD = "ad";
  public static final String EXTRA_APK = "apk";


  /**
   * 数据
   */
  private String extra;
  private int notifyId;
  private String taskID;
  /**
   * -1 error or not started, 0 paused, 1 loading, 2 done, 3 cancelled
   */
  private int state = -1;
  private String fileName;
  private String realUrl;

  /**
   * 上报
   */
  private List<String> reportBegin;
  private List<String> reportFinish;

  public int getNotifyId() {
    return notifyId;
  }

  public void setNotifyId(int notifyId) {
    this.notifyId = notifyId;
  }

  /**
   * The notify id: the notification's id, and the int key that YLDownloadManager.findTask looks
   * tasks up by.
   */
  public int getIntID() {
    return notifyId;
  }

  public void setTaskID(String taskID) {
    this.taskID = taskID;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setRealUrl(String realUrl) {
    this.realUrl = realUrl;
  }

  /**
   * If no task id was set, or it is empty, the id comes from notifyId written as unsigned hex. For
   * example, notifyId 255 gives "ff" and -1 gives "ffffffff". The result is therefore never null.
   */
  public String getTaskID() {
    if (TextUtils.isEmpty(taskID)) {
      return Integer.toHexString(notifyId);
    }
    return taskID;
  }

  public String getRequestUrl() {
    return requestUrl;
  }

  /**
   * Calling this replaces any value given earlier through setNotifyId, so call setNotifyId after
   * it if a different notification id is wanted. A null URL gives 0.
   */
  public void setRequestUrl(String requestUrl) {
    this.requestUrl = requestUrl;
    // The url's hash, so findTaskByUrl(url) finds it as findTask(url.hashCode()).
    this.notifyId = requestUrl == null ? 0 : requestUrl.hashCode();
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public long getCurrentFileSize() {
    return currentFileSize;
  }

  public void setCurrentFileSize(long currentFileSize) {
    this.currentFileSize = currentFileSize;
  }

  public long getTotalFileSize() {
    return totalFileSize;
  }

  public void setTotalFileSize(long totalFileSize) {
    this.totalFileSize = totalFileSize;
  }

  public String getAbsolutePath() {
    return absolutePath;
  }

  public void setAbsolutePath(String absolutePath) {
    this.absolutePath = absolutePath;
  }

  public String getTmpPath() {
    return tmpPath;
  }

  public void setTmpPath(String tmpPath) {
    this.tmpPath = tmpPath;
  }

  public int getFinished() {
    return finished;
  }

  public void setFinished(int finished) {
    this.finished = finished;
  }

  public String getShowName() {
    return showName;
  }

  public void setShowName(String showName) {
    this.showName = showName;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setReportBegin(List<String> reportBegin) {
    this.reportBegin = reportBegin;
  }

  public void setReportFinish(List<String> reportFinish) {
    this.reportFinish = reportFinish;
  }

  public List<String> getReportBegin() {
    return reportBegin;
  }

  public List<String> getReportFinish() {
    return reportFinish;
  }

  @Override
  public String toString() {
    return "Download{" +
        "notifyId=" + notifyId +
        ", requestUrl='" + requestUrl + '\'' +
        ", progress=" + progress +
        ", currentFileSize=" + currentFileSize +
        ", totalFileSize=" + totalFileSize +
        ", absolutePath='" + absolutePath + '\'' +
        ", tmpPath='" + tmpPath + '\'' +
        ", finished=" + finished +
        ", showName='" + showName + '\'' +
        ", extra='" + extra + '\'' +
        '}';
  }

  /**
   * Two objects with no explicit task id are equal when their notify ids match, because getTaskID
   * derives the id from notifyId.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    Download download = (Download) obj;
    // getTaskID never returns null, so calling equals on the other object's id cannot throw.
    return download.getTaskID().equals(getTaskID());
  }

  @Override
  public int hashCode() {
    // This hashes requestUrl alone, not the task id that equals compares.
    return Objects.hash(requestUrl);
  }
}
