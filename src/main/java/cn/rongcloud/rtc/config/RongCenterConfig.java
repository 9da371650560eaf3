package cn.rongcloud.rtc.config;

import android.content.Context;
import android.media.MediaRecorder;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio and video settings in force: the local ones that the app writes through
 * getLocalConfig(), overridden field by field by the server config that the IM server hands out
 * (a JSON object whose keys are the field names below). The server config is kept by the session
 * manager, so it survives restarts.
 */
public class RongCenterConfig {
    private final Local local = new Local();
    private final RongServerConfig.RongServerConfigAdapter serverConfig;

    private boolean audioOnly = false;
    private boolean enableTinyStream = true;
    private int minRate = 0;
    private int maxRate = 0;
    private int cameraDisplayOrientation = 0;
    private int frameOrientation = -1;
    private int videoWidth = 480;
    private int videoHeight = 640;
    private int videoFPS = 15;
    private RongRTCConfig.RongRTCVideoResolution videoResolution = RongRTCConfig.RongRTCVideoResolution.RESOLUTION_480_640;
    private RongRTCConfig.RongRTCVideoFps videoFps = RongRTCConfig.RongRTCVideoFps.Fps_15;
    // the audio settings below start at the defaults that resetDefaultAudioValue sets
    private int audioBitRate;
    private int AGCCompression;
    private int AGCTargetdbov;
    private boolean highPass;
    private RongRTCConfig.NSMode noiseSuppression;
    private RongRTCConfig.NSLevel noiseSuppressionLevel;
    private RongRTCConfig.AECMode echoCancel;
    private int audioSource;
    private boolean echoCancelFilterEnable;
    private boolean preAmplifier;
    private float preAmplifierLevel;
    private boolean stereo;
    private boolean AGCControl;
    private RongRTCConfig.AudioScenario audioEffectMode = RongRTCConfig.AudioScenario.DEFAULT;
    private int audioSampleRate = 48000;
    private boolean highProfile = false;
    private boolean hardWareEncode = true;
    private boolean hardWareDecode = true;
    private int enCodeColor = 0;
    private int encoderFrameRate = 15;
    private boolean textureEnable = true;
    private int deCodeColor = 0;
    private Map<String, String> customizedCameraParameter = new HashMap<String, String>();
    private RongRTCConfig.VideoBitrateMode enCodeBitRateMode = RongRTCConfig.VideoBitrateMode.CBR;
    private boolean autoReconnect = true;
    private boolean httpsSelfCertificate = false;
    private boolean microphoneEnabled = true;

    public RongCenterConfig(Context context, RongRTCSessionManager sessionManager) {
        serverConfig = new RongServerConfig.RongServerConfigAdapter(sessionManager);
        local.resetDefaultAudioValue();
    }

    public IRongConfigLocalAdapter getLocalConfig() {
        return local;
    }

    public RongServerConfig getServerConfig() {
        return serverConfig;
    }

    public boolean isServerConfiged() {
        return serverConfig.isConfigured();
    }

    public RongRTCConfig.RongRTCVideoCodecs getVideoCodecs() {
        return RongRTCConfig.RongRTCVideoCodecs.valueOf(serverConfig.getString("videoCodecs", RongRTCConfig.RongRTCVideoCodecs.H264.name()));
    }

    public boolean isUseAudioRecoder() {
        return serverConfig.getBoolean("useAudioRecoder", false);
    }

    public boolean isEnableTinyStream() {
        return serverConfig.getBoolean("enableTinyStream", enableTinyStream);
    }

    public int getMinRate() {
        return serverConfig.getInt("minRate", minRate);
    }

    public int getMaxRate() {
        return serverConfig.getInt("maxRate", maxRate);
    }

    public int getCameraDisplayOrientation() {
        return serverConfig.getInt("cameraDisplayOrientation", cameraDisplayOrientation);
    }

    public int getFrameOrientation() {
        return serverConfig.getInt("frameOrientation", frameOrientation);
    }

    public int getVideoWidth() {
        return serverConfig.getInt("videoWidth", videoWidth);
    }

    public int getVideoHeight() {
        return serverConfig.getInt("videoHeight", videoHeight);
    }

    public int getVideoFPS() {
        return serverConfig.getInt("videoFPS", videoFPS);
    }

    public RongRTCConfig.RongRTCVideoResolution getVideoResolution() {
        return RongRTCConfig.RongRTCVideoResolution.valueOf(serverConfig.getString("videoResolution", videoResolution.name()));
    }

    public RongRTCConfig.RongRTCVideoFps getVideoFps() {
        return RongRTCConfig.RongRTCVideoFps.valueOf(serverConfig.getString("videoFps", videoFps.name()));
    }

    public int getAudioBitRate() {
        return serverConfig.getInt("audioBitRate", audioBitRate);
    }

    public int getAGCCompression() {
        return serverConfig.getInt("AGCCompression", AGCCompression);
    }

    public int getAGCTargetdbov() {
        return serverConfig.getInt("AGCTargetdbov", AGCTargetdbov);
    }

    public boolean isHighPass() {
        return serverConfig.getBoolean("highPass", highPass);
    }

    public RongRTCConfig.NSMode getNoiseSuppression() {
        return RongRTCConfig.NSMode.valueOf(serverConfig.getString("noiseSuppression", noiseSuppression.name()));
    }

    public RongRTCConfig.NSLevel getNoiseSuppressionLevel() {
        return RongRTCConfig.NSLevel.valueOf(serverConfig.getString("noiseSuppressionLevel", noiseSuppressionLevel.name()));
    }

    public RongRTCConfig.AECMode getEchoCancel() {
        return RongRTCConfig.AECMode.valueOf(serverConfig.getString("echoCancel", echoCancel.name()));
    }

    public int getAudioSource() {
        return serverConfig.getInt("audioSource", audioSource);
    }

    public boolean isEchoCancelFilterEnable() {
        return serverConfig.getBoolean("echoCancelFilterEnable", echoCancelFilterEnable);
    }

    public boolean isPreAmplifier() {
        return serverConfig.getBoolean("preAmplifier", preAmplifier);
    }

    public float getPreAmplifierLevel() {
        return (float) serverConfig.getDouble("preAmplifierLevel", preAmplifierLevel);
    }

    public boolean isStereo() {
        return serverConfig.getBoolean("stereo", stereo);
    }

    public boolean isAGCControl() {
        return serverConfig.getBoolean("AGCControl", AGCControl);
    }

    public RongRTCConfig.AudioScenario getAudioEffectMode() {
        return RongRTCConfig.AudioScenario.valueOf(serverConfig.getString("audioEffectMode", audioEffectMode.name()));
    }

    public int getAudioSampleRate() {
        return serverConfig.getInt("audioSampleRate", audioSampleRate);
    }

    public boolean isHighProfile() {
        return serverConfig.getBoolean("highProfile", highProfile);
    }

    public boolean isHardWareEncode() {
        return serverConfig.getBoolean("hardWareEncode", hardWareEncode);
    }

    public boolean isHardWareDecode() {
        return serverConfig.getBoolean("hardWareDecode", hardWareDecode);
    }

    public int getEnCodeColor() {
        return serverConfig.getInt("enCodeColor", enCodeColor);
    }

    public boolean isTextureEnable() {
        return serverConfig.getBoolean("textureEnable", textureEnable);
    }

    public int getDeCodeColor() {
        return serverConfig.getInt("deCodeColor", deCodeColor);
    }

    public Map<String, String> getmUserCustomizedCameraParameter() {
        return customizedCameraParameter;
    }

    public RongRTCConfig.VideoBitrateMode getEnCodeBitRateMode() {
        return RongRTCConfig.VideoBitrateMode.valueOf(serverConfig.getString("enCodeBitRateMode", enCodeBitRateMode.name()));
    }

    public boolean isMicrophoneEnabled() {
        return serverConfig.getBoolean("microphoneEnabled", microphoneEnabled);
    }

    public String formatLogString() {
        return "video=" + getVideoWidth() + "x" + getVideoHeight() + "@" + getVideoFPS() + " rate=" + getMinRate() + "-" + getMaxRate()
                + " tiny=" + isEnableTinyStream() + " codec=" + getVideoCodecs() + " hwEnc=" + isHardWareEncode() + " hwDec=" + isHardWareDecode()
                + " texture=" + isTextureEnable() + " audio=" + getAudioSampleRate() + "Hz stereo=" + isStereo() + " bitrate=" + getAudioBitRate()
                + " scenario=" + getAudioEffectMode() + " ns=" + getNoiseSuppression() + "/" + getNoiseSuppressionLevel() + " aec=" + getEchoCancel()
                + " agc=" + isAGCControl() + " mic=" + isMicrophoneEnabled();
    }

    @Override
    public String toString() {
        return "RongCenterConfig{" + formatLogString() + ", server=" + serverConfig + "}";
    }

    private class Local implements IRongConfigLocalAdapter {
        @Override
        public void setAudioOnly(boolean value) {
            audioOnly = value;
        }

        @Override
        public void setEnableTinyStream(boolean value) {
            enableTinyStream = value;
        }

        @Override
        public void setMinRate(int value) {
            minRate = value;
        }

        @Override
        public void setMaxRate(int value) {
            maxRate = value;
        }

        @Override
        public void setCameraDisplayOrientation(int value) {
            cameraDisplayOrientation = value;
        }

        @Override
        public void setFrameOrientation(int value) {
            frameOrientation = value;
        }

        @Override
        public void setVideoWidth(int value) {
            videoWidth = value;
        }

        @Override
        public void setVideoHeight(int value) {
            videoHeight = value;
        }

        @Override
        public void setVideoFPS(int value) {
            videoFPS = value;
        }

        @Override
        public void setVideoResolution(RongRTCConfig.RongRTCVideoResolution value) {
            videoResolution = value;
        }

        @Override
        public void setVideoFps(RongRTCConfig.RongRTCVideoFps value) {
            videoFps = value;
        }

        @Override
        public void setAudioBitrate(int value) {
            audioBitRate = value;
        }

        @Override
        public void setAGCCompression(int value) {
            AGCCompression = value;
        }

        @Override
        public void setAGCTargetdbov(int value) {
            AGCTargetdbov = value;
        }

        @Override
        public void enableHighPass(boolean value) {
            highPass = value;
        }

        @Override
        public void setNoiseSuppression(RongRTCConfig.NSMode value) {
            noiseSuppression = value;
        }

        @Override
        public void setNoiseSuppressionLevel(RongRTCConfig.NSLevel value) {
            noiseSuppressionLevel = value;
        }

        @Override
        public void setEchoCancel(RongRTCConfig.AECMode value) {
            echoCancel = value;
        }

        @Override
        public void setAudioSource(int value) {
            audioSource = value;
        }

        @Override
        public void setEchoFilter(boolean value) {
            echoCancelFilterEnable = value;
        }

        @Override
        public void enablePreAmplifier(boolean value) {
            preAmplifier = value;
        }

        @Override
        public void setPreAmplifierLevel(float value) {
            preAmplifierLevel = value;
        }

        @Override
        public void enableStereo(boolean value) {
            stereo = value;
        }

        @Override
        public void enableAGCControl(boolean value) {
            AGCControl = value;
        }

        @Override
        public void setAudioEFCTMode(RongRTCConfig.AudioScenario value) {
            audioEffectMode = value;
        }

        @Override
        public void setAudioSampleRate(int value) {
            audioSampleRate = value;
        }

        @Override
        public void enableHardWareEncodeHighProfile(boolean value) {
            highProfile = value;
        }

        @Override
        public void enableHardWareEncode(boolean value) {
            hardWareEncode = value;
        }

        @Override
        public void enableHardWareDecode(boolean value) {
            hardWareDecode = value;
        }

        @Override
        public void setHardWareEncodeColor(int value) {
            enCodeColor = value;
        }

        @Override
        public void setHardWareEncoderFrameRate(int value) {
            encoderFrameRate = value;
        }

        @Override
        public void enableVideoTextureEnable(boolean value) {
            textureEnable = value;
        }

        @Override
        public void setHardWareDecodeColor(int value) {
            deCodeColor = value;
        }

        @Override
        public void setCustomizedCameraParameter(Map<String, String> value) {
            customizedCameraParameter = value;
        }

        @Override
        public void setEncodeBitRateMode(RongRTCConfig.VideoBitrateMode value) {
            enCodeBitRateMode = value;
        }

        @Override
        public void enableAutoReconnect(boolean value) {
            autoReconnect = value;
        }

        @Override
        public void enableHttpsSelfCertificate(boolean value) {
            httpsSelfCertificate = value;
        }

        @Override
        public void enableMicrophone(boolean value) {
            microphoneEnabled = value;
        }

        @Override
        public void resetDefaultAudioValue() {
            audioBitRate = 0;
            AGCCompression = 9;
            AGCTargetdbov = -3;
            highPass = true;
            noiseSuppression = RongRTCConfig.NSMode.NS_MODE2;
            noiseSuppressionLevel = RongRTCConfig.NSLevel.NS_MODERATE;
            echoCancel = RongRTCConfig.AECMode.AEC_MODE2;
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            echoCancelFilterEnable = false;
            preAmplifier = true;
            preAmplifierLevel = 1.0f;
            stereo = false;
            AGCControl = true;
        }
    }
}
