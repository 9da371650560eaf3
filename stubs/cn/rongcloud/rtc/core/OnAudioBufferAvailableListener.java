// Stand-in for the WebRTC media engine (absent): the engine's hook on each 10 ms microphone buffer before it is sent.
package cn.rongcloud.rtc.core;

import java.nio.ByteBuffer;

public interface OnAudioBufferAvailableListener {
    void onAudioBuffer(ByteBuffer buffer, int size, int sampleRate, int channels, int audioFormat);
}
