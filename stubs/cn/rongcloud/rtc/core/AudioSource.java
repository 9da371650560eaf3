// Stand-in for the WebRTC media engine (absent): an audio source (the stand-in's microphone has no
// processing for its constraints to set).
package cn.rongcloud.rtc.core;

public class AudioSource {
    AudioSource(MediaConstraints constraints) {
    }

    public void updateOptions(MediaConstraints constraints) {
    }

    public void dispose() {
    }
}
