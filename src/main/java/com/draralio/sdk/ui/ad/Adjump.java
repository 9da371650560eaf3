/*
 * Handles a click on an ad: it reports the click, tries the ad's deep link, and otherwise either
 * downloads the app or opens the landing page in a web activity. A download with no local file
 * first shows a confirm dialog, which starts the download itself after a four-second countdown
 * unless the user answers first. A static map ties each open dialog to its timer, so any dismissal
 * can cancel the pending auto-download. downloadNow copies download data onto the first material
 * and hands it to a download service, first resolving a real link over the network when the click
 * type is 2.
 */
package com.draralio.sdk.ui.ad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draralio.sdk.common.util.FSFile;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.PhoneUtil;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;
import com.draralio.sdk.ui.download.GDTEntity;
import com.draralio.sdk.ui.download.YLAdDownloadService;
import com.draralio.sdk.ui.web.CommonRequest;
import com.draralio.sdk.ui.web.WebAdActivity;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adjump {
  private static final String TAG = Adjump.class.getSimpleName();
  /**
   * Holds one timer per dialog shown by download. Entries leave the map when the user taps yes or
   * no, or when the timer finishes, so a dismissed dialog cannot later start a second download.
   */
  private static Map<Dialog, CountDownTimer> mCountDownMap = new HashMap<>();

  /**
   * Acts on the first material only and does nothing for a null ad or an empty material list. The
   * click is reported before the entity's own click handler runs, and both happen before
   * navigation. The fallback order is deep link, then download, then landing page.
   */
  public static void jump(final Context context, View view, final AdEntity adEntity) {
    if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {
      AdEntity.Material material = adEntity.getMaterials().get(0);
      AdReport.getInstance().reportAdClick(adEntity, false);
      adEntity.onClick(view);
      if (!deepLink(context, material.getDeeplink(),
              adEntity.getExtraData() != null ? adEntity.getExtraData().getDp() : null,
              material.getHeader(), adEntity)) {
        String download = material.getDownloadUrl();
        if (!TextUtils.isEmpty(download)) {
          download(context, adEntity);
        } else {
          WebAdActivity.start(view.getContext(), material.getLand(), "");
        }
      }
    }
  }

  /**
   * Same flow as jump, but it first records the click position and size when the parent is an
   * AdContainerView, so those values exist before the click report is sent.
   */
  public static void jumpOld(final Context context, View view, final AdEntity adEntity, View parentView) {
    if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {
      AdEntity.Material material = adEntity.getMaterials().get(0);
      if (parentView instanceof AdContainerView){
        AdUtils.setXY(adEntity, (AdContainerView) parentView);
        AdUtils.setSize(adEntity, (AdContainerView) parentView);
      }
      AdReport.getInstance().reportAdClick(adEntity, false);
      adEntity.onClick(view);
      if (!deepLink(context, material.getDeeplink(),
              adEntity.getExtraData() != null ? adEntity.getExtraData().getDp() : null,
              material.getHeader(), adEntity)) {
        String download = material.getDownloadUrl();
        if (!TextUtils.isEmpty(download)) {
          download(context, adEntity);
        } else {
          WebAdActivity.start(view.getContext(), material.getLand(), "");
        }
      }
    }
  }

  /**
   * Same flow as jump without reportAdClick, so no click report goes out from here; only the
   * entity's click handler and the navigation run.
   */
  public static void adJump(final Context context, View view, final AdEntity adEntity) {
    if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {
      AdEntity.Material material = adEntity.getMaterials().get(0);
      adEntity.onClick(view);
      if (!deepLink(context, material.getDeeplink(),
              adEntity.getExtraData() != null ? adEntity.getExtraData().getDp() : null,
              material.getHeader(), adEntity)) {
        String download = material.getDownloadUrl();
        if (!TextUtils.isEmpty(download)) {
          download(context, adEntity);
        } else {
          WebAdActivity.start(view.getContext(), material.getLand(), "");
        }
      }
    }
  }

  /**
   * Returns true only when an activity was actually started. An empty URL returns false with no
   * reports at all. The begin report needs dp, but finish or error reports are sent whenever a URL
   * is present.
   */
  private static boolean deepLink(Context context, String deepUrl, ExtraData.Dp dp,
                                  Map<String, String> header, AdEntity adEntity) {
    boolean result = false;
    if (!TextUtils.isEmpty(deepUrl)) {
      if (dp != null) {
        adEntity.getReportEvent().setHeader(header);
        // Each report gets a fresh timestamp, so begin, finish and error events carry their own
        // times.
        adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
        AdReport.getInstance().reportDpBegin(adEntity, false);
      }
      try {
        Uri uri = Uri.parse(deepUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking for a matching activity first lets a URL with no handler be reported as an
        // error and fall back to download or web.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && !list.isEmpty()) {
          context.startActivity(intent);
          adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
          AdReport.getInstance().reportDpFinish(adEntity, false);
          result = true;
        } else {
          adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
          AdReport.getInstance().reportDpError(adEntity, false);
        }
      } catch (Exception e) {
        // A malformed URI or a failed start lands here, is reported as an error, and leaves result
        // false.
        adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
        AdReport.getInstance().reportDpError(adEntity, false);
      }
    }
    return result;
  }

  /**
   * Branches on whether the first material already has a local APK path. Without one, it asks the
   * user in a dialog. With one, it launches the installed app or installs the file.
   */
  public static void download(final Context context, final AdEntity adEntity) {
    if (adEntity != null) {
      if (adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()
              || TextUtils.isEmpty(adEntity.getMaterials().get(0).getLocalDownloadUrl())) {
        try {
          int resId = R.layout.yl_dialog_download;
          // The star layout is used only for a score in the range above 0 up to 5. For example, 4
          // picks the star layout, while 0 or 7 keeps the plain one.
          if (adEntity.getExtraData().getConf().getApp_score() != 0 && adEntity.getExtraData().getConf().getApp_score() <= 5) {
            resId = R.layout.yl_dialog_download_star;
          }
          View view = LayoutInflater.from(context).inflate(resId, null);
          final Dialog dialog = new AlertDialog.Builder(context)
                  .setCancelable(false).create();

          ImageView icon = view.findViewById(R.id.icon);
          String iconSrc = adEntity.getExtraData().getConf().getThumbnail();
          if (!TextUtils.isEmpty(iconSrc)) {
            ImageLoader.loadRound(icon, iconSrc, FSScreen.dip2px(context, 8), 0);
          } else {
            icon.setImageResource(R.drawable.yl_ic_ad_icon);
          }

          // Only the star layout has the rating bar and score text, so they are looked up only
          // when that layout was picked.
          if (resId == R.layout.yl_dialog_download_star) {
            RatingBar ratingBar = view.findViewById(R.id.rating_star);
            ratingBar.setRating(adEntity.getExtraData().getConf().getApp_score());
            TextView score = view.findViewById(R.id.star_text);
            score.setText(String.format("%s", adEntity.getExtraData().getConf().getApp_score()));
          }

          final TextView yes = view.findViewById(R.id.yes);

          TextView title = view.findViewById(R.id.title);
          if (adEntity.getMaterials() != null && adEntity.getMaterials().get(0) != null) {
            title.setText(adEntity.getMaterials().get(0).getSubTitle());
            yes.setText(adEntity.getMaterials().get(0).getTitle());
          }
          TextView textView = view.findViewById(R.id.desc);
          textView.setText(adEntity.getMaterials().get(0).getTitle());
          // Tapping yes downloads with the application context so the work does not depend on the
          // dialog's context. It then dismisses the dialog and cancels the timer, so onFinish
          // cannot download again.
          view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              downloadNow(context.getApplicationContext(), adEntity);
              dialog.dismiss();
              cancelTimer(dialog);
            }
          });
          view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              cancelTimer(dialog);
            }
          });

          // The window is styled after show, because the content view and layout attributes are
          // set on the dialog's window, which is configured once it is shown.
          dialog.show();
          Window window = dialog.getWindow();
          window.setBackgroundDrawable(null);
          window.setContentView(view);
          WindowManager.LayoutParams attributes = window.getAttributes();
          // The width leaves 96dp of margin in total. If that is 288 pixels on a 1080-pixel
          // screen, the dialog is 792 pixels wide.
          attributes.width = FSScreen.getScreenWidth(context) - FSScreen.dip2px(context, 96);
          attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
          window.setAttributes(attributes);
          // The countdown starts only after the dialog is shown, so the auto-download is tied to a
          // visible dialog.
          startCountDown(yes, adEntity, dialog);
        } catch (Exception e) {
          FSLogcat.e(TAG, "ad download cause error");
        }
      } else {
        // When the material is marked as installed, the package name is read from the local APK
        // and that app is launched. Any failure falls through to installing the file again.
        if (adEntity.getMaterials().get(0).getDownload().isInstall()) {
          try {
            ApplicationInfo info =
                    PhoneUtil.getAppInfoFromApk(context,
                            adEntity.getMaterials().get(0).getLocalDownloadUrl());
            if (info != null) {
              Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.packageName);
              context.startActivity(intent);
              return;
            }
          } catch (Exception e) {
            FSLogcat.e("Jump", "跳转失败重新下载");
          }
        }
        FSFile.installAPK(context, adEntity.getMaterials().get(0).getLocalDownloadUrl());
      }
    }
  }

  /**
   * Removing the entry and cancelling it together keeps the map from holding dialogs that are
   * already gone.
   */
  private static void cancelTimer(Dialog dialog) {
    CountDownTimer timer = mCountDownMap.remove(dialog);
    if (timer != null) {
      timer.cancel();
    }
  }

  // Starts the download automatically when the countdown runs out
  private static void startCountDown(final TextView yes, final AdEntity adEntity, final Dialog dialog) {
    // Counts down 4000 ms with 1000 ms ticks. The label shows whole seconds left by truncating
    // integer division, so a tick with 2500 ms left shows 2.
    CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        int n = (int) (millisUntilFinished / 1000);
        yes.setText("立即下载" + "(" + n + ")");
      }

      @Override
      public void onFinish() {
        yes.setText("立即下载");
        // Reaching the end counts as consent: it downloads, closes the dialog and drops the map
        // entry. It does not call cancel, because the timer has already finished.
        downloadNow(yes.getContext().getApplicationContext(), adEntity);
        dialog.dismiss();
        mCountDownMap.remove(dialog);
      }
    };
    countDownTimer.start();
    mCountDownMap.put(dialog, countDownTimer);
  }

  /**
   * Returns quietly on a null context or ad, and acts only when there is at least one material.
   */
  public static void downloadNow(final Context context, final AdEntity adEntity) {
    if (context == null || adEntity == null) return;
    if (adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {
      final AdEntity.Material material = adEntity.getMaterials().get(0);

      if (adEntity.getExtraData() != null) {
        // The download info from the extra data replaces the material's own and is tagged with the
        // material's memory ID before the material goes to the service.
        material.setDownload(adEntity.getExtraData().getDown());
        if (material.getDownload() != null) {
          material.getDownload().setMaterialID(material.getMemoryID());
        }
      }

      // Click type 2 means the stored download URL must first be requested to get the real link.
      // With no extra data the type defaults to 0, which takes the direct path.
      int clkType = adEntity.getExtraData() != null ? adEntity.getExtraData().getClktype() : 0;

      if (clkType == 2) {
        String downloadUrl = material.getDownloadUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
          // An empty URL in this branch means no request and no download.
          CommonRequest.instance().sendRequest(downloadUrl, new NSubscriber2<String>(){

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String str) {
              super.onNext(str);
              // The response is parsed as JSON. Without a data object nothing is downloaded.
              // Otherwise dstlink becomes the material's download URL and a non-empty clickid is
              // applied to the ad's URLs.
              GDTEntity gdtEntity = new Gson().fromJson(str, GDTEntity.class);

              if (gdtEntity.getData() != null) {
                material.setDownloadUrl(gdtEntity.getData().getDstlink());

                if (!TextUtils.isEmpty(gdtEntity.getData().getClickid())) {
                  AdUtils.processGdtUrl(adEntity, gdtEntity.getData().getClickid());
                }

                // The ad is cached in the service before it starts, and the material, channel ID
                // and download hash are passed as the task ID in the intent.
                YLAdDownloadService.addAdCache(adEntity);
                Intent intent = new Intent(context, YLAdDownloadService.class);
                intent.putExtra("Material", material);
                intent.putExtra("ChannelID", adEntity.getChannelID());
                intent.putExtra("TaskID", adEntity.getExtraData().getConf().getDown_hash());
                // From Android O on, background service starts are restricted, so the service is
                // started in the foreground there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  context.startForegroundService(intent);
                } else {
                  context.startService(intent);
                }
              }
            }
          });
        }

      } else {
        // On the direct path, URL processing runs with an empty click ID only when download info
        // exists, and the service then starts the same way as on the type 2 path.
        Intent intent = new Intent(context, YLAdDownloadService.class);
        if (adEntity.getExtraData().getDown() != null) {
          AdUtils.processGdtUrl(adEntity, "");
        }

        YLAdDownloadService.addAdCache(adEntity);
        intent.putExtra("Material", material);
        intent.putExtra("ChannelID", adEntity.getChannelID());
        intent.putExtra("TaskID", adEntity.getExtraData().getConf().getDown_hash());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent);
        } else {
          context.startService(intent);
        }
      }
    }
  }

}
