package cn.rongcloud.rtc.engine.view;

import android.content.Context;
import android.view.SurfaceView;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoSink;

/**
 * Shows the frames of one video track. For a remote stream it tells the SDK when the first frame
 * arrives. Rendering can be paused (setAllowRenderer) and the picture mirrored.
 */
public class RongRTCVideoView extends SurfaceView implements VideoSink {
    private volatile boolean allowRenderer = true;
    private volatile boolean mirror;
    private volatile boolean firstFrameShown;
    private volatile int renderedFrames;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private String userId;
    private String tag;

    public RongRTCVideoView(Context context) {
        super(context);
    }

    /** Marks the view as showing userId's stream tag, so its first frame is reported. */
    void init(String userId, String tag) {
        this.userId = userId;
        this.tag = tag;
        firstFrameShown = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!allowRenderer) {
            return;
        }
        frameWidth = frame.getRotatedWidth();
        frameHeight = frame.getRotatedHeight();
        renderedFrames++;
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (userId != null) {
                CenterManager.getInstance().onFirstFrameDraw(userId, tag);
            }
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setAllowRenderer(boolean allowRenderer) {
        this.allowRenderer = allowRenderer;
    }

    public void clearScreen() {
        frameWidth = 0;
        frameHeight = 0;
    }

    public int getRenderedFrames() {
        return renderedFrames;
    }

    public String getFrameSize() {
        return frameWidth + "x" + frameHeight;
    }

    public void release() {
        allowRenderer = false;
        clearScreen();
    }
}
