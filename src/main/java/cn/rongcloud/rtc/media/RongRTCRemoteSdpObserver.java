package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.utils.ReportUtil;

/**
 * Reports whether the media server's SDP was set as the remote description.
 */
public class RongRTCRemoteSdpObserver implements SdpObserver {
    private final SessionDescription remoteSdp;
    private final SdpSetRemoteListener listener;

    public RongRTCRemoteSdpObserver(SessionDescription remoteSdp, RongCenterConfig config, PeerConnection connection,
                                    SdpSetRemoteListener listener) {
        this.remoteSdp = remoteSdp;
        this.listener = listener;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
    }

    @Override
    public void onSetSuccess() {
        ReportUtil.libRes(ReportUtil.TAG.SETREMOTESDP, "code|type", 0, remoteSdp.type);
        listener.onRemoteSdpSetSuccess();
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
        ReportUtil.libError(ReportUtil.TAG.SETREMOTESDP, "desc", error);
        listener.onRemoteSetError(error);
    }

    public interface SdpSetRemoteListener {
        void onRemoteSdpSetSuccess();

        void onRemoteSetError(String error);
    }
}
