package com.draralio.sdk.ui.ad.entity.mt;

import com.draralio.sdk.entity.MediaInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The ext_data of an ad server answer: tracker lists for each event, the display settings (conf),
 * the corner position (cool), the download trackers (down), the click type and the video the ad
 * belongs to. conf is never null, so holders can read it on any entity.
 */
public class ExtraData implements Serializable {
    private Report report;
    private Play play;
    private List<Buffer> buffer;
    private Dp dp;
    private Conf conf;
    private Cool cool;
    private Download down;
    private int clktype;
    private MediaInfo video;
    private boolean reported;

    public static ExtraData parse(String json) {
        try {
            return new Gson().fromJson(json, ExtraData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public Report getReport() {
        return report;
    }

    public Play getPlay() {
        return play;
    }

    public List<Buffer> getBuffer() {
        return buffer;
    }

    public Dp getDp() {
        return dp;
    }

    public Conf getConf() {
        if (conf == null) conf = new Conf();
        return conf;
    }

    public Cool getCool() {
        return cool;
    }

    public Download getDown() {
        return down;
    }

    public void setDown(Download down) {
        this.down = down;
    }

    public int getClktype() {
        return clktype;
    }

    public void setClktype(int clktype) {
        this.clktype = clktype;
    }

    public MediaInfo getVideo() {
        return video;
    }

    public void setVideo(MediaInfo video) {
        this.video = video;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public static class Report implements Serializable {
        private List<String> skip;
        private List<String> close;

        public List<String> getSkip() {
            return skip;
        }

        public List<String> getClose() {
            return close;
        }
    }

    public static class Play implements Serializable {
        private List<String> begin;
        private List<String> fail;
        private List<String> finish;
        private List<String> pause;
        private List<String> resume;

        public List<String> getBegin() {
            return begin;
        }

        public List<String> getFail() {
            return fail;
        }

        public List<String> getFinish() {
            return finish;
        }

        public List<String> getPause() {
            return pause;
        }

        public List<String> getResume() {
            return resume;
        }
    }

    public static class Buffer implements Serializable {
        private int time;
        private List<String> url;
        private boolean reported;

        public int getTime() {
            return time;
        }

        public List<String> getUrl() {
            return url;
        }

        public boolean isReported() {
            return reported;
        }
    }

    public static class Dp implements Serializable {
        private List<String> begin;
        private List<String> finish;
        private List<String> fail;

        public List<String> getBegin() {
            return begin;
        }

        public List<String> getFinish() {
            return finish;
        }

        public List<String> getFail() {
            return fail;
        }
    }

    public static class Conf implements Serializable {
        private float app_score;
        private String button_text;
        private String cp_head;
        private String down_hash;
        private int front_skip;
        private String goods_btn_gif;
        private int goods_duration;
        private String goods_price;
        private String goods_sales;
        private String html_cover;
        private String thumbnail;
        private int video_total;

        public float getApp_score() {
            return app_score;
        }

        public String getButton_text() {
            return button_text;
        }

        public String getCp_head() {
            return cp_head;
        }

        public String getDown_hash() {
            return down_hash;
        }

        public int getFront_skip() {
            return front_skip;
        }

        public String getGoods_btn_gif() {
            return goods_btn_gif;
        }

        public int getGoods_duration() {
            return goods_duration;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getGoods_sales() {
            return goods_sales;
        }

        public String getHtml_cover() {
            return html_cover;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getVideo_total() {
            return video_total;
        }
    }

    /**
     * Corner-ad frame in the little video: width, height, x and y, and p.
     */
    public static class Cool implements Serializable {
        public int w, h, x, y, p;
    }

    /**
     * Download trackers and the download's progress flags; stored as JSON with the download.
     */
    public static class Download implements Serializable {
        private List<String> begin;
        private List<String> finish;
        private List<String> ready_install;
        private List<String> install;
        private List<String> active;
        private HashMap<String, String> header;
        private String materialID;
        private boolean isBegin;
        private boolean isFinish;
        private boolean isReady_install;
        private boolean isInstall;
        private boolean isActive;

        public List<String> getBegin() {
            return begin;
        }

        public List<String> getFinish() {
            return finish;
        }

        public List<String> getReady_install() {
            return ready_install;
        }

        public List<String> getInstall() {
            return install;
        }

        public List<String> getActive() {
            return active;
        }

        public HashMap<String, String> getHeader() {
            return header;
        }

        public void setHeader(HashMap<String, String> header) {
            this.header = header;
        }

        public String getMaterialID() {
            return materialID;
        }

        public void setMaterialID(String materialID) {
            this.materialID = materialID;
        }

        public boolean isBegin() {
            return isBegin;
        }

        public void setIsBegin(boolean begin) {
            isBegin = begin;
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setIsFinish(boolean finish) {
            isFinish = finish;
        }

        public boolean isReady_install() {
            return isReady_install;
        }

        public void setIsReady_install(boolean ready_install) {
            isReady_install = ready_install;
        }

        public boolean isInstall() {
            return isInstall;
        }

        public void setIsInstall(boolean install) {
            isInstall = install;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setIsActive(boolean active) {
            isActive = active;
        }
    }
}
