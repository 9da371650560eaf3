package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.stream.MediaType;

/**
 * Callback interface for messages delivered on media webrtc.
 */
public interface RongRTCConnectionEvents {

  /**
   * Send  ice  candidate to remote.
   *
   * @param candidate the candidate
   */
  void onIceCandidate(final String userid, final IceCandidate candidate);

  /**
   * socket remove ice candidates.
   *
   * @param candidates the candidates
   */
  void onIceCandidatesRemoved(final String userid, final IceCandidate[] candidates);

  /**
   * Ice connected.
   */
  void onIceConnected(final String userid);

  /**
   * Ice disconnected.
   */
  void onIceDisconnected(final String userid);

  /**
   * Connection stats are ready.
   *
   * @param statsReports the statsReports.
   */
  void onRongRTCConnectionStatsReady(final String userid, final StatsReport[] statsReports);

  /**
   * Close.
   */
  void onRongRTCConnectionClosed(final String userid);

  /**
   * Add a remote stream.
   */
  void onVideoTackAdded(final String userid, final String streamId, final MediaType mediaType,
      VideoTrack track);

  /**
   * Audio counterpart of onVideoTackAdded: a remote audio track was added for the given user and
   * stream, with mediaType describing that stream.
   */
  void onAudioTackAdded(final String userid, final String streamId, final MediaType mediaType,
      AudioTrack track);

  /**
   * Error.
   *
   * @param description the description
   */
  void onRongRTCConnectionError(String userid, final String description);
}
