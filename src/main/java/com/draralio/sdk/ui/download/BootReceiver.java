/*
 * Handles package-install broadcasts. It finds the stored download record for the installed
 * package, and if its state is 1001 or 1002 and the install URLs have not been reported, it
 * reports them. It then marks the ad as installed and broadcasts DownLoadBroadcast.state with the
 * material. Finally, it saves state 1002 and the updated JSON on a background executor. The
 * removed and replaced branches do nothing.
 */
package com.draralio.sdk.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.download.db.DBEntity;
import com.draralio.sdk.ui.download.db.DownloadSQLiteHelper;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    if (intent == null) return;
    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
      //监听到安装
      if (null == intent.getData()) return;
      // The data of a package broadcast is a "package:" URI, so its scheme-specific part is the
      // package name.
      String packageName = intent.getData().getSchemeSpecificPart();
      if (null == packageName) return;
      updateEntity(context, packageName);
    }

    if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
      //监听到卸载
    }

    if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
      //监听到替换
    }
  }

  public void updateEntity(final Context context, String packageName) {

    final DBEntity entity = DownloadSQLiteHelper.getInstance(context).selectByPackage(packageName);
    // Only records whose state is 1001 or 1002 continue. For example, 1000 or 1003 returns here.
    if (entity.getState() < 1001 || entity.getState() >= 1003)
      return;
    ExtraData.Download obj = new Gson().fromJson(entity.getUrlData(), ExtraData.Download.class);
    // Continues only if there are install URLs to report and they are not yet marked as reported.
    if (obj != null && obj.getInstall() != null && !obj.isInstall()) {

      // If the ad is in the service cache, the cached install flag decides whether to report, and
      // it is then set so later installs do not report again. Without a cache entry, the stored
      // record alone decides.
      AdEntity mc = YLAdDownloadService.getAdCache(obj.getMaterialID());
      if (mc != null && mc.getMaterials() != null && !mc.getMaterials().isEmpty()) {
        if (!mc.getMaterials().get(0).getDownload().isInstall()) {

          AdReport.getInstance().reportUrls(obj.getInstall(), System.currentTimeMillis(), obj.getHeader());
        }

        mc.getMaterials().get(0).getDownload().setIsInstall(true);
      } else {
        AdReport.getInstance().reportUrls(obj.getInstall(), System.currentTimeMillis(), obj.getHeader());
      }
      obj.setIsInstall(true);

      // DownLoadBroadcast subclasses receive this through updateState. The channel id is empty
      // because the record does not store one.
      Intent intentBr = new Intent();
      intentBr.setAction(DownLoadBroadcast.state);

      AdEntity.Material material = new AdEntity.Material();
      material.setDownload(obj);
      material.setMemoryID(obj.getMaterialID());
      intentBr.putExtra("Material", material);
      intentBr.putExtra("ChannelID", "");
      context.sendBroadcast(intentBr);
      entity.setState(1002);
      entity.setUrlData(new Gson().toJson(obj));
      // The database write runs on the executor instead of the receiver thread, which is why
      // entity is final.
      ExecutorUtil.instance.execute(new Runnable() {
        @Override
        public void run() {
          DownloadSQLiteHelper.getInstance(context).update(entity);
        }
      });
    }

  }


}
