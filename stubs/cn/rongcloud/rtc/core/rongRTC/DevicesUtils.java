// Stand-in for the WebRTC media engine (absent): the engine's device settings, kept for the
// engine's audio and codec setup.
package cn.rongcloud.rtc.core.rongRTC;

import android.media.AudioManager;
import android.media.MediaRecorder;

import cn.rongcloud.rtc.RongRTCConfig;

import java.util.HashMap;
import java.util.Map;

public class DevicesUtils {
    public enum AudioPlayMode {
        MUSIC, SPEEK
    }

    private static AudioPlayMode playMode = AudioPlayMode.SPEEK;
    private static int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static int audioSampleRate = 48000;
    private static boolean audioStereo;
    private static int audioBitRate;
    private static boolean highProfile;
    private static int enCodeColor;
    private static int deCodeColor;
    private static RongRTCConfig.VideoBitrateMode enCodeBitRateMode;
    private static boolean texture;
    private static boolean useAudioRecoder;
    private static Map<String, String> cameraParameter = new HashMap<>();

    public static void setPlayMode(AudioPlayMode mode) {
        playMode = mode;
    }

    public static AudioPlayMode getPlayMode() {
        return playMode;
    }

    /** The AudioManager mode the engine uses for the current play mode. */
    public static int getAudioMode() {
        return playMode == AudioPlayMode.MUSIC ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION;
    }

    public static int getAudioSource() {
        return audioSource;
    }

    public static void setAudioSource(int source) {
        audioSource = source;
    }

    public static void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public static int getAudioSampleRate() {
        return audioSampleRate;
    }

    public static void setAudioStereo(boolean stereo) {
        audioStereo = stereo;
    }

    public static void setAudioBitRate(int bitRate) {
        audioBitRate = bitRate;
    }

    public static void setHighProfile(boolean enable) {
        highProfile = enable;
    }

    public static void setEnCodeColor(int color) {
        enCodeColor = color;
    }

    public static void setDeCodeColor(int color) {
        deCodeColor = color;
    }

    public static void setEnCodeBitRateMode(RongRTCConfig.VideoBitrateMode mode) {
        enCodeBitRateMode = mode;
    }

    public static void setTexture(boolean enable) {
        texture = enable;
    }

    public static void setUseAudioRecoder(boolean use) {
        useAudioRecoder = use;
    }

    public static void setCustomizedCameraParameter(Map<String, String> parameter) {
        cameraParameter = parameter == null ? new HashMap<String, String>() : parameter;
    }
}
