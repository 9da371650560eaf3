package cn.rongcloud.rtc.room;

import java.util.ArrayList;
import java.util.List;

/**
 * The MCU layout of a live room, sent to the server as JSON: which user is the host, the mixed
 * output, and where each user's stream goes.
 */
public class RongRTCMixConfig {
    private int version = 1;
    /** 1 host only, 2 suspension, 3 adaptive, 4 custom layout. */
    private int mode = 1;
    private String hostUserId;
    private MediaConfig mediaConfig;
    private List<CustomLayout> customLayout = new ArrayList<>();

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public void setMediaConfig(MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public List<CustomLayout> getCustomLayout() {
        return customLayout;
    }

    public static class MediaConfig {
        private int width;
        private int height;
        private int fps;
        private int videoBitrate;
        private int audioBitrate;

        public MediaConfig(int width, int height, int fps, int videoBitrate, int audioBitrate) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.videoBitrate = videoBitrate;
            this.audioBitrate = audioBitrate;
        }
    }

    public static class CustomLayout {
        private String userId;
        private String tag;
        private int x;
        private int y;
        private int width;
        private int height;

        public CustomLayout(String userId, String tag, int x, int y, int width, int height) {
            this.userId = userId;
            this.tag = tag;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
