/*
 * Shows a download as an ongoing notification that the user cannot clear, using a custom
 * RemoteViews layout. The Download's int id keys the notification, so show, updateProgress,
 * pauseOrContinue and cancel all act on the same entry. Each update rebuilds the views through
 * getView and posts them through getBuilder. Tapping the content sends YLAdDownloadService an
 * intent with notify=1 and the notifyID. Every method does nothing when the system notification
 * manager is null.
 */
package com.draralio.sdk.ui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.PhoneUtil;
import com.draralio.sdk.ui.R;

public class DownLoadNotification {

  private Context context;
  private NotificationManager notificationManager;
  private String channlid;

  public DownLoadNotification(Context context) {
    this.context = context;
    notificationManager = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager != null) {
      // The channel id defaults to the package name. On API 26 and above, a notification needs a
      // real channel, so one is created under that id.
      channlid = context.getPackageName();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel(
            context.getPackageName(),
            FSDevice.Client.getAppName(context),
            NotificationManager.IMPORTANCE_LOW);

        // The channel has low importance and no lights, vibration or sound, so repeated progress
        // updates stay silent.
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, null);
        channlid = channel.getId();
        notificationManager.createNotificationChannel(channel);
      }
    }
  }

  /**
   * 发送初始的通知
   */
  public void show(AdTask task) {

    if (notificationManager != null) {
      //远程视图
      RemoteViews remoteViews = getView(task);
      //设置初始的进度条
      remoteViews.setProgressBar(R.id.progress_notify, 100, 0, false);
      remoteViews.setViewVisibility(R.id.progress_notify, View.VISIBLE);
      notificationManager.notify(task.getDownload().getIntID(), getBuilder(remoteViews));
    }
  }


  /**
   * 更新进度
   */
  public void updateProgress(final AdTask task) {
    if (notificationManager != null) {

      // State is checked inside the runnable, so an update queued before a pause is skipped if the
      // state is no longer 1 when it runs.
      ExecutorUtil.instance.execute(new Runnable() {
        @Override
        public void run() {
          if (task.getDownload().getState() == 1) {

            RemoteViews remoteViews = getView(task);
            // Shows the percentage and a tap-to-pause prompt. For example, progress 42 displays as
            // 42%.
            remoteViews.setTextViewText(R.id.notify_des, "下载中：" + task.getDownload().getProgress() + "%，点击暂停");

            // 设置自定义进度条
            remoteViews.setProgressBar(R.id.progress_notify, 100, task.getDownload().getProgress(), false);
            remoteViews.setViewVisibility(R.id.progress_notify, View.VISIBLE);
            notificationManager.notify(task.getDownload().getIntID(), getBuilder(remoteViews));
          }
        }
      });
    }
  }

  /**
   * 更新暂停状态
   */
  public void pauseOrContinue(final AdTask task) {
    if (notificationManager != null) {
      // State 1 means downloading. Any other state is shown as paused.
      boolean isDown = task.getDownload().getState() == 1;
      RemoteViews remoteViews = getView(task);

      if (!isDown) {
        remoteViews.setTextViewText(R.id.notify_des, "已暂停下载，点击继续");
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the text does not
        // shift.
        remoteViews.setViewVisibility(R.id.progress_notify, View.INVISIBLE);
        notificationManager.notify(task.getDownload().getIntID(), getBuilder(remoteViews));
      } else {
        remoteViews.setTextViewText(R.id.notify_des, "下载中：" + task.getDownload().getProgress() + "%，点击暂停");
        remoteViews.setViewVisibility(R.id.progress_notify, View.VISIBLE);
        notificationManager.notify(task.getDownload().getIntID(), getBuilder(remoteViews));
      }
    }
  }

  public void cancel(AdTask task) {
    if (notificationManager != null) {
      notificationManager.cancel(task.getDownload().getIntID());
    }
  }


  private Notification getBuilder(RemoteViews remoteViews) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channlid);

    builder.setContent(remoteViews);
    builder.setSmallIcon(R.drawable.yl_ic_howto_icon);
    // setOngoing, together with FLAG_NO_CLEAR below, keeps the notification from being swiped away
    // or cleared with the others. Only cancel removes it.
    builder.setDefaults(8).setOngoing(true).setSound(null);
    builder.setAutoCancel(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    }
    builder.setWhen(System.currentTimeMillis());

    Notification notification = builder.build();
    notification.flags |= Notification.FLAG_NO_CLEAR;
    return notification;
  }

  /**
   * 远程view
   */
  private RemoteViews getView(AdTask task) {
    //远程视图加载自定义的布局文件，用于显示进度
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_down_notify);

    Bitmap b = PhoneUtil.getBitmap(context);
    if (b != null) {
      remoteViews.setImageViewBitmap(R.id.image_notify, b);
    }

    Intent intent2 = new Intent(context, YLAdDownloadService.class);
    intent2.putExtra("notify", 1);
    intent2.putExtra("notifyID", task.getDownload().getIntID());

    // Using the notify id as the request code gives each task its own PendingIntent. Intents that
    // differ only in extras would otherwise share one. FLAG_UPDATE_CURRENT refreshes the extras.
    PendingIntent pendingIntent2 = PendingIntent.getService(context, task.getDownload().getIntID(), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
    remoteViews.setOnClickPendingIntent(R.id.notify_content, pendingIntent2);

    // getExtra never returns null, so reading the subtitle cannot fail on a task that has no
    // material.
    remoteViews.setTextViewText(R.id.notify_title, task.getExtra().getSubTitle());
    return remoteViews;
  }
}
