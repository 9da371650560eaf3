// Stand-in for the WebRTC media engine (absent): a local or remote media track with its id, kind and enabled flag.
package cn.rongcloud.rtc.core;

public class MediaStreamTrack {
    private final String id;
    private final String kind;
    private volatile boolean enabled = true;
    /** Media counters of the stand-in engine, read by PeerConnection.getStats. */
    final java.util.concurrent.atomic.AtomicLong bytes = new java.util.concurrent.atomic.AtomicLong();
    final java.util.concurrent.atomic.AtomicLong packets = new java.util.concurrent.atomic.AtomicLong();

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    void count(int size) {
        bytes.addAndGet(size);
        packets.addAndGet(Math.max(1, size / 1200));
    }

    @Override
    public String toString() {
        return kind + "Track{" + id + "}";
    }
}
