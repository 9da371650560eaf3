package com.draralio.sdk.ui.ad.ylad.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The play-progress trackers of a video ad, one Buffer per point in time.
 */
public class BufferData {
    private final List<Buffer> buffers = new ArrayList<>();

    public List<Buffer> getBuffers() {
        return buffers;
    }

    /**
     * Trackers sent once the video has played past time (seconds); state as in ReportData.
     */
    public static class Buffer extends ReportData {
        private int time;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
