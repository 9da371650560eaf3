package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

/**
 * Takes a created offer, puts the configured video codec first and the bit rate limit in, sets it
 * as the local description and reports the SDP that was set.
 */
public class RongRTCLocalSdpObserver implements SdpObserver {
    private static final String TAG = "RongRTCLocalSdpObserver";
    private final RongCenterConfig config;
    private final PeerConnection connection;
    private final SdpLocalSetListener listener;
    private SessionDescription localSdp;

    public RongRTCLocalSdpObserver(RongCenterConfig config, PeerConnection connection, SdpLocalSetListener listener) {
        this.config = config;
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        ReportUtil.libRes(ReportUtil.TAG.CREATEOFFER, "code", 0);
        String description = RongRTCConnectionClient.preferCodec(config, sdp.description, String.valueOf(config.getVideoCodecs()), false, true);
        localSdp = new SessionDescription(sdp.type, description);
        ReportUtil.libTask(ReportUtil.TAG.SETLOCALSDP, "type", sdp.type);
        connection.setLocalDescription(this, localSdp);
    }

    @Override
    public void onSetSuccess() {
        ReportUtil.libRes(ReportUtil.TAG.SETLOCALSDP, "code", 0);
        listener.onLocalSdpSetSuccess(localSdp);
    }

    @Override
    public void onCreateFailure(String error) {
        FinLog.e(TAG, "createOffer failed: " + error);
        listener.onLocalSetError(error);
    }

    @Override
    public void onSetFailure(String error) {
        FinLog.e(TAG, "setLocalDescription failed: " + error);
        listener.onLocalSetError(error);
    }

    public interface SdpLocalSetListener {
        void onLocalSdpSetSuccess(SessionDescription sdp);

        void onLocalSetError(String error);
    }
}
