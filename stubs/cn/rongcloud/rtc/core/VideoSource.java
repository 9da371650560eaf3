// Stand-in for the WebRTC media engine (absent): a video source; captured frames go, scaled to the adapted format, to its tracks.
package cn.rongcloud.rtc.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile int width;
    private volatile int height;
    private volatile int fps;
    private volatile boolean disposed;
    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (disposed) {
                return;
            }
            VideoFrame out = frame;
            if (width > 0 && height > 0 && frame.getData() != null
                    && (frame.getRotatedWidth() * frame.getRotatedHeight() > width * height)) {
                out = new VideoFrame(new byte[width * height * 3 / 2], width, height, 0, frame.getTimestampNs());
            }
            for (VideoTrack track : tracks) {
                track.deliver(out);
            }
        }
    };

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }

    public void dispose() {
        disposed = true;
        tracks.clear();
    }
}
