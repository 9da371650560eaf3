// Stand-in for the WebRTC media engine (absent): the receiving side of a remote track.
package cn.rongcloud.rtc.core;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
