/*
 * Holds one recorded audio frame: its format fields and raw bytes in buffer.
 */
package io.rong.calllib;

public class AgoraAudioFrame {
    public int samplesPerSec;
    public int bytesPerSample;
    public int channels;
    public int samples;
    public byte[] buffer;


    public byte[] getBuffer() {
        return buffer;
    }
}
