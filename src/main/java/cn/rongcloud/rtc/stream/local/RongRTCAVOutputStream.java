package cn.rongcloud.rtc.stream.local;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.core.CapturerObserver;
import cn.rongcloud.rtc.core.SenderVideoCapture;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.RongRTCStream;

/**
 * A stream this user sends. The default ones carry the camera and microphone; a stream with
 * another tag is a custom video stream whose frames the app writes with writeByteBuffer.
 */
public class RongRTCAVOutputStream extends RongRTCStream {
    private static final String DEFAULT_TAG = "RongCloudRTC";
    protected RongRTCVideoView rongRTCVideoView;
    private VideoTrack videoTrack;
    private SenderVideoCapture senderVideoCapture;
    private final RongRTCConfig.RongRTCVideoResolution videoResolution = RongRTCConfig.RongRTCVideoResolution.RESOLUTION_480_640;
    private final RongRTCConfig.RongRTCVideoFps videoFps = RongRTCConfig.RongRTCVideoFps.Fps_15;

    public RongRTCAVOutputStream() {
    }

    public RongRTCAVOutputStream(MediaType mediaType, String tag) {
        setMediaType(mediaType);
        setTag(tag);
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    /** The track whose frames show in this stream's view. */
    public void setRongRTCVideoTrack(VideoTrack track) {
        show(track, rongRTCVideoView);
    }

    public void setRongRTCVideoView(RongRTCVideoView view) {
        show(videoTrack, view);
    }

    /** Takes the view off the old track and puts the given view on the given track. */
    private void show(VideoTrack track, RongRTCVideoView view) {
        if (videoTrack != null && rongRTCVideoView != null) {
            videoTrack.removeSink(rongRTCVideoView);
        }
        videoTrack = track;
        rongRTCVideoView = view;
        if (track != null && view != null) {
            track.addSink(view);
        }
    }

    public RongRTCConfig.RongRTCVideoResolution getVideoResolution() {
        return videoResolution;
    }

    public RongRTCConfig.RongRTCVideoFps getVideoFps() {
        return videoFps;
    }

    /** The capturer that takes this custom stream's frames to the given video source. */
    public SenderVideoCapture getSenderVideoCapture(CapturerObserver observer) {
        senderVideoCapture = new SenderVideoCapture(observer);
        return senderVideoCapture;
    }

    /** Sends one I420 frame on this custom stream; frames written before it is published are dropped. */
    public void writeByteBuffer(byte[] data, int width, int height, int rotation) {
        SenderVideoCapture capture = senderVideoCapture;
        if (capture != null) {
            capture.writeFrame(data, width, height, rotation, System.nanoTime());
        }
    }

    @Override
    public void release() {
        super.release();
        if (!DEFAULT_TAG.equals(getTag())) {
            RongRTCLocalSourceManager.getInstance().releaseMediaStream(this);
            senderVideoCapture = null;
            setRongRTCVideoTrack(null);
        }
    }
}
