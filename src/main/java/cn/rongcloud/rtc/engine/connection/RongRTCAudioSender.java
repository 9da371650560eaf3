/*
 * Holds an audio sample rate, a channel count limited to 1 or 2, and a RongRtcAudioRecord
 * reference.
 */
package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.voiceengine.RongRtcAudioRecord;

public class RongRTCAudioSender {

    private int sampleRate;
    private int channel;

    RongRtcAudioRecord blinkAudioRecord;

    public RongRTCAudioSender(int sampleRate, int channel) {
        this.sampleRate = sampleRate;

        // Any other value leaves channel at 0; for example, channel 4 makes getChannel return 1.
        if (channel > 0 && channel <= 2){
            this.channel = channel;
        }
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getChannel() {
        return this.channel != 0? this.channel:1;
    }

    public void setBlinkAudioRecord(RongRtcAudioRecord record) {
        this.blinkAudioRecord = record;
    }

    public void send(byte[] buffer, int length) {
    }
}
