package cn.rongcloud.rtc.utils;

/**
 * 版本信息管理类
 */
public class BuildVersion {
    // SDK 版本号
    public static final String SDK_VERSION = "3.2.2";
}
