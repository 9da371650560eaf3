/*
 * Remote audio/video stream for live sessions, built from id, type, tag and user alone. It exposes
 * the video view held by the video input stream base and keeps its own input state. Display
 * toggling runs on the view's thread. Release frees the base stream and then the view, and moving
 * the state to INIT discards the view.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;

public class RongRTCLiveAVInputStream extends RongRTCVideoInputStream {

    private static final String TAG = "RongRTCAVInputStream";
     private RongRTCAVInputStreamState inputStreamState = RongRTCAVInputStreamState.INIT;


    public RongRTCLiveAVInputStream(String mediaId, MediaType mediaType, String tag, String userId) {
        // No media URL is known when this stream is built, so an empty string is passed and the
        // resource state is fixed to NORMAL.
        super(mediaId , mediaType , "" , tag , userId , ResourceState.NORMAL);
    }


    /**
     * 获取远端数据容器
     * @return  RongRTCVideoView
     */
    public RongRTCVideoView getRongRTCVideoView() {
        return rongRTCVideoView;
    }


    /**
     * Enables or disables rendering on the video view and clears it, on the view's thread.
     */
    public void setVideoDisplayRenderer(final boolean isDisplay) {
        if(rongRTCVideoView != null) {
            rongRTCVideoView.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again here because setAVInputStreamState may have cleared
                    // it after the task was posted.
                    if(rongRTCVideoView != null) {
                        rongRTCVideoView.setAllowRenderer(isDisplay);
                        rongRTCVideoView.clearScreen();
                    }
                }
            });
        }
    }


    @Override
    public void release() {
        super.release();
        if(rongRTCVideoView != null) {
            rongRTCVideoView.release();
        }
    }


    public RongRTCAVInputStreamState getAVInputStreamState() {
        return inputStreamState;
    }


    /**
     * @hide
     */
    public void setAVInputStreamState(RongRTCAVInputStreamState streamState) {
        inputStreamState = streamState;
        // As in the non-live stream, INIT releases and drops the view, and display toggles then do
        // nothing until a view is set again.
        if(inputStreamState == RongRTCAVInputStreamState.INIT && rongRTCVideoView != null){
            rongRTCVideoView.release();
            rongRTCVideoView = null;
        }
    }
}
