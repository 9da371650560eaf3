// Stand-in for the WebRTC media engine (absent): the capturer of a custom video stream: frames written by the app go
// to the stream's video source once the capturer has started.
package cn.rongcloud.rtc.core;

public class SenderVideoCapture {
    private final CapturerObserver observer;
    private volatile boolean started;

    public SenderVideoCapture(CapturerObserver observer) {
        this.observer = observer;
    }

    public void onCapturerStarted(boolean success) {
        started = success;
        observer.onCapturerStarted(success);
    }

    public boolean writeFrame(byte[] data, int width, int height, int rotation, long timestampNs) {
        if (!started) {
            return false;
        }
        observer.onFrameCaptured(new VideoFrame(data, width, height, rotation, timestampNs));
        return true;
    }
}
