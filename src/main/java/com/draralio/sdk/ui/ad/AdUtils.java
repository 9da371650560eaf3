package com.draralio.sdk.ui.ad;

import android.text.TextUtils;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.ylad.entity.AdReportParams;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;

import java.util.Arrays;
import java.util.List;

public class AdUtils {
    private static final String CLICK_ID = "__CLICK_ID__";

    /**
     * Replaces each macro of AdConstants.AD_REPLACE_PARAMS with the value at the same position of
     * the report params. A value is read only when its macro is in the url.
     */
    public static String processMacroUrl(String url, AdReportParams params) {
        if (TextUtils.isEmpty(url) || params == null) return url;
        for (int i = 0; i < AdConstants.AD_REPLACE_PARAMS.length; i++) {
            String macro = AdConstants.AD_REPLACE_PARAMS[i];
            if (url.contains(macro)) {
                url = url.replace(macro, params.getValue(i));
            }
        }
        return url;
    }

    /**
     * Puts the click id that the click-resolve answer gave into the download trackers.
     */
    public static void processGdtUrl(AdEntity entity, String clickId) {
        ExtraData.Download down = entity.getExtraData().getDown();
        if (down == null) return;
        for (List<String> urls : Arrays.asList(down.getBegin(), down.getFinish(), down.getReady_install(),
                down.getInstall(), down.getActive())) {
            if (urls == null) continue;
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i) != null) urls.set(i, urls.get(i).replace(CLICK_ID, clickId));
            }
        }
    }

    public static boolean isDownloadAd(AdEntity entity) {
        return entity.getMaterials() != null && !entity.getMaterials().isEmpty()
                && !TextUtils.isEmpty(entity.getMaterials().get(0).getDownloadUrl());
    }

    /**
     * The button text the ad server gives, else one for download or for landing-page ads.
     */
    public static String getButtonText(AdEntity entity) {
        String text = entity.getExtraData().getConf().getButton_text();
        if (!TextUtils.isEmpty(text)) return text;
        return isDownloadAd(entity) ? "立即下载" : "查看详情";
    }

    public static void setXY(AdEntity entity, AdContainerView view) {
        AdReportParams p = entity.getAdReportParams();
        p.dScreenX = view.getDScreenX();
        p.dScreenY = view.getDScreenY();
        p.dViewX = view.getDViewX();
        p.dViewY = view.getDViewY();
        p.uScreenX = view.getUScreenX();
        p.uScreenY = view.getUScreenY();
        p.uViewX = view.getUViewX();
        p.uViewY = view.getUViewY();
        p.downTime = view.getDownTime();
        p.upTime = view.getUpTime();
        p.timeStamp = System.currentTimeMillis();
    }

    public static void setSize(AdEntity entity, AdContainerView view) {
        AdReportParams p = entity.getAdReportParams();
        p.with = p.reqWith = view.getAdWith();
        p.height = p.reqHeight = view.getAdHeight();
        p.timeStamp = System.currentTimeMillis();
    }
}
