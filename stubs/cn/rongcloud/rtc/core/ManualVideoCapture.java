// Stand-in for the WebRTC media engine (absent): the engine's capture gate: while started it passes each camera
// frame through the app's local frame hook (RongRTCCapture's ILocalVideoFrameListener) to the
// main source and to the tiny-stream source.
package cn.rongcloud.rtc.core;

import cn.rongcloud.rtc.events.ILocalVideoFrameListener;
import cn.rongcloud.rtc.events.RTCVideoFrame;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;

public class ManualVideoCapture implements CapturerObserver {
    private final CapturerObserver observer;
    private volatile CapturerObserver tinyObserver;
    private volatile boolean started;

    public ManualVideoCapture(CapturerObserver observer) {
        this.observer = observer;
    }

    public void setTinyCaptureObserver(CapturerObserver tinyObserver) {
        this.tinyObserver = tinyObserver;
    }

    public void startCapture() {
        started = true;
    }

    public void stopCapture() {
        started = false;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        observer.onCapturerStarted(success);
    }

    @Override
    public void onCapturerStopped() {
        observer.onCapturerStopped();
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        if (!started) {
            return;
        }
        ILocalVideoFrameListener listener = RongRTCCapture.getInstance().getLocalVideoFrameListener();
        if (listener != null && frame.getData() != null) {
            RTCVideoFrame rtcFrame = new RTCVideoFrame(frame.getData(), frame.getRotatedWidth(), frame.getRotatedHeight(),
                    frame.getRotation(), frame.getTimestampNs());
            RTCVideoFrame result = listener.processVideoFrame(rtcFrame);
            if (result != null && result.getData() != null) {
                frame = new VideoFrame(result.getData(), result.getWidth(), result.getHeight(), result.getRotation(), result.getTimestamp());
            }
        }
        observer.onFrameCaptured(frame);
        CapturerObserver tiny = tinyObserver;
        if (tiny != null) {
            tiny.onFrameCaptured(frame);
        }
    }
}
