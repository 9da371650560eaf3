package cn.rongcloud.rtc;

import android.text.TextUtils;

import cn.rongcloud.rtc.config.IRongConfigLocalAdapter;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.Map;

/**
 * RongRTCConfig is used for choose video profile, whether audio only mode and
 * video codec etc.
 *
 * @deprecated RongRTCConfig 已过时，请改用 IRCRTCConfig
 */
public class RongRTCConfig {

    private static final String TAG = "RongRTCConfig";


    /**
     * RongRTCConfig builder is constructor of RongRTCConfig
     *
     * @deprecated 该类已过时，请改用 IRCRTCConfig
     */
    public static class Builder {
        private IRongConfigLocalAdapter localConfigAdapter;

        public Builder() {
            // The builder keeps no state of its own. Every setter writes straight into the local
            // config taken from the CenterManager instance. A value therefore takes effect when
            // the setter runs, not at build(), and every builder writes to that same config.
            CenterManager centerManager = CenterManager.getInstance();
            localConfigAdapter = centerManager.getCenterConfig().getLocalConfig();
        }

        /**
         * If audioOnly set as true, we don't not need set any video profile.
         *
         * @param audioOnly The parameter audioOnly set true or false.
         * @return Builder
         * @deprecated SDK 仅提供配置即可，具体实现可直接通过 IRCRTCEngine 进行关闭或开启
         */
        public Builder setAudioOnly(boolean audioOnly) {
            localConfigAdapter.setAudioOnly(audioOnly);
            return this;
        }

        /**
         * Sets whether to enable the tiny stream.
         *
         * @param enableTinyStream
         * @return
         * @deprecated 该接口已经不再支持
         */
        public Builder enableTinyStream(boolean enableTinyStream) {
            localConfigAdapter.setEnableTinyStream(enableTinyStream);
            return this;
        }

        /**
         * Sets the minimum bit rate for the video stream.
         *
         * @param minRate
         * @return
         * @deprecated 该接口已过时，请改用 setVideoResolution 设置相应的分辨率已切换特定码率
         */
        public Builder setMinRate(int minRate) {
            // The value is stored first, then the static RongRTCUtils.customRate flag is raised.
            // This class never clears the flag again.
            localConfigAdapter.setMinRate(minRate);
            RongRTCUtils.customRate = true;
            return this;
        }

        /**
         * Sets the maximum bit rate for the video stream.
         *
         * @param maxRate
         * @return
         * @deprecated 该接口已过时，请改用 setVideoResolution 设置相应的分辨率已切换特定码率
         */
        public Builder setMaxRate(int maxRate) {
            // As in setMinRate, the static customRate flag is raised along with the stored value.
            localConfigAdapter.setMaxRate(maxRate);
            RongRTCUtils.customRate = true;
            return this;
        }

        /**
         * Sets the rotation degrees by which the live video is rotated clockwise.
         *
         * @param cameraDisplayOrientation The rotation degrees by which the live
         *                                 video is rotated clockwise. The value can be 0, 90, 180, and 270.
         * @return
         * @deprecated SDK 仅提供配置即可，具体实现可直接通过 IRCRTCEngine 进行关闭或开启
         */
        public Builder setCameraDisplayOrientation(int cameraDisplayOrientation) {
            localConfigAdapter.setCameraDisplayOrientation(cameraDisplayOrientation);
            return this;
        }

        /**
         * Set live video frame orientation.
         *
         * @param frameOrientation
         * @return
         * @deprecated SDK 仅提供配置即可，具体实现可直接通过 IRCRTCEngine 进行关闭或开启
         */
        public Builder setFrameOrientation(int frameOrientation) {
            localConfigAdapter.setFrameOrientation(frameOrientation);
            return this;
        }

        /**
         * Set video profile value,if you want encode local track, please set this
         *
         * @param videoProfile The videoProfile includes height, width, frame rate
         *                     and the values must be non-zero
         * @return Builder
         * @deprecated setVideoProfile 接口已过时, 请改用 setVideoResolution 和 setVideoFps 分别设置分辨率和帧率
         */
        @Deprecated
        public Builder videoProfile(RongRTCVideoProfile videoProfile) {
            if (videoProfile != null) {
                // Only the raw width, height and FPS are written here. The resolution and fps enum
                // values in the config keep whatever they held before, unlike in setVideoProfile.
                // A null profile changes nothing.
                localConfigAdapter.setVideoWidth(videoProfile.videoWidth);
                localConfigAdapter.setVideoHeight(videoProfile.videoHeight);
                localConfigAdapter.setVideoFPS(videoProfile.videoFps);
            }
            return this;
        }

        /**
         * Sets the video profile.
         *
         * @param videoProfile The video profile of the local video stream you want to publish.
         * @return Builder
         * @deprecated setVideoProfile 接口已过时, 请改用 setVideoResolution 和 setVideoFps 分别设置分辨率和帧率
         */
        @Deprecated
        public Builder setVideoProfile(RongRTCVideoProfile videoProfile) {
            if (videoProfile != null) {
                // The profile's width and height must match a resolution exactly, or the profile
                // label is searched instead; if both fail, RESOLUTION_INVALID is stored. An fps
                // other than 10, 15, 24 or 30 is stored as Fps_15. The 1080P profiles carry width
                // 1088, which no resolution has, so their label decides the resolution. The raw
                // width, height and FPS written below still keep the exact profile values. A null
                // profile changes nothing.
                RongRTCVideoResolution resolution = RongRTCVideoResolution.parseVideoResolution(videoProfile.getVideoWidth(), videoProfile.getVideoHeight());
                if (resolution == RongRTCVideoResolution.RESOLUTION_INVALID) {
                    resolution = RongRTCVideoResolution.getVideoResolution(videoProfile.getLabel());
                }
                RongRTCVideoFps frame = RongRTCVideoFps.parseVideoFps(videoProfile.getVideoFps());
                localConfigAdapter.setVideoResolution(resolution);
                localConfigAdapter.setVideoFps(frame);
                localConfigAdapter.setVideoFPS(videoProfile.videoFps);
                localConfigAdapter.setVideoHeight(videoProfile.videoHeight);
                localConfigAdapter.setVideoWidth(videoProfile.videoWidth);
            }
            return this;
        }

        /**
         * Set the video resolution.
         *
         * @param videoResolution The video resolution, such as 360p, 720p etc.
         * @return Builder
         * @deprecated SDK 仅提供配置即可，具体实现可直接通过 IRCRTCEngine 进行关闭或开启
         */
        public Builder setVideoResolution(RongRTCVideoResolution videoResolution) {
            if (videoResolution != null) {
                // The enum and the raw height and width are written together, so both forms in the
                // config describe the same resolution. A null argument leaves all three unchanged.
                localConfigAdapter.setVideoResolution(videoResolution);
                localConfigAdapter.setVideoHeight(videoResolution.getHeight());
                localConfigAdapter.setVideoWidth(videoResolution.getWidth());
            }
            return this;
        }

        /**
         * Sets video frame rate.
         *
         * @param videoFps The video frame rate.
         * @return Builder
         * @deprecated SDK 仅提供配置即可，具体实现可直接通过 IRCRTCEngine 进行关闭或开启
         */
        public Builder setVideoFps(RongRTCVideoFps videoFps) {
            if (videoFps != null) {
                // The enum and the raw rate are written together, so both forms in the config
                // agree. A null argument leaves both unchanged.
                localConfigAdapter.setVideoFps(videoFps);
                localConfigAdapter.setVideoFPS(videoFps.getFps());
            }
            return this;
        }

        /**
         * Build config object
         *
         * @return RongRTCConfig object
         * @deprecated build 方法已过时
         */
        @Deprecated
        public RongRTCConfig build() {
            // The returned object holds no settings. The setters have already applied them to the
            // shared local config.
            return new RongRTCConfig();
        }


        private void initMusicMode() {
            // This is a fixed music preset, written into the shared config one value at a time. It
            // overwrites whatever the single setters stored earlier, and the scenario is set to
            // MUSIC last.
            localConfigAdapter.setAudioBitrate(256);
            localConfigAdapter.setAGCCompression(9);
            localConfigAdapter.setAGCTargetdbov(-3);
            localConfigAdapter.enableHighPass(true);
            localConfigAdapter.setNoiseSuppression(NSMode.NS_MODE0);
            localConfigAdapter.setNoiseSuppressionLevel(NSLevel.NS_LOW);
            localConfigAdapter.setEchoCancel(AECMode.AEC_MODE0);
            localConfigAdapter.setAudioSource(0);
            localConfigAdapter.setEchoFilter(false);
            localConfigAdapter.enablePreAmplifier(true);
            localConfigAdapter.setPreAmplifierLevel(1.0f);
            localConfigAdapter.enableStereo(true);
            localConfigAdapter.enableAGCControl(false);
            localConfigAdapter.setAudioEFCTMode(RongRTCConfig.AudioScenario.MUSIC);
        }

        private void initDefaultMode() {
            // The audio defaults are restored first, so the DEFAULT scenario written after them is
            // the value that remains.
            localConfigAdapter.resetDefaultAudioValue();
            localConfigAdapter.setAudioEFCTMode(RongRTCConfig.AudioScenario.DEFAULT);
        }

        /**
         * 该方法已过时，请改用 IRCRTCConfig
         */
        public void buildMusicMode() {
            // This is not chainable, since it returns void. The preset overwrites earlier audio
            // setter calls, and setter calls made afterwards overwrite the preset.
            initMusicMode();
        }

        /**
         * 该方法已过时，请改用 IRCRTCConfig
         */
        public void buildDefaultMode() {
            initDefaultMode();
        }

        /**
         * @param isStereo Whthere set stereo.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder enableStereo(boolean isStereo) {
            localConfigAdapter.enableStereo(isStereo);
            return this;
        }

        /**
         * Set audio sample rate.
         *
         * @param audioSampleRate
         * @return
         */
        public Builder setAudioSampleRate(int audioSampleRate) {
            localConfigAdapter.setAudioSampleRate(audioSampleRate);
            return this;
        }

        /**
         * @param audioBitrate The audio bitrate.
         * @return Builder
         * @deprecated setAudioBitrate 接口已过时
         */
        public Builder setAudioBitrate(int audioBitrate) {
            localConfigAdapter.setAudioBitrate(audioBitrate);
            return this;
        }

        /**
         * Set noise suppression mode.
         *
         * @param noiseSuppression The mode for noise suppression.
         * @return Builder
         * @deprecated setNoiseSuppression 接口已过时,降噪模式请使用 IRCRTCConfig 中的 NoiseSuppressionLevel
         */
        public Builder setNoiseSuppression(NSMode noiseSuppression) {
            localConfigAdapter.setNoiseSuppression(noiseSuppression);
            return this;
        }

        /**
         * Set noise suppression level when mode is NSMode.NS_MODE3.
         *
         * @param noiseSuppressionLevel The level for noise suppression.
         * @return Builder
         * @deprecated 无此使用场景
         */
        public Builder setNoiseSuppressionLevel(NSLevel noiseSuppressionLevel) {
            localConfigAdapter.setNoiseSuppressionLevel(noiseSuppressionLevel);
            return this;
        }

        /**
         * Set audio echo cancelation.
         *
         * @param echoCancel The mode for echo cancelation.
         * @return Builder
         * @deprecated setEchoCancel 接口已过时,回音消除模式请使用 IRCRTCConfig 中的 EchoCancellation
         */
        public Builder setEchoCancel(AECMode echoCancel) {
            localConfigAdapter.setEchoCancel(echoCancel);
            return this;
        }

        /**
         * Set audio echo filter.
         *
         * @param filter True means ennable echo filte, false means disable it.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder enableEchoFilter(boolean filter) {
            localConfigAdapter.setEchoFilter(filter);
            return this;
        }

        /**
         * Set whether enable audio gain control mode.
         *
         * @param AGCControl True means enable AGC control mode.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder enableAGCControl(boolean AGCControl) {
            localConfigAdapter.enableAGCControl(AGCControl);
            return this;
        }

        /**
         * Set whether enable audio pre amplifier.
         *
         * @param preAmplifier True means enable audio pre amplifier.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder enablePreAmplifier(boolean preAmplifier) {
            localConfigAdapter.enablePreAmplifier(preAmplifier);
            return this;
        }

        /**
         * Set audio pre amplifier level.
         *
         * @param preAmplifierLevel The value of pre amplifier level.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder setPreAmplifierLevel(float preAmplifierLevel) {
            localConfigAdapter.setPreAmplifierLevel(preAmplifierLevel);
            return this;
        }


        /**
         * Set whether enable Hardware Encode Use High Profile or Main Profile
         * <p/>
         * <p>
         * true means high profile contains 8*8 transform more detail infos but
         * will use more computer ability.
         * </p>
         * <p>
         * false means main profile it will encode quickly but will make video
         * has more mosaics when moving violent.
         * </p>
         *
         * @param hardWareEncodeHighProfile default is false.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder enableHardWareEncodeHighProfile(boolean hardWareEncodeHighProfile) {
            localConfigAdapter.enableHardWareEncodeHighProfile(hardWareEncodeHighProfile);
            return this;
        }

        /**
         * Set video encode mode.
         *
         * @param hardWareEncode True means use hardWareEncode mode.False means
         *                       use software mode
         * @return Builder
         * @deprecated 软编解码回逐渐放弃
         */
        public Builder enableHardWareEncode(boolean hardWareEncode) {
            localConfigAdapter.enableHardWareEncode(hardWareEncode);
            return this;
        }

        /**
         * Set video decode mode.
         *
         * @param hardWareDecode Is true means use hardware decode mode.False
         *                       means use software mode.
         * @return Builder
         * @deprecated 软编解码回逐渐放弃
         */
        public Builder enableHardWareDecode(boolean hardWareDecode) {
            localConfigAdapter.enableHardWareDecode(hardWareDecode);
            return this;
        }

        /**
         * Set hardware encode color format
         *
         * @param hardWareEncodeColor set 21 means NV12, 19 means i420.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder setHardWareEncodeColor(int hardWareEncodeColor) {
            localConfigAdapter.setHardWareEncodeColor(hardWareEncodeColor);
            return this;
        }

        /**
         * @param frameRate Sets the frames per second (fps).
         * @return Builder
         * @deprecated 无此使用场景
         */
        public Builder setHardWareEncodeFrameRate(int frameRate) {
            localConfigAdapter.setHardWareEncoderFrameRate(frameRate);
            return this;
        }

        /**
         * @param keyFrameInterval Sets the key frame interval.
         * @return Builder
         * @deprecated 已不再支持
         */
        public Builder setHardWareEncodeKeyFrameInterval(int keyFrameInterval) {
            localConfigAdapter.setHardWareEncoderFrameRate(keyFrameInterval);
            return this;
        }

        /**
         * @param textureAble Whether use OES texture.
         * @return
         * @deprecated 该接口已经不再支持
         */
        public Builder enableVideoTexture(boolean textureAble) {
            localConfigAdapter.enableVideoTextureEnable(textureAble);
            return this;
        }

        /**
         * @param hardWareDecodeColor Sets the hardware decode color.
         * @return Builder
         * @deprecated 无此使用场景
         */
        public Builder setHardWareDecodeColor(int hardWareDecodeColor) {
            localConfigAdapter.setHardWareDecodeColor(hardWareDecodeColor);
            return this;
        }

        /**
         * @param audioSource Set audio source (the value is int type audio
         *                    source).
         * @return
         */
        public Builder setAudioSource(int audioSource) {
            localConfigAdapter.setAudioSource(audioSource);
            return this;
        }

        /**
         * @param parameter Set customized camera parameter.
         * @return Builder
         * @deprecated 无此使用场景
         */
        public Builder setCustomizedCameraParameter(Map<String, String> parameter) {
            localConfigAdapter.setCustomizedCameraParameter(parameter);
            return this;
        }

        /**
         * Set video encoder bitrate mode.
         *
         * @param hardWareEncodeBitrateMode The mode of of video encode bitrate.
         * @return Builder
         * @deprecated setHardWareEncodeBitrateMode 已过时，请改用 IRCRTCConfig 中的 setVideoBitrateEncodeMode
         */
        public Builder setHardWareEncodeBitrateMode(VideoBitrateMode hardWareEncodeBitrateMode) {
            localConfigAdapter.setEncodeBitRateMode(hardWareEncodeBitrateMode);
            return this;
        }

        /**
         * Has no effect.
         *
         * @param AGCLimiter Enable AGC limiter.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder enableAGCLimiter(boolean AGCLimiter) {
            return this;
        }

        /**
         * @param AGCTargetdbov The value of AGC target: 0~31.
         * @return Builder
         * @deprecated 无此使用场景
         */
        public Builder setAGCTargetdbov(int AGCTargetdbov) {
            localConfigAdapter.setAGCTargetdbov(AGCTargetdbov);
            return this;
        }

        /**
         * @param AGCCompression The value of AGC compression: 0~90.
         * @return Builder
         * @deprecated 该接口已经不再支持
         */
        public Builder setAGCCompression(int AGCCompression) {
            localConfigAdapter.setAGCCompression(AGCCompression);
            return this;
        }

        /**
         * @param highPass Enable high pass filter.
         * @return Builder
         * @deprecated 无此使用场景
         */
        public Builder enableHighPassFilter(boolean highPass) {
            localConfigAdapter.enableHighPass(highPass);
            return this;
        }

        /**
         * Set encoder video fps when implement MediaCodec encoder.
         *
         * @param videoFPS video fps unit (framerate per second)
         * @return Builder
         * @deprecated setVideoFPS is no longer used.
         */
        @Deprecated
        public Builder setVideoFPS(int videoFPS) {
            localConfigAdapter.setVideoFPS(videoFPS);
            return this;
        }

        /**
         * @param enable Whether enable auto reconnect.
         * @return Builder
         * @deprecated 已经不再支持
         */
        public Builder enableAutoReconnect(boolean enable) {
            // The operation is reported before the value is stored in the config.
            ReportUtil.appOperate(ReportUtil.TAG.setReconnectEnable, "enable", enable);
            localConfigAdapter.enableAutoReconnect(enable);
            return this;
        }

        /**
         * @param isEnable Whether enable https self certificate.
         * @return Builder
         * @deprecated
         */
        public Builder enableHttpsSelfCertificate(boolean isEnable) {
            localConfigAdapter.enableHttpsSelfCertificate(isEnable);
            return this;
        }

        /**
         * @param enable Whether enable microphone.
         * @return Builder
         * @deprecated 已经不再支持
         */
        public Builder enableMicrophone(boolean enable) {
            localConfigAdapter.enableMicrophone(enable);
            return this;
        }
    }

    /**
     * 该接口已经不再支持，请改用 IRCRTCConfig 中的 RCRTCAudioRouterType
     */
    public enum AudioScenario {
        /**
         * Default scenario audio.
         */
        DEFAULT(0),
        /**
         * Music mode audio.
         */
        MUSIC(1);
        private int value = 0;

        AudioScenario(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static AudioScenario valueOf(int value) {
            // This int overload sits beside the enum's own valueOf(String). An unknown value
            // returns null, so callers must check the result.
            for (AudioScenario type : AudioScenario.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 该接口已过时，请改用 IRCRTCConfig 中的 NoiseSuppressionLevel
     */
    public enum NSMode {
        NS_MODE0(0),
        NS_MODE1(1),
        NS_MODE2(2),
        NS_MODE3(3);

        private int value;

        NSMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static NSMode parseValue(int value) {
            NSMode mode;
            switch (value) {
                case 0:
                    mode = NS_MODE0;
                    break;
                case 1:
                    mode = NS_MODE1;
                    break;
                case 2:
                    mode = NS_MODE2;
                    break;
                case 3:
                    mode = NS_MODE3;
                    break;
                default:
                    // Values outside 0 to 3 fall back to NS_MODE0 without any log.
                    mode = NS_MODE0;
            }
            return mode;
        }
    }

    /**
     * 该接口已过时，请改用 IRCRTCConfig 中的 NoiseSuppressionLevel
     * Level for noise suppression.
     * value is only valid by NSMode.NS_MODE3.
     */
    public enum NSLevel {
        NS_LOW(0),
        NS_MODERATE(1),
        NS_HIGH(2),
        NS_VERYHIGH(3);

        private int value;

        NSLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static NSLevel parseValue(int value) {
            NSLevel mode;
            switch (value) {
                case 0:
                    mode = NS_LOW;
                    break;
                case 1:
                    mode = NS_MODERATE;
                    break;
                case 2:
                    mode = NS_HIGH;
                    break;
                case 3:
                    mode = NS_VERYHIGH;
                    break;
                default:
                    // Unlike NSMode and AECMode, an out-of-range value here falls back to
                    // NS_MODERATE rather than to the lowest entry, and a warning is logged.
                    mode = NS_MODERATE;
                    FinLog.w(TAG, "RongRTCNSLEVEL parse value overflow");
            }
            return mode;
        }
    }

    /**
     * 该接口已过时，请改用 IRCRTCConfig 中的 EchoCancellation
     * Audio echo cancelation.
     */
    public enum AECMode {
        AEC_MODE0(0),
        AEC_MODE1(1),
        AEC_MODE2(2);

        private int value;

        AECMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AECMode parseValue(int value) {
            AECMode mode;
            switch (value) {
                case 0:
                    mode = AEC_MODE0;
                    break;
                case 1:
                    mode = AEC_MODE1;
                    break;
                case 2:
                    mode = AEC_MODE2;
                    break;
                default:
                    // Values outside 0 to 2 fall back to AEC_MODE0 without any log.
                    mode = AEC_MODE0;
                    break;
            }
            return mode;
        }
    }

    /**
     * Sets the video codec for encoding and decoding.
     */
    public enum RongRTCVideoCodecs {
        /**
         * Sets the VP8 codec for encoding.
         */
        VP8(0),

        /**
         * Sets the H.264 codec for encoding.
         */
        H264(1);

        private int val;

        RongRTCVideoCodecs(int val) {
            this.val = val;
        }

        public int getVideoCodec() {
            return val;
        }
    }

    /**
     * Bitrate control modes of the video encoder.
     */
    public enum VideoBitrateMode {
        /**
         * @deprecated Constant quality, as MediaCodecInfo.EncoderCapabilities.BitrateModeCQ.
         */
        CQ(0),
        /**
         * @deprecated VBR bitrates(non-peak) are different average bitrates.
         */
        VBR(1),
        /**
         * @deprecated CBR bitrate is essentially constant.
         */
        CBR(2);

        private int value;

        VideoBitrateMode(int val) {
            this.value = val;
        }

        public static VideoBitrateMode valueOf(int value) {
            // The mode starts at CBR, so any value other than 0, 1 or 2 yields CBR. This int
            // overload sits beside the enum's own valueOf(String).
            VideoBitrateMode mode = CBR;
            switch (value) {
                case 0:
                    mode = CQ;
                    break;
                case 1:
                    mode = VBR;
                    break;
                case 2:
                    mode = CBR;
                    break;
            }
            return mode;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Videos' fps.
     */
    public enum RongRTCVideoFps {
        /**
         * Sets the video fps as 10.
         */
        Fps_10(10, 1),

        /**
         * Sets the video fps as 15.
         */
        Fps_15(15, 1),

        /**
         * Sets the video fps as 24.
         */
        Fps_24(24, 1.5F),

        /**
         * Sets the video fps as 30.
         */
        Fps_30(30, 1.5F);

        private int mFps;
        /**
         * Each rate carries a multiplier: 1 for 10 and 15 fps, and 1.5 for 24 and 30 fps.
         */
        private float mMultiplier;

        public static RongRTCVideoFps parseVideoFps(int fps) {
            // Only the exact rates 10, 15, 24 and 30 match. Any other value is logged and mapped
            // to Fps_15 rather than null, so a caller cannot tell this fallback from a real 15.
            for (RongRTCVideoFps frame : values()) {
                if (frame.getFps() == fps) {
                    return frame;
                }
            }
            FinLog.e(TAG, "parse video fps: " + fps);
            return Fps_15;
        }

        public static RongRTCVideoFps getVideoFps(String label) {
            for (RongRTCVideoFps frame : values()) {
                // Matching is a substring search on the lowercased label for "_<fps>f". For
                // example, "VD_360x640_24f" contains "_24f" and yields Fps_24.
                if (!TextUtils.isEmpty(label) && label.toLowerCase().contains(String.format("_%df", frame.getFps()))) {
                    return frame;
                }
            }
            // A null or empty label, or one with no known rate, is logged and yields Fps_15, never
            // null.
            FinLog.e(TAG, "parse video frame: " + label);
            return Fps_15;
        }

        RongRTCVideoFps(int fps, float multiplier) {
            mFps = fps;
            mMultiplier = multiplier;
        }

        public int getFps() {
            return mFps;
        }

        public float getMultiplier() {
            return mMultiplier;
        }

        @Override
        public String toString() {
            // This returns the constant name, such as "Fps_24", not the numeric rate.
            return name();
        }
    }


    /**
     * Videos' resolutions and fps.
     */
    @Deprecated
    public enum RongRTCVideoProfile {
        /**
         * Sets the video profile.
         *
         * @deprecated invalid video profile.
         */
        RONGRTC_VIDEO_PROFILE_INVALID(0, 0, 0, ""),

        /**
         * Sets the video profile as 176×144, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_144P_15f_2(144, 176, 15, "VD_144x176_15f"),

        /**
         * Sets the video profile as 176×144, 24 fps
         */
        RONGRTC_VIDEO_PROFILE_144P_24f_2(144, 176, 24, "VD_144x176_24f"),

        /**
         * Sets the video profile as 176×144, 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_144P_30f_2(144, 176, 30, "VD_144x176_30f"),

        /**
         * Sets the video profile as 144×256, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_144P_15f(144, 256, 15, "VD_144x256_15f"),

        /**
         * Sets the video profile as 144×256, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_144P_24f(144, 256, 24, "VD_144x256_24f"),

        /**
         * Sets the video profile as 144×256, 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_144P_30f(144, 256, 30, "VD_144x256_30f"),

        /**
         * Sets the video profile as 240×240, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_240P_15f_1(240, 240, 15, "VD_240x240_15f"),

        /**
         * Sets the video profile as 240×240, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_240P_24f_1(240, 240, 24, "VD_240x240_24f"),

        /**
         * Sets the video profile as 240×240, 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_240P_30f_1(240, 240, 30, "VD_240x240_30f"),

        /**
         * Sets the video profile as 240×320, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_240P_15f(240, 320, 15, "VD_240x320_15f"),

        /**
         * Sets the video profile as 240×320, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_240P_24f(240, 320, 24, "VD_240x320_24f"),

        /**
         * Sets the video profile as 240×320, 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_240P_30f(240, 320, 30, "VD_240x320_30f"),

        /**
         * Sets the video profile as 368×480, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_15f_1(368, 480, 15, "VD_360x480_15f"),

        /**
         * Sets the video profile as 368×480, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_24f_1(368, 480, 24, "VD_360x480_24f"),

        /**
         * Sets the video profile as 368×480, 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_30f_1(368, 480, 30, "VD_360x480_30f"),

        /**
         * Sets the video profile as 360×640, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_15f_3(360, 640, 15, "VD_360x640_15f"),

        /**
         * Sets the video profile as 360×640, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_24f_3(360, 640, 24, "VD_360x640_24f"),

        /**
         * Sets the video profile as 360×640, 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_30f_3(360, 640, 30, "VD_360x640_30f"),


        /**
         * Sets the video profile as 368×640, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_15f_2(368, 640, 15, "VD_368x640_15f"),

        /**
         * Sets the video profile as 368×640, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_360P_24f_2(368, 640, 24, "VD_368x640_24f"),

        /**
         * Sets the video profile as 368×640, 30 fps.
         */

        RONGRTC_VIDEO_PROFILE_360P_30f_2(368, 640, 30, "VD_368x640_30f"),

        /**
         * Sets the video profile as 480×640, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_480P_15f_1(480, 640, 15, "VD_480x640_15f"),

        /**
         * Sets the video profile as 480×640, 24 fps.
         */

        RONGRTC_VIDEO_PROFILE_480P_24f_1(480, 640, 24, "VD_480x640_24f"),

        /**
         * Sets the video profile as 480×640, 30 fps.
         */

        RONGRTC_VIDEO_PROFILE_480P_30f_1(480, 640, 30, "VD_480x640_30f"),

        /**
         * Sets the video profile as 480×720, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_480P_15f_2(480, 720, 15, "VD_480x720_15f"),

        /**
         * Sets the video profile as 480×720, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_480P_24f_2(480, 720, 24, "VD_480x720_24f"),


        /**
         * Sets the video profile as 480×720, 30 fps.
         */

        RONGRTC_VIDEO_PROFILE_480P_30f_2(480, 720, 30, "VD_480x720_30f"),

        /**
         * Sets the video profile as 480×854, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_480P_15f_3(480, 854, 15, "VD_480x854_15f"),

        /**
         * Sets the video profile as 480×854, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_480P_24f_3(480, 854, 24, "VD_480x854_24f"),


        /**
         * Sets the video profile as 480×854, 30 fps.
         */

        RONGRTC_VIDEO_PROFILE_480P_30f_3(480, 854, 30, "VD_480x854_30f"),

        /**
         * Sets the video profile as 1280×720, 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_720P_15f(720, 1280, 15, "VD_720x1280_15f"),

        /**
         * Sets the video profile as 1280×720, 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_720P_24f(720, 1280, 24, "VD_720x1280_24f"),

        /**
         * Sets the video profile as 1280×720, 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_720P_30f(720, 1280, 30, "VD_720x1280_30f"),

        /**
         * Sets the video profile as 1920×1080(alignment 1088), 15 fps.
         */
        RONGRTC_VIDEO_PROFILE_1080P_15f(1088, 1920, 15, "VD_1080x1920_15f"),

        /**
         * Sets the video profile as 1920×1080(alignment 1088), 24 fps.
         */
        RONGRTC_VIDEO_PROFILE_1080P_24f(1088, 1920, 24, "VD_1080x1920_24f"),

        /**
         * Sets the video profile as 1920×1080(alignment 1088), 30 fps.
         */
        RONGRTC_VIDEO_PROFILE_1080P_30f(1088, 1920, 30, "VD_1080x1920_30f");

        private String label;
        private int videoWidth;
        private int videoHeight;
        private int videoFps;

        RongRTCVideoProfile(int width, int height, int fps, String label) {
            // The first constructor argument is stored as the width. So
            // RONGRTC_VIDEO_PROFILE_144P_15f_2 has width 144 and height 176, and setVideoProfile
            // passes those values on in that order. The 1080P entries store width 1088 while their
            // labels say 1080.
            videoWidth = width;
            videoHeight = height;
            videoFps = fps;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getVideoFps() {
            return videoFps;
        }

        public int getVideoWidth() {
            return this.videoWidth;
        }

        public static RongRTCVideoProfile parseVideoProfile(int width, int height, int fps) {
            for (RongRTCVideoProfile profile : values()) {
                // This needs an exact match of width, height and fps. For example, 368x640 at 20
                // fps has no entry, so the warning is logged and RONGRTC_VIDEO_PROFILE_INVALID is
                // returned rather than null.
                if (profile.videoHeight == height && profile.videoWidth == width && profile.videoFps == fps) {
                    return profile;
                }
            }
            FinLog.w(TAG, "parse video failed for width:" + width + " height:" + height + " fps:" + fps);
            // The invalid profile has width, height and fps all 0. Callers get it back instead of
            // null whenever no entry matches.
            return RONGRTC_VIDEO_PROFILE_INVALID;
        }

        public static RongRTCVideoProfile getRongRTCVideoProfile(String label) {
            for (RongRTCVideoProfile videoProfile : RongRTCVideoProfile.values()) {
                // This is an exact, case-sensitive comparison, unlike the substring search in the
                // other label lookups. An unknown or null label returns null.
                if (videoProfile.label.equals(label))
                    return videoProfile;
            }

            return null;
        }
    }


    /**
     * Video resolution.
     */
    public enum RongRTCVideoResolution {
        /**
         * invalid resolution,
         */
        RESOLUTION_INVALID(0, 0, 0, 0),

        /**
         * Sets the resolution for 132×176.
         */
        RESOLUTION_132_176(132, 176, 80, 150),

        /**
         * Sets the resolution for 144×176.
         */
        RESOLUTION_144_176(144, 176, 80, 150),

        /**
         * Sets the resolution for 144×256.
         */
        RESOLUTION_144_256(144, 256, 120, 240),

        /**
         * Sets the resolution for 180×320.
         */
        RESOLUTION_180_320(180, 320, 120, 280),

        /**
         * Sets the resolution for 240×240.
         */
        RESOLUTION_240_240(240, 240, 120, 280),

        /**
         * Sets the resolution for 240×320.
         */
        RESOLUTION_240_320(240, 320, 120, 400),

        /**
         * Sets the resolution for 360×480.
         */
        RESOLUTION_360_480(360, 480, 150, 650),

        /**
         * Sets the resolution for 368×480.
         */
        RESOLUTION_368_480(368, 480, 150, 650),

        /**
         * Sets the resolution for 360×640.
         */
        RESOLUTION_360_640(360, 640, 180, 800),

        /**
         * Sets the resolution for 368×640.
         */
        RESOLUTION_368_640(368, 640, 180, 800),

        /**
         * Sets the resolution for 480×480.
         */
        RESOLUTION_480_480(480, 480, 180, 800),

        /**
         * Sets the resolution for 480×640.
         */
        RESOLUTION_480_640(480, 640, 200, 900),

        /**
         * Sets the resolution for 480×720.
         */
        RESOLUTION_480_720(480, 720, 200, 1000),

        /**
         * Sets the resolution for 480×854.
         */
        RESOLUTION_480_854(480, 854, 200, 1000),

        /**
         * Sets the resolution for 720x1280.
         */
        RESOLUTION_720_1280(720, 1280, 250, 2200),

        /**
         * Sets the resolution for 1080x1920.
         */
        RESOLUTION_1280_1920(1080, 1920, 400, 4000);

        private int mWidth;
        private int mHeight;
        /**
         * Each resolution carries a minimum and a maximum bitrate, for example 400 and 4000 for
         * 1080x1920. RESOLUTION_INVALID has 0 for both. The constant RESOLUTION_1280_1920 holds
         * width 1080, not 1280.
         */
        private int mMinBitRate;
        private int mMaxBitRate;
        private String mLabel;

        /**
         * Gets the resolution with exactly the given width and height.
         *
         * @param videoWidth  The video width
         * @param videoHeight The video height
         * @return The matching resolution, or RESOLUTION_INVALID if none matches
         */
        public static RongRTCVideoResolution parseVideoResolution(int videoWidth, int videoHeight) {
            for (RongRTCVideoResolution rongRTCVideoResolution : values()) {
                if (rongRTCVideoResolution.getHeight() == videoHeight && rongRTCVideoResolution.getWidth() == videoWidth) {
                    return rongRTCVideoResolution;
                }
            }
            FinLog.e(TAG, "parse video resolution failed for width: " + videoWidth + " height: " + videoHeight);
            // Failures are logged as errors here, and RESOLUTION_INVALID is returned instead of
            // null. setVideoProfile relies on this and stores it as is.
            return RESOLUTION_INVALID;
        }

        public static RongRTCVideoResolution getVideoResolution(String label) {
            for (RongRTCVideoResolution res : values()) {
                // Labels have the form "<width>x<height>" and are tested by substring in
                // declaration order, so the first one found inside the lowercased label wins. For
                // example, "VD_1080x1920_15f" yields RESOLUTION_1280_1920. A null or empty label
                // gives RESOLUTION_INVALID.
                if (!TextUtils.isEmpty(label) && label.toLowerCase().contains(res.getLabel())) {
                    return res;
                }
            }
            return RESOLUTION_INVALID;
        }

        /**
         * Gets the exact match or the first resolution whose area is not smaller.
         */
        public static RongRTCVideoResolution getVideoResolution(int width, int height) {
            for (RongRTCVideoResolution res : values()) {
                if (width == res.getWidth() && height == res.getHeight()) {
                    return res;
                }
                // This returns the first entry, in declaration order, whose area is at least the
                // requested one. The order of the constants therefore decides the result, and that
                // order is not strictly ascending by area. For example, 400x600 has area 240000.
                // That exceeds 368x640 (235520) and 480x480 (230400), so RESOLUTION_480_640
                // (307200) is returned. RESOLUTION_INVALID comes first with area 0, so a request
                // of area zero or below returns it. A request larger than 1080x1920 (2073600)
                // falls through to RESOLUTION_INVALID as well. Null is never returned.
                if (width * height <= res.getWidth() * res.getHeight()) {
                    return res;
                }
            }
            return RESOLUTION_INVALID;
        }

        RongRTCVideoResolution(int width, int height, int minBitRate, int maxBitRate) {
            mWidth = width;
            mHeight = height;
            mMinBitRate = minBitRate;
            mMaxBitRate = maxBitRate;
            // With width 360 and height 640 the label is "360x640", which is the text
            // getVideoResolution(String) searches for.
            mLabel = String.format("%sx%s", width, height);
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getMinBitRate() {
            return mMinBitRate;
        }

        public int getMaxBitRate() {
            return mMaxBitRate;
        }

        public String getLabel() {
            return mLabel;
        }

        @Override
        public String toString() {
            return String.format("Resolution %s width = %s height = %s minBitRate = %s maxBitRate = %s ",
                    name(), mWidth, mHeight, mMinBitRate, mMaxBitRate);
        }
    }

    /**
     * Enumeration defines different roomtype of room.
     */
    public enum RoomType {
        /**
         * Defines normal room with default settings.
         */
        NORMAL(0),
        /**
         * Defines Live room, with host users and audience members.
         */
        LIVE(1);

        private int roomType;

        private RoomType(int type) {
            this.roomType = type;
        }

        public int getRoomType() {
            return roomType;
        }
    }
}
