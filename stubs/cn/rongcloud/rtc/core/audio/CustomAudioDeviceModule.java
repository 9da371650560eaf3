// Stand-in for the WebRTC media engine (absent): the audio device module built on the microphone
// (RongAudioRecord) and speaker (RongAudioTrack) stand-ins.
package cn.rongcloud.rtc.core.audio;

import android.content.Context;

import cn.rongcloud.rtc.core.RongAudioRecord;
import cn.rongcloud.rtc.core.RongAudioTrack;

public class CustomAudioDeviceModule implements AudioDeviceModule {
    private final RongAudioRecord record;
    private final RongAudioTrack track;
    private final int sampleRate;
    private final boolean stereoInput;
    private volatile boolean microphoneMute;
    private volatile boolean speakerMute;

    private CustomAudioDeviceModule(Builder builder, RongAudioRecord record, RongAudioTrack track) {
        this.record = record;
        this.track = track;
        this.sampleRate = builder.sampleRate;
        this.stereoInput = builder.stereoInput;
        record.switchAudioSource(builder.audioSource);
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public RongAudioRecord getRecord() {
        return record;
    }

    public RongAudioTrack getTrack() {
        return track;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getInputChannels() {
        return stereoInput ? 2 : 1;
    }

    public boolean isMicrophoneMute() {
        return microphoneMute;
    }

    public boolean isSpeakerMute() {
        return speakerMute;
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        return 0;
    }

    @Override
    public void release() {
        record.stop();
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public static class Builder {
        private int audioSource;
        private int sampleRate = 48000;
        private boolean stereoInput;

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setUseStereoInput(boolean stereo) {
            this.stereoInput = stereo;
            return this;
        }

        public Builder setUseStereoOutput(boolean stereo) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule(RongAudioRecord record, RongAudioTrack track) {
            return new CustomAudioDeviceModule(this, record, track);
        }
    }
}
