package cn.rongcloud.rtc.engine.view;

import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the shared EGL context and the views that show remote tracks.
 */
public class RongRTCVideoViewManager {
    private static final RongRTCVideoViewManager sInstance = new RongRTCVideoViewManager();
    private final List<RongRTCVideoView> remoteViews = new CopyOnWriteArrayList<>();
    private EglBase eglBase;

    public static RongRTCVideoViewManager getInstance() {
        return sInstance;
    }

    public synchronized EglBase.Context getBaseContext() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase.getEglBaseContext();
    }

    /** Shows userId's remote track (stream tag) in view; a null track shows nothing. */
    public void renderRemoteVideoView(VideoTrack track, RongRTCVideoView view, String userId, String tag) {
        if (track == null || view == null) {
            return;
        }
        view.init(userId, tag);
        view.setAllowRenderer(true);
        if (!remoteViews.contains(view)) {
            remoteViews.add(view);
        }
        RongRTCPubSubClient.getInstance().renderVideoTrack(track, view);
    }

    public synchronized void release() {
        for (RongRTCVideoView view : remoteViews) {
            view.release();
        }
        remoteViews.clear();
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }
}
