/*
 * Constants shared by the ad code: the request path, ad slot names, numeric codes for ad sources,
 * URL placeholder tokens and an enum of slot names. Slot names are plain strings and source codes
 * are ints, and AdName wraps the slot strings so callers can pass a typed value and read its
 * string through the value field. BannerHolder compares an entity's source code with these ints to
 * choose a layout, and it reports ALLI_DIRECT as the source of its own show and click events.
 */
package com.draralio.sdk.ui.ad.constant;

/**
 * Desc 广告常量
 */
public class AdConstants {
    //广告单位
    public static final String AD_PATH = "/s?"; //广告请求地址
    //广告位归类
    public static final String AD_BANNER_AD = "banner";
    public static final String AD_FEED_AD = "feed";//视频列表广告位
    public static final String AD_FEED_VIERTICAL_AD = "feed_vertical";//视频列表广告位
    public static final String AD_VERTICAL_COOL = "fastenCool_vertical";//竖滑视频广告位
    public static final String AD_RELATE_AD = "relate";//相关影视视频广告位
    public static final String AD_MAGIC_VIDEO = "magic_video";//魔幻视频广告位
    public static final String AD_LITTLE_TEXT = "vertical_box";//卡券广告位

    //广告平台
    public static final int ALLI_DIRECT=202;
    public static final int ALLI_GDT = 1; //优量汇
    public static final int ALLI_BAIDU = 2;//百度
    public static final int ALLI_TOUTIAO = 4;//头条
    public static final int ALLI_XIAOMI = 5;//小米
    public static final int ALLI_TOUTIAO_STENCIL = 20;//头条模板渲染
    public static final int ALLI_GDT_NATIVE = 21;//优量汇
    public static final int ALLI_GDT_EXPRESS = 22;//优量汇模板渲染
    public static final int ALLI_KS = 23;//快手

    public static final int ALLI_GDT_SELF_VERTICAL = 29;//优量汇瀑布流广告

    //竖滑视屏
    public static final int ALLI_GDT_VERTICAL = 28;//优量汇竖滑视频
    public static final int ALLI_TT_VERTICAL = 27;//头条竖滑视频
    public static final int ALLI_KS_VERTICAL = 26;//快手竖滑视频

    /**
     * Placeholder tokens. When one token's text begins with another token's full text, the longer
     * one is listed first: _DOWNX_POS_I_ comes before _DOWNX_POS_, and _TIMESTAMP_MILL_ comes
     * before _TIMESTAMP_. A replacement pass in array order therefore matches the longer token
     * first.
     */
    public static final String[] AD_REPLACE_PARAMS = {
            "_POS_REQ_HEIGHT_",
            "_POS_REQ_WIDTH_",
            "_POS_HEIGHT_",
            "_POS_WIDTH_",
            "_DOWNX_POS_I_",
            "_DOWNY_POS_I_",
            "_UPX_POS_I_",
            "_UPY_POS_I_",
            "_DOWNX_SCR_I_",
            "_DOWNY_SCR_I_",
            "_UPX_SCR_I_",
            "_UPY_SCR_I_",
            "_TIMESTAMP_MILL_",
            "_CLK_START_TIME_MILL_",
            "_CLK_END_TIME_MILL_",
            "_CLK_START_TIME_",
            "_CLK_END_TIME_",
            "_VIDEO_TIME_",
            "_BEGIN_TIME_MILL_",
            "_END_TIME_MILL_",
            "_BEGIN_TIME_",
            "_END_TIME_",
            "_CURRENT_MILL_SEC_",
            "_CURRENT_SEC_",
            "_PLAY_TYPE_",
            "_LAT_",
            "_LON_",
            "_DOWNX_POS_",
            "_DOWNY_POS_",
            "_UPX_POS_",
            "_UPY_POS_",
            "_DOWNX_SCR_",
            "_DOWNY_SCR_",
            "_UPX_SCR_",
            "_UPY_SCR_",
            "_TIMESTAMP_",
            "_DURATION_",
    };

    /**
     * Ad slot names. The first six reuse the string constants above, and the rest carry their own
     * strings.
     */
    public enum AdName {
        BANNER(AD_BANNER_AD),
        FEED(AD_FEED_AD),
        FEED_VERTICAL(AD_FEED_VIERTICAL_AD),
        MAGIC_VIDEO(AD_MAGIC_VIDEO),
        RELATE(AD_RELATE_AD),
        VERTICAL_BOX(AD_LITTLE_TEXT),
        //Android SDK 真实广告位名称
        COLL("fasten_cool"),
        PRE_PLAYER("pre_player"),
        POST_PLAYER("post_player"),
        SPLASH("splash"),
        REWARD_VIDEO("reward_video"),
        MAGIC_CARD("magic_card"),
        FULL_SCREEN("fullscreen"),
        EXPRESS_BANNER("express_banner"),
        H5_INTERSTITIAL("interstitial"),
        FEED_INTERSTITIAL("interstitial_feed"),
        VERTICAL_INTERSTITIAL("interstitial_vertical"),
        PLAYER_INTERSTITIAL("interstitial_player"),
        PLAYER_PAUSE("pause_player"),
        VERTICAL_COOL(AD_VERTICAL_COOL),
        ;
        /**
         * Slot string carried by each constant, read directly by callers.
         */
        public String value;

        AdName(String value) {
            this.value = value;
        }
    }

}
