// Stand-in for the WebRTC media engine (absent): a video track that hands each frame of its source to its sinks.
package cn.rongcloud.rtc.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    final VideoSource source;
    volatile int width;
    volatile int height;
    volatile int frames;

    VideoTrack(String id, VideoSource source) {
        super(id, "video");
        this.source = source;
        if (source != null) {
            source.tracks.add(this);
        }
    }

    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled()) {
            return;
        }
        width = frame.getRotatedWidth();
        height = frame.getRotatedHeight();
        frames++;
        // what an encoder would send: about a fiftieth of the raw I420 frame
        count((frame.getData() == null ? width * height * 3 / 2 : frame.getData().length) / 50);
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
