/*
 * Base for remote video streams that links an incoming VideoTrack to a RongRTCVideoView and to an
 * optional frame listener. Each track gets one private sink that forwards every frame to onFrame,
 * which passes a wrapped frame to the listener. View and track may be set in either order, and the
 * view manager is asked to render whenever one is set while the other is present. Release detaches
 * the sink and clears the listener but keeps the track and view fields.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.events.IRemoteVideoFrameListener;
import cn.rongcloud.rtc.events.RTCRemoteVideoFrame;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCStream;
import cn.rongcloud.rtc.utils.FinLog;

class RongRTCVideoInputStream extends RongRTCStream {

    private static final String TAG = "RongRTCVideoInputStream";
    protected RongRTCVideoView rongRTCVideoView;
    protected VideoTrack videoTrack;
    private IRemoteVideoFrameListener mRemoteVideoFrameListener;
    private VideoSink mVideoSink;

    public RongRTCVideoInputStream(String mediaId, MediaType mediaType) {
        super(mediaId, mediaType);
    }

    public RongRTCVideoInputStream() {

    }

    public RongRTCVideoInputStream(String mediaId, MediaType mediaType, String mediaUrl) {
        super(mediaId, mediaType, mediaUrl);
    }

    public RongRTCVideoInputStream(String mediaId, MediaType mediaType, String mediaUrl, String tag, String userId, ResourceState state) {
        super(mediaId, mediaType, mediaUrl, tag, userId, state);
    }

    /**
     * @param videoView 输出数据渲染
     */
    public void setRongRTCVideoView(RongRTCVideoView videoView) {
        FinLog.i(TAG, "setRongRTCVideoView()  userID : " + getUserId() + " , tag: " + getTag());
        rongRTCVideoView = videoView;
        // Rendering starts only once both view and track exist; whichever of setRongRTCVideoView
        // and setRongRTCVideoTrack is called second triggers it.
        if (videoTrack != null) {
            RongRTCVideoViewManager.getInstance().renderRemoteVideoView(videoTrack, rongRTCVideoView, getUserId(), getTag());
        }
    }

    /**
     * 设置RongRTCVideoTrack
     *
     * @param track
     */
    public void setRongRTCVideoTrack(VideoTrack track) {
        FinLog.i(TAG, "setRongRTCVideoTrack()  userID : " + getUserId() + " , tag: " + getTag());
        // Detaching the old sink first keeps a replaced track from still sending frames into this
        // stream.
        if (videoTrack != null && mVideoSink != null) {
            videoTrack.removeSink(mVideoSink);
            mVideoSink = null;
        }
        videoTrack = track;
        if (videoTrack != null) {
            // Only one sink is attached at a time; the sink of the previous track is removed above.
            mVideoSink = new VideoSink() {
                @Override
                public void onFrame(VideoFrame videoFrame) {
                    RongRTCVideoInputStream.this.onFrame(videoFrame);
                }
            };
            videoTrack.addSink(mVideoSink);
        }
        // This also runs when the new track is null, so the manager is called with a null track
        // for the current view.
        if (rongRTCVideoView != null) {
            RongRTCVideoViewManager.getInstance().renderRemoteVideoView(videoTrack, rongRTCVideoView, getUserId(), getTag());
        }
    }

    /**
     * Each frame is wrapped in a new RTCRemoteVideoFrame only when a listener is set; with no
     * listener the frame is dropped here.
     */
    private void onFrame(VideoFrame videoFrame) {
        if (mRemoteVideoFrameListener != null) {
            RTCRemoteVideoFrame remoteVideoFrame = new RTCRemoteVideoFrame(videoFrame);
            mRemoteVideoFrameListener.onFrame(this, remoteVideoFrame);
        }
    }

    @Override
    protected void release() {
        super.release();
        // Only the sink link is undone here; videoTrack and rongRTCVideoView keep their values
        // after release.
        if (videoTrack != null && mVideoSink != null) {
            videoTrack.removeSink(mVideoSink);
            mVideoSink = null;
        }
        // Clearing the listener stops frame forwarding, and the sink is detached from the track.
        mRemoteVideoFrameListener = null;
    }

    public IRemoteVideoFrameListener getRemoteVideoFrameListener() {
        return mRemoteVideoFrameListener;
    }

    public void setRemoteVideoFrameListener(IRemoteVideoFrameListener remoteVideoFrameListener) {
        mRemoteVideoFrameListener = remoteVideoFrameListener;
    }
}
