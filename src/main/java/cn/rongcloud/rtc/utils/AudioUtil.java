/*
 * Static PCM helpers for audio code. A 0 to 100 volume maps to a gain factor, and two buffers mix
 * by averaging samples into the second one. Samples scale by a gain with clamping to their type's
 * range, an AudioTrack is built already playing from raw parameters or a MediaFormat, and a media
 * file's duration is read through MediaPlayer. Short variants treat bytes as 16-bit samples in the
 * device's native byte order, while byte variants treat each byte as one signed sample.
 */
package cn.rongcloud.rtc.utils;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaPlayer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioUtil {


    private static final String KEY_PCM_ENCODING = "pcm-encoding";
    private static float dBPerStep = 0.25F;
    /**
     * Each volume step below 100 is 0.25 dB, so this is -0.25 / 20 = -0.0125 as a power-of-ten
     * exponent per step.
     */
    private static float dBConvert = -dBPerStep / 20F;

    private AudioUtil() {
    }

    /**
     * Transform linear volume to log volume
     */

    public static float linearToLog(int volume) {
        // A volume of 100 gives 10^0 = 1.0 and 60 gives 10^(-0.0125 * 40) = 10^-0.5 ≈ 0.316. A
        // volume of 0 gives exactly 0 instead of the roughly 0.056 the formula would yield.
        return volume == 0 ? 0 : (float) Math.pow(10.0, dBConvert * (100 - volume));
    }

    public static void mixAsShort(byte[] audioData1, ByteBuffer audioData2) {
        audioData2.position(0);
        audioData2.limit(audioData2.capacity());
        // Sums in int before halving, so 30000 + 30000 averages to 30000 without overflowing a
        // short. audioData2 must hold at least as many samples as audioData1, which sets the loop
        // length.
        ShortBuffer sAudioData1 = ByteBuffer.wrap(audioData1).order(ByteOrder.nativeOrder()).asShortBuffer();
        // order() changes audioData2's own byte order, which stays native after the call.
        ShortBuffer sAudioData2 = audioData2.order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < sAudioData1.capacity(); i++) {
            sAudioData2.put(i, (short) ((sAudioData1.get(i) + sAudioData2.get(i)) / 2));
        }
    }

    public static void mixAsByte(byte[] audioData1, ByteBuffer audioData2) {
        // Here audioData2's capacity sets the loop, so audioData1 needs at least that many bytes;
        // absolute get and put leave the buffer's position unchanged.
        for (int i = 0; i < audioData2.capacity(); i++) {
            audioData2.put(i, (byte) ((audioData2.get(i) + audioData1[i]) / 2));
        }
    }

    public static void adjustVolumeAsByte(byte[] bytes, float volume) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < byteBuffer.capacity(); i++) {
            // The product is truncated toward zero and clamped: 100 * 1.5 = 150 becomes 127, and
            // -100 * 1.5 becomes -128.
            byteBuffer.put(i, (byte) Math.max(-128, Math.min(127, (int) (byteBuffer.get(i) * volume))));
        }
    }

    public static void adjustVolumeAsByte(ByteBuffer byteBuffer, float volume) {
        for (int i = 0; i < byteBuffer.capacity(); i++) {
            byteBuffer.put(i, (byte) Math.max(-128, Math.min(127, (int) (byteBuffer.get(i) * volume))));
        }
    }

    public static void adjustVolumeAsShort(byte[] bytes, float volume) {
        ShortBuffer shortBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < shortBuffer.capacity(); i++) {
            // A sample of 20000 at volume 2.0 gives 40000, clamped to 32767; an odd trailing byte
            // is not part of any short and stays as it is.
            shortBuffer.put(i, (short) Math.max(-32768, Math.min(32767, (int) (shortBuffer.get(i) * volume))));
        }
    }

    public static void adjustVolumeAsShort(ByteBuffer byteBuffer, float volume) {
        // Position and limit are reset so the short view covers the whole buffer, whatever
        // position a caller left.
        byteBuffer.position(0);
        byteBuffer.limit(byteBuffer.capacity());
        ShortBuffer shortBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < shortBuffer.capacity(); i++) {
            shortBuffer.put(i, (short) Math.max(-32768, Math.min(32767, (int) (shortBuffer.get(i) * volume))));
        }
    }

    public static AudioTrack createAudioTrack(int sampleRate, int channelCount, int audioFormat, int streamType) {
        int channelConfig;
        // Any count other than 1, including 0 or more than 2, is treated as stereo.
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        // The platform minimum buffer size for these settings becomes the track's stream buffer.
        int audioBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioTrack audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,
                audioFormat, audioBufferSize, AudioTrack.MODE_STREAM);
        // The track is already playing when returned, so callers only write PCM to it and stop and
        // release it themselves.
        audioTrack.play();
        return audioTrack;
    }

    public static AudioTrack createAudioTrack(MediaFormat mediaFormat, int streamType) {
        AudioTrack audioTrack = null;
        // Returns null unless the format has both sample rate and channel count. The encoding
        // falls back to 16-bit PCM when the pcm-encoding key is absent.
        if (mediaFormat != null &&
                mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) &&
                mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            if (mediaFormat.containsKey(KEY_PCM_ENCODING)) {
                pcmEncoding = mediaFormat.getInteger(KEY_PCM_ENCODING);
            }
            audioTrack = createAudioTrack(sampleRate, channelCount, pcmEncoding, streamType);
        }
        return audioTrack;
    }

    public static int durationOfMediaFile(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Duration in milliseconds as MediaPlayer reports it; the finally block releases the
            // player on this path too, after the value is taken.
            return mediaPlayer.getDuration();
        } catch (IOException e) {
        } finally {
            mediaPlayer.release();
        }

        // Reached only when setDataSource or prepare throws IOException; other exceptions leave
        // the method.
        return -1;
    }
}
