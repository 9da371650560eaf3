package com.draralio.sdk.ui.ad.entity.mt;

import com.draralio.sdk.ui.ad.entity.AdSource;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The ad-position config from the config endpoint, also kept as JSON in Preference.
 */
public class MTAdConfig {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<PageConfig> ad_list;
        private String alli_weight;
        private int feed_play;

        public List<PageConfig> getAd_list() {
            return ad_list;
        }

        public String getAlli_weight() {
            return alli_weight;
        }

        public int getFeed_play() {
            return feed_play;
        }
    }

    /**
     * One ad position. ad_bottom is a JSON text mapping each slot id to its fallback sources;
     * AdConfig parses it into bottomAds.
     */
    public static class PageConfig {
        private String position;
        private String channel_id;
        private List<String> ad_ids;
        private String repeated_id;
        private int first_pos;
        private int interval_num;
        private String is_loop;
        private String mark_pos;
        private String ad_effect;
        private String ad_bottom;
        private int show_time;
        private Map<String, LinkedList<AdSource>> bottomAds;

        public String getPosition() {
            return position;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public List<String> getAd_ids() {
            return ad_ids;
        }

        public String getRepeated_id() {
            return repeated_id;
        }

        public int getFirst_pos() {
            return first_pos;
        }

        public int getInterval_num() {
            return interval_num;
        }

        public String getIs_loop() {
            return is_loop;
        }

        public String getMark_pos() {
            return mark_pos;
        }

        public String getAd_effect() {
            return ad_effect;
        }

        public String getAd_bottom() {
            return ad_bottom;
        }

        public int getShow_time() {
            return show_time;
        }

        public Map<String, LinkedList<AdSource>> getBottomAds() {
            if (bottomAds == null) bottomAds = new HashMap<>();
            return bottomAds;
        }

        public void setBottomAds(Map<String, LinkedList<AdSource>> bottomAds) {
            this.bottomAds = bottomAds;
        }
    }
}
