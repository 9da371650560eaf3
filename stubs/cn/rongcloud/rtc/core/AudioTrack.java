// Stand-in for the WebRTC media engine (absent): an audio track; a local one carries the microphone PCM (see PeerConnectionFactory.updateRecording).
package cn.rongcloud.rtc.core;

public class AudioTrack extends MediaStreamTrack {
    volatile int level;

    AudioTrack(String id, AudioSource source) {
        super(id, "audio");
    }
}
