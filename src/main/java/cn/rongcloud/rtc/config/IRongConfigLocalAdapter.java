package cn.rongcloud.rtc.config;

import cn.rongcloud.rtc.RongRTCConfig;

import java.util.Map;

/**
 * Writes the local audio and video settings (RongRTCConfig.Builder writes through it).
 */
public interface IRongConfigLocalAdapter {
    void setAudioOnly(boolean value);

    void setEnableTinyStream(boolean value);

    void setMinRate(int value);

    void setMaxRate(int value);

    void setCameraDisplayOrientation(int value);

    void setFrameOrientation(int value);

    void setVideoWidth(int value);

    void setVideoHeight(int value);

    void setVideoFPS(int value);

    void setVideoResolution(RongRTCConfig.RongRTCVideoResolution value);

    void setVideoFps(RongRTCConfig.RongRTCVideoFps value);

    void setAudioBitrate(int value);

    void setAGCCompression(int value);

    void setAGCTargetdbov(int value);

    void enableHighPass(boolean value);

    void setNoiseSuppression(RongRTCConfig.NSMode value);

    void setNoiseSuppressionLevel(RongRTCConfig.NSLevel value);

    void setEchoCancel(RongRTCConfig.AECMode value);

    void setAudioSource(int value);

    void setEchoFilter(boolean value);

    void enablePreAmplifier(boolean value);

    void setPreAmplifierLevel(float value);

    void enableStereo(boolean value);

    void enableAGCControl(boolean value);

    void setAudioEFCTMode(RongRTCConfig.AudioScenario value);

    void setAudioSampleRate(int value);

    void enableHardWareEncodeHighProfile(boolean value);

    void enableHardWareEncode(boolean value);

    void enableHardWareDecode(boolean value);

    void setHardWareEncodeColor(int value);

    void setHardWareEncoderFrameRate(int value);

    void enableVideoTextureEnable(boolean value);

    void setHardWareDecodeColor(int value);

    void setCustomizedCameraParameter(Map<String, String> value);

    void setEncodeBitRateMode(RongRTCConfig.VideoBitrateMode value);

    void enableAutoReconnect(boolean value);

    void enableHttpsSelfCertificate(boolean value);

    void enableMicrophone(boolean value);

    void resetDefaultAudioValue();
}
