// Stand-in for the WebRTC media engine (absent): an audio source with its constraints (updateOptions replaces them).
package cn.rongcloud.rtc.core;

public class AudioSource {
    private volatile MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public void updateOptions(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public MediaConstraints getConstraints() {
        return constraints;
    }

    public void dispose() {
    }
}
