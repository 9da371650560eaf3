package com.draralio.sdk.ui.ad.request.mt;

import android.text.TextUtils;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.entity.mt.MTAdEntity;
import com.draralio.sdk.ui.ad.ylad.report.BufferData;
import com.draralio.sdk.ui.ad.ylad.report.ReportData;

import java.util.ArrayList;
import java.util.List;

public class MTAdResponseHelper {

    /**
     * Returns an AdEntity only when the response has at least one material and ctype is 4;
     * otherwise returns null. The slot id comes from the response pid, not from adSolt.
     */
    public static AdEntity getAdEntity(String adSolt, MTAdEntity ad) {
        AdEntity ad_ = null;
        if (ad.getMtls() != null && ad.getMtls().size() > 0) {
            if (4 == ad.getCtype()) {
                ad_ = new AdEntity();
                ad_.setAdSlotId(String.valueOf(ad.getPid()));
                createShowReport(ad, ad_);
                createClickReport(ad, ad_);
                createMaterials(ad, ad_);
                ad_.getReportEvent().setEntity(ad_);
            }
        }
        return ad_;
    }

    /**
     * Copies the ext_data report urls into report events, then turns each mtls entry into one
     * Material, keeping their order.
     */
    private static void createMaterials(MTAdEntity ad, AdEntity ad_) {
        List<AdEntity.Material> materials =  new ArrayList<>();

        String ext_data = ad.getExt_data();

        if (!TextUtils.isEmpty(ext_data)) {
            ExtraData extraData = ExtraData.parse(ext_data);
            // Set even when parsing yields null.
            ad_.setExtraData(extraData);
            if (extraData != null) {
                ExtraData.Report report = extraData.getReport();
                if (report != null) {
                    // Every event created here starts in state 0.
                    ad_.getReportEvent().setSkip(new ReportData());
                    ad_.getReportEvent().getSkip().setUrls(report.getSkip());
                    ad_.getReportEvent().getSkip().setState(0);
                    ad_.getReportEvent().setClose(new ReportData());
                    ad_.getReportEvent().getClose().setUrls(report.getClose());
                    ad_.getReportEvent().getClose().setState(0);
                }

                ExtraData.Play play = extraData.getPlay();
                if (play != null) {
                    ad_.getReportEvent().setVideoBegin(new ReportData());
                    ad_.getReportEvent().getVideoBegin().setUrls(play.getBegin());
                    ad_.getReportEvent().getVideoBegin().setState(0);
                    ad_.getReportEvent().setVideoFail(new ReportData());
                    ad_.getReportEvent().getVideoFail().setUrls(play.getFail());
                    ad_.getReportEvent().getVideoFail().setState(0);
                    ad_.getReportEvent().setVideoFinish(new ReportData());
                    ad_.getReportEvent().getVideoFinish().setUrls(play.getFinish());
                    ad_.getReportEvent().getVideoFinish().setState(0);
                    ad_.getReportEvent().setVideoResume(new ReportData());
                    ad_.getReportEvent().getVideoResume().setUrls(play.getResume());
                    ad_.getReportEvent().getVideoResume().setState(0);
                    ad_.getReportEvent().setVideoPause(new ReportData());
                    ad_.getReportEvent().getVideoPause().setUrls(play.getPause());
                    ad_.getReportEvent().getVideoPause().setState(0);
                }

                List<ExtraData.Buffer> buffers = extraData.getBuffer();
                if (buffers != null && !buffers.isEmpty()) {
                    // A buffer event is created only for a non-empty list. Null entries are
                    // skipped, so its list can still end up empty.
                    ad_.getReportEvent().setBuffer(new BufferData());
                    for (ExtraData.Buffer buffer : buffers) {
                        if (buffer != null) {
                            BufferData.Buffer buffer_ = new BufferData.Buffer();
                            buffer_.setState(0);
                            buffer_.setTime(buffer.getTime());
                            buffer_.setUrls(buffer.getUrl());
                            ad_.getReportEvent().getBuffer().getBuffers().add(buffer_);
                        }
                    }
                }

                ExtraData.Dp dp = extraData.getDp();
                if (dp != null) {
                    ad_.getReportEvent().setDpBegin(new ReportData());
                    ad_.getReportEvent().getDpBegin().setUrls(dp.getBegin());
                    ad_.getReportEvent().getDpBegin().setState(0);
                    ad_.getReportEvent().setDpFinish(new ReportData());
                    ad_.getReportEvent().getDpFinish().setUrls(dp.getFinish());
                    ad_.getReportEvent().getDpFinish().setState(0);
                    ad_.getReportEvent().setDpError(new ReportData());
                    ad_.getReportEvent().getDpError().setUrls(dp.getFail());
                    ad_.getReportEvent().getDpError().setState(0);
                }

            }
        }

        for (MTAdEntity.Metarial metarial : ad.getMtls()) {
            AdEntity.Material metarial_ = new AdEntity.Material();
            metarial_.setTitle(metarial.getP0());
            String subTitle = metarial.getP1();
            // An empty p1 falls back to p5 for the subtitle.
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = metarial.getP5();
            }
            metarial_.setSubTitle(subTitle);
            metarial_.setImg(metarial.getP6());
            metarial_.setLand(metarial.getP9());
            metarial_.setDownloadUrl(metarial.getP11());
            metarial_.setVideo(metarial.getP16());
            metarial_.setDeeplink(metarial.getP19());

            materials.add(metarial_);
        }
        ad_.setMaterials(materials);
    }

    /** Collects the tview url first, then the monitor urls in reverse order. */
    private static void createShowReport(MTAdEntity ad, AdEntity ad_) {
        List<AdEntity.AdReportEntity> showReports = new ArrayList<>();
        if(ad.getTview() != null) {
            AdEntity.AdReportEntity report = new AdEntity.AdReportEntity();
            report.setUrl(ad.getTview());
            showReports.add(report);
        }
        List<String> reportUrls = ad.getMonitor_url();

        ad_.getReportEvent().setShow(new ReportData());
        // The show event gets the monitor urls in their received order, without tview. It is set
        // even when the urls are null.
        ad_.getReportEvent().getShow().setUrls(reportUrls);
        ad_.getReportEvent().getShow().setState(0);

        if(reportUrls != null) {
            // Tview T with monitor urls [A, B, C] gives show reports [T, C, B, A].
            for (int i = reportUrls.size() -1; i >=0; i--) {
                String url = reportUrls.get(i);
                AdEntity.AdReportEntity report = new AdEntity.AdReportEntity();
                report.setUrl(url);
                showReports.add(report);
            }
        }
        ad_.setShowReports(showReports);
    }

    private static void createClickReport(MTAdEntity ad, AdEntity ad_) {
        List<String> reportUrls = ad.getClick_m_url();
        // With no click urls, neither the click event nor the click report list is set.
        if(reportUrls != null && reportUrls.size() > 0) {

            ad_.getReportEvent().setClick(new ReportData());
            ad_.getReportEvent().getClick().setUrls(reportUrls);
            ad_.getReportEvent().getClick().setState(0);

            List<AdEntity.AdReportEntity> reportEntities = new ArrayList<>();
            // Click reports keep the received order.
            for (String url : reportUrls) {
                AdEntity.AdReportEntity reportEntity = new AdEntity.AdReportEntity();
                reportEntity.setUrl(url);
                reportEntities.add(reportEntity);
            }

            ad_.setClickReport(reportEntities);
        }
    }
}
