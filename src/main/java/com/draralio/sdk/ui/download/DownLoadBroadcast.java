/*
 * Base receiver for download updates that sends two actions to subclass hooks. The updateAction
 * action carries a serialized Download plus ChannelID and MaterialID strings and goes to
 * updateProgress. The state action carries a Material and goes to updateState. Missing strings
 * become "", a missing Material becomes an empty one, and a progress intent without a Download is
 * dropped.
 */
package com.draralio.sdk.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public abstract class DownLoadBroadcast extends BroadcastReceiver {

  public static String updateAction = "DownLoadBroadcast.updateProgress";
  public static String state = "DownLoadBroadcast.state";

  @Override
  public void onReceive(Context context, Intent intent) {

    String act = intent.getAction();
    if (act != null && act.equals(updateAction)) {
      com.draralio.sdk.common.download.Download download = (com.draralio.sdk.common.download.Download) intent.getSerializableExtra("download");
      String channelID = intent.getStringExtra("ChannelID");
      if (channelID == null) channelID = "";

      String materialID = intent.getStringExtra("MaterialID");
      if (materialID == null) materialID = "";

      // There is no placeholder Download, so progress updates without one never reach the
      // subclass.
      if (download != null)
        updateProgress(download, channelID, materialID);
    } else if (act != null && act.equals(state)) {
      String channelID = intent.getStringExtra("ChannelID");
      if (channelID == null) channelID = "";

      AdEntity.Material material = (AdEntity.Material) intent.getSerializableExtra("Material");
      if (material == null) material = new AdEntity.Material();

      updateState(material, channelID);
    }
  }

  public abstract void updateProgress(com.draralio.sdk.common.download.Download download, String channelID, String materialID);

  public abstract void updateState(AdEntity.Material material, String channelID);

}
