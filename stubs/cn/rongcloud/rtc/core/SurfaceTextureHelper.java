// Stand-in for the WebRTC media engine (absent): the capture texture helper (no GL here).
package cn.rongcloud.rtc.core;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
