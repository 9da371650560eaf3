// Stand-in for the WebRTC media engine (absent): the microphone: while recording it makes 10 ms buffers of 16-bit PCM
// (a quiet 440 Hz tone), lets the listener change them, and hands them to the sending tracks.
package cn.rongcloud.rtc.core;

import android.media.AudioFormat;

import cn.rongcloud.rtc.core.voiceengine.RongRtcAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RongAudioRecord {
    private volatile OnAudioBufferAvailableListener listener;
    private volatile int audioSource;
    private volatile Thread thread;

    public void setOnAudioBufferAvailableListener(OnAudioBufferAvailableListener listener) {
        this.listener = listener;
    }

    public void switchAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public synchronized void start(final int sampleRate, final int channels, final PcmSink sink) {
        if (thread != null) {
            return;
        }
        Thread t = new Thread("microphone") {
            @Override
            public void run() {
                int frames = sampleRate / 100;
                ByteBuffer buffer = ByteBuffer.allocateDirect(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
                long start = System.nanoTime();
                for (long n = 0; thread == this; n++) {
                    buffer.clear();
                    for (int i = 0; i < frames; i++) {
                        short sample = RongRtcAudioRecord.isMicrophoneMute() ? 0
                                : (short) (3000 * Math.sin(2 * Math.PI * 440 * (n * frames + i) / sampleRate));
                        for (int c = 0; c < channels; c++) buffer.putShort(sample);
                    }
                    buffer.rewind();
                    OnAudioBufferAvailableListener l = listener;
                    if (l != null) {
                        l.onAudioBuffer(buffer, buffer.capacity(), sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
                    }
                    buffer.rewind();
                    sink.onPcm(buffer);
                    long next = start + (n + 1) * 10000000L;
                    try {
                        Thread.sleep(Math.max(1, (next - System.nanoTime()) / 1000000L));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public interface PcmSink {
        void onPcm(ByteBuffer pcm);
    }
}
