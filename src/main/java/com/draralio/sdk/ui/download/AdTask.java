/*
 * A DownloadTask that also carries an ad material and a channel id, with setters that return this
 * for chaining. getExtra creates an empty Material on first use, so callers never get null.
 */
package com.draralio.sdk.ui.download;

import com.draralio.sdk.common.download.DownloadTask;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.io.Serializable;

public class AdTask extends DownloadTask implements Serializable {
  private AdEntity.Material adEntity;

  private String channelID = "";


  public String getChannelID() {
    return channelID;
  }

  public AdTask setChannelID(String channelID) {
    this.channelID = channelID;
    return this;
  }

  public AdTask setExtra(AdEntity.Material obj) {
    this.adEntity = obj;
    return this;
  }

  public AdEntity.Material getExtra() {
    if (adEntity == null) {
      adEntity = new AdEntity.Material();
    }
    return adEntity;
  }
}
