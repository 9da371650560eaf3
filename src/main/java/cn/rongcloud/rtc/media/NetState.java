package cn.rongcloud.rtc.media;

/**
 * The device's network, as the network receiver reports it.
 */
public enum NetState {
    NONE, WIFI, MOBILE, OTHER
}
