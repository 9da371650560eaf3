// Stand-in for the WebRTC media engine (absent): the hardware codec survey (nothing to survey here).
package cn.rongcloud.rtc.core;

public class MediaCodecProperties {
    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
