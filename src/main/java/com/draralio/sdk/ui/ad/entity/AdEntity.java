package com.draralio.sdk.ui.ad.entity;

import android.view.View;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.ylad.entity.AdReportParams;
import com.draralio.sdk.ui.ad.ylad.report.ReportEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * One ad slot and, once loaded, its ad: where it sits (position, idx, index), which slot it asks
 * for (adSlotId, adPos), its fallback sources, the loaded materials and trackers, and the
 * third-party ad object (load) and view (adView) when a network served it.
 */
public class AdEntity {
    public boolean isLike;

    private String adPos;
    private String adSlotId;
    private String reqId;
    private String channelID;
    private String ad_effect;
    private String is_loop;
    private String goods_id;
    private int idx;
    private int index;
    private int position;
    private float with;
    private float height;
    private LinkedList<AdSource> sources;
    private AdSource adSource;
    private AbsAdView adView;
    private Object load;
    private List<Material> materials;
    private ExtraData extraData;
    private ReportEvent reportEvent;
    private AdReportParams adReportParams;
    private List<AdReportEntity> showReports;
    private List<AdReportEntity> clickReport;
    private boolean adShow;
    private boolean requesting;
    private boolean success;
    private long currentTime;
    private long videoDuration;

    /**
     * The source being tried: the one set last, else the first fallback source.
     */
    public AdSource getAdSource() {
        if (adSource == null && sources != null && !sources.isEmpty()) {
            adSource = sources.getFirst();
        }
        return adSource;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public AdSource getFSource() {
        return sources == null || sources.isEmpty() ? null : sources.getFirst();
    }

    /**
     * The source after the current one, wrapping to the first after the last; callers stop when it
     * comes back to the first or the current source.
     */
    public AdSource getNextSource() {
        if (sources == null || sources.isEmpty()) return null;
        int i = sources.indexOf(getAdSource());
        return sources.get((i + 1) % sources.size());
    }

    /**
     * The network that served the ad: the source's alli when a third-party ad object is held, else
     * the ad server's own (202).
     */
    public int getAdAlli() {
        return load != null && getAdSource() != null ? getAdSource().getAlli() : AdConstants.ALLI_DIRECT;
    }

    public ReportEvent getReportEvent() {
        if (reportEvent == null) {
            reportEvent = new ReportEvent();
            reportEvent.setEntity(this);
        }
        return reportEvent;
    }

    public AdReportParams getAdReportParams() {
        if (adReportParams == null) adReportParams = new AdReportParams();
        return adReportParams;
    }

    public ExtraData getExtraData() {
        if (extraData == null) extraData = new ExtraData();
        return extraData;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    /**
     * Hooks for ad objects that count their own exposure and clicks; the ad server's own ads report
     * through AdReport instead.
     */
    public void onExpose(View view) {
    }

    public void onClick(View view) {
    }

    /**
     * Releases the third-party view and ad object.
     */
    public void destroy() {
        if (adView != null) adView.destroy();
        adView = null;
        load = null;
    }

    public String getAdPos() {
        return adPos;
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getAd_effect() {
        return ad_effect;
    }

    public void setAd_effect(String ad_effect) {
        this.ad_effect = ad_effect;
    }

    public String getIs_loop() {
        return is_loop;
    }

    public void setIs_loop(String is_loop) {
        this.is_loop = is_loop;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getWith() {
        return with;
    }

    public void setWith(float with) {
        this.with = with;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public LinkedList<AdSource> getSources() {
        return sources;
    }

    public void setSources(LinkedList<AdSource> sources) {
        this.sources = sources;
    }

    public AbsAdView getAdView() {
        return adView;
    }

    public void setAdView(AbsAdView adView) {
        this.adView = adView;
    }

    public Object getLoad() {
        return load;
    }

    public void setLoad(Object load) {
        this.load = load;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }

    public List<AdReportEntity> getShowReports() {
        return showReports;
    }

    public void setShowReports(List<AdReportEntity> showReports) {
        this.showReports = showReports;
    }

    public List<AdReportEntity> getClickReport() {
        return clickReport;
    }

    public void setClickReport(List<AdReportEntity> clickReport) {
        this.clickReport = clickReport;
    }

    public boolean isAdShow() {
        return adShow;
    }

    public void setAdShow(boolean adShow) {
        this.adShow = adShow;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * One creative of the ad. memoryID tells this material apart in the download cache and in
     * download broadcasts.
     */
    public static class Material implements Serializable {
        private String title;
        private String subTitle;
        private String img;
        private String icon;
        private String land;
        private String downloadUrl;
        private String localDownloadUrl;
        private String video;
        private String deeplink;
        private String memoryID = UUID.randomUUID().toString();
        private HashMap<String, String> header = new HashMap<>();
        private ExtraData.Download download;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLand() {
            return land;
        }

        public void setLand(String land) {
            this.land = land;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getLocalDownloadUrl() {
            return localDownloadUrl;
        }

        public void setLocalDownloadUrl(String localDownloadUrl) {
            this.localDownloadUrl = localDownloadUrl;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public String getMemoryID() {
            return memoryID;
        }

        public void setMemoryID(String memoryID) {
            this.memoryID = memoryID;
        }

        public HashMap<String, String> getHeader() {
            return header;
        }

        public ExtraData.Download getDownload() {
            if (download == null) download = new ExtraData.Download();
            return download;
        }

        public void setDownload(ExtraData.Download download) {
            this.download = download;
        }
    }

    /**
     * One tracker url.
     */
    public static class AdReportEntity {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
