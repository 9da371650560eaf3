/*
 * Remote audio/video stream that adds a simulcast string and an input state to the video input
 * stream base, and exposes the base's video view. Setting the state back to INIT releases the view
 * and drops it, so later display toggles and release no longer touch any view. Release frees the
 * base stream first and then the view. Display toggling is posted to the view's own thread.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;

public class RongRTCAVInputStream extends RongRTCVideoInputStream {

    private static final String TAG = "RongRTCAVInputStream";
    private RongRTCAVInputStreamState inputStreamState = RongRTCAVInputStreamState.INIT;
    /**
     * Stored and returned as given; nothing here reads or checks the value.
     */
    private  String simulcast = "2";


    public RongRTCAVInputStream(String mediaId , MediaType mediaType , String mediaUrl ,
                                String tag , String userId, ResourceState state) {
        super(mediaId , mediaType , mediaUrl , tag , userId , state);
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
                    // Checked again inside the task because setAVInputStreamState can null the
                    // field between posting and running.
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


    /**
     * @hide
     */
    public String getSimulcast() {
        return simulcast;
    }


    /**
     * @hide
     */
    public void setSimulcast(String simulcast) {
        this.simulcast = simulcast;
    }


    public RongRTCAVInputStreamState getAVInputStreamState() {
        return inputStreamState;
    }


    /**
     * @hide
     */
    public void setAVInputStreamState(RongRTCAVInputStreamState streamState) {
        inputStreamState = streamState;
        // Returning to INIT frees the view and nulls the field, so a view must be set again with
        // setRongRTCVideoView before anything is rendered.
        if(inputStreamState == RongRTCAVInputStreamState.INIT && rongRTCVideoView != null){
            rongRTCVideoView.release();
            rongRTCVideoView = null;
        }
    }
}
