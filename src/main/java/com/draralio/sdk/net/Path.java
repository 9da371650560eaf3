package com.draralio.sdk.net;

/**
 * The API's endpoints; Urls puts the base URL of their group in front of each path.
 */
public enum Path {
    BOOT_APPINIT("/boot/appinit"),
    VIDEO_CHANNEL_LIST("/video/channel/list"),
    VIDEO_FEED("/video/feed"),
    VIDEO_UGC_FEED("/video/ugc/feed"),
    VIDEO_UGC_ALBUM("/video/ugc/album"),
    VIDEO_HOT("/video/hot"),
    VIDEO_SUB_FEED("/video/sub/feed"),
    VIDEO_RELATE("/video/relate"),
    VIDEO_DETAIL("/video/detail"),
    VIDEO_DETAIL_FEED("/video/detail/feed"),
    VIDEO_CP_INFO("/video/cp/info"),
    VIDEO_CP_VIDEO("/video/cp/video"),
    VIDEO_PLAY("/video/play"),
    PRE_PLAY("/video/preplay"),
    VIDEO_AD_CONFIG("/video/ad/config"),
    COMMU_USER_LOGIN("/commu/user/login"),
    COMMU_USER_CHECK_TOKEN("/commu/user/checktoken"),
    COMMU_USER_FOLLOW("/commu/user/follow"),
    COMMU_USER_CHECK_FOLLOW("/commu/user/checkfollow"),
    COMMU_USER_FANNS("/commu/user/fanns"),
    FOLLOW_CP_LIST("/commu/follow/cplist"),
    FOLLOW_CP_VIDEO("/commu/follow/video"),
    LIKE_UGC_VIDEO("/commu/ugc/like"),
    CHECK_UGC_LIKE("/commu/ugc/checklike"),
    GET_UGC_LIKE("/commu/ugc/likelist"),
    COMMENT_COMMENT_LIST("/comment/list"),
    COMMENT_ADD_COMMENT("/comment/add"),
    COMMENT_LIKE_COMMENT("/comment/like"),
    COMMENT_DEL_COMMENT("/comment/del"),
    COMMENT_REPLY_LIST("/comment/reply/list");

    private final String path;

    Path(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
