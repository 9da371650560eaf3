package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.media.RongRTCConnectionClient;

/**
 * AudioVideoClientOperator.
 */
public interface AudioVideoClientOperator {

  /**
   * 开启关闭扬声器.
   *
   * @param enable --
   */
  void switchSpeaker(final boolean enable);

  /**
   * 开启关闭麦克风.
   *
   * @param state --
   */
  void muteAudio(final boolean state);

  /**
   * 开启关闭摄像头.
   *
   * @param state --
   */
  void muteVideo(final boolean state);

  /**
   * Video source switching between front and rear
   */
  void switchCamera();

  /**
   * stop RongRTCConnectionClient .
   */
  void hangup();

  /**
   * Gets user connection.
   *
   * @param userId the user id
   * @return the rong rtc connection
   */
  RongRTCConnectionClient getRongRTCConnection(final String userId);


}
