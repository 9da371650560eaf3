// Stand-in for the WebRTC media engine (absent): the engine's device settings. It keeps the play
// mode and the audio source, which it reads back; the stand-in engine has no audio or codec setup
// to take the other settings, so it drops them.
package cn.rongcloud.rtc.core.rongRTC;

import android.media.AudioManager;
import android.media.MediaRecorder;

import cn.rongcloud.rtc.RongRTCConfig;

import java.util.Map;

public class DevicesUtils {
    public enum AudioPlayMode {
        MUSIC, SPEEK
    }

    private static AudioPlayMode playMode = AudioPlayMode.SPEEK;
    private static int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    public static void setPlayMode(AudioPlayMode mode) {
        playMode = mode;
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
    }

    public static void setAudioStereo(boolean stereo) {
    }

    public static void setAudioBitRate(int bitRate) {
    }

    public static void setHighProfile(boolean enable) {
    }

    public static void setEnCodeColor(int color) {
    }

    public static void setDeCodeColor(int color) {
    }

    public static void setEnCodeBitRateMode(RongRTCConfig.VideoBitrateMode mode) {
    }

    public static void setTexture(boolean enable) {
    }

    public static void setUseAudioRecoder(boolean use) {
    }

    public static void setCustomizedCameraParameter(Map<String, String> parameter) {
    }
}
