// Stand-in for the WebRTC media engine (absent): the capture texture helper (no GL here).
package cn.rongcloud.rtc.core;

public class SurfaceTextureHelper {
    private final String threadName;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public String getThreadName() {
        return threadName;
    }

    public void dispose() {
    }
}
