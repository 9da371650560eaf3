// Stand-in for the WebRTC media engine (absent): the voice engine's microphone switch: while muted
// the microphone stand-in (RongAudioRecord) records silence.
package cn.rongcloud.rtc.core.voiceengine;

public class RongRtcAudioRecord {
    private static volatile boolean microphoneMute;

    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public static boolean isMicrophoneMute() {
        return microphoneMute;
    }
}
