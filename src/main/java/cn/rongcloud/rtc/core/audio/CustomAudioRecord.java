/*
 * Gives native code 10 ms blocks of captured audio, while the actual capture is done by an
 * AudioRecordProxy that the caller supplies. Native code first passes in its handle, then calls
 * initRecording, which allocates a direct buffer, shares its address and initialises the proxy.
 * startRecording then starts the proxy and a high-priority reading thread, and stopRecording ends
 * that thread and releases the proxy. The thread fills the shared buffer with complete reads and
 * tells native code how many bytes are ready, replacing them with zeros while the microphone is
 * muted. Built-in echo cancellation and noise suppression are reported as unsupported.
 */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.support.annotation.Nullable;

import cn.rongcloud.rtc.core.CalledByNative;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;

import java.nio.ByteBuffer;

public class CustomAudioRecord {
    private static final String TAG = "CustomAudioRecordExternal";

    public static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;
    private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;
    private static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000;

    /**
     * The recorder's internal buffer is twice the platform minimum.
     */
    private static final int BUFFER_SIZE_FACTOR = 2;

    private final Context context;
    private final AudioManager audioManager;

    private final int audioSource;
    private final int audioFormat;

    @Nullable
    private AudioRecordProxy audioRecord;
    @Nullable
    private AudioRecordThread audioThread;

    @Nullable private ByteBuffer byteBuffer;

    private byte[] emptyBytes;
    /**
     * Native handle that must be set before initRecording, because its buffer address is cached
     * against this value.
     */
    private  long nativeAudioRecord;
    //麦克风是否被静音
    private volatile boolean microphoneMute;

    @CalledByNative
    CustomAudioRecord(Context context, AudioManager audioManager, AudioRecordProxy aRecordProxy) {
        // This native-side constructor uses the device's audio source from DevicesUtils and 16-bit
        // PCM.
        this(context, audioManager, aRecordProxy, DevicesUtils.getAudioSource(), DEFAULT_AUDIO_FORMAT);
    }

    public CustomAudioRecord(Context context, AudioManager audioManager, AudioRecordProxy proxy,
                             int audioSource, int audioFormat){
        this.context = context;
        this.audioManager = audioManager;
        this.audioRecord = proxy;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
    }

    @CalledByNative
    public void setNativeAudioRecord(long nativeAudioRecord) {
        this.nativeAudioRecord = nativeAudioRecord;
    }

    @CalledByNative
    boolean isAcousticEchoCancelerSupported() {
        return false;
    }

    @CalledByNative
    boolean isNoiseSuppressorSupported() {
        return false;
    }

    @CalledByNative
    private boolean enableBuiltInAEC(boolean enable) {
        Logging.d("CustomAudioRecordExternal", "enableBuiltInAEC(" + enable + ")");
        return false;
    }

    @CalledByNative
    private boolean enableBuiltInNS(boolean enable) {
        Logging.d("CustomAudioRecordExternal", "enableBuiltInNS(" + enable + ")");
        return false;
    }

    @CalledByNative
    private int initRecording(int sampleRate, int channels) {
        Logging.d("CustomAudioRecordExternal", "initRecording(sampleRate=" + sampleRate + ", channels=" + channels + ")");
        int result;
        // Returns -1 without changes when no proxy is set or it is already initialised.
        if (this.audioRecord == null) {
            Logging.e("CustomAudioRecordExternal", "AudioRecord is NULL when init.");
            return -1;
        } else {
            if (this.audioRecord.isInitialized()) {
                Logging.e("CustomAudioRecordExternal", "AudioRecord is already initialized.");
                return -1;
            }
        }
        int bytesPerFrame = channels * getBytesPerSample(this.audioFormat);
        // Each buffer holds 10 ms; for example, 48000 Hz stereo 16-bit gives 480 frames of 4
        // bytes, a 1920-byte buffer.
        int framesPerBuffer = sampleRate / 100;
        this.byteBuffer = ByteBuffer.allocateDirect(framesPerBuffer * bytesPerFrame);
        if (!this.byteBuffer.hasArray()) {
            return -1;
        }

        Logging.d("CustomAudioRecordExternal", "byteBuffer.capacity: " + this.byteBuffer.capacity());
        // A zero-filled block of the same size, copied over captured data while muted.
        this.emptyBytes = new byte[this.byteBuffer.capacity()];


        // Native code reads recorded samples straight from this buffer, so its address is cached
        // before any nativeDataIsRecorded call.
        nativeCacheDirectBufferAddress(this.nativeAudioRecord, this.byteBuffer);
        int channelConfig = channelCountToConfiguration(channels);
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, this.audioFormat);
        // -1 and -2 are AudioRecord.ERROR and AudioRecord.ERROR_BAD_VALUE.
        if ((minBufferSize == -1) || (minBufferSize == -2)) {
            result = -1;
        } else {
            int bufferSizeInBytes = BUFFER_SIZE_FACTOR * minBufferSize;
            // The size is never smaller than one 10 ms block; for example, a minimum of 3840 gives
            // 7680, which already exceeds 1920.
            bufferSizeInBytes = Math.max(bufferSizeInBytes, this.byteBuffer.capacity());
            Logging.d("CustomAudioRecordExternal", "bufferSizeInBytes: " + bufferSizeInBytes);

            try {
                this.audioRecord.init(audioSource, sampleRate, channelConfig, this.audioFormat, bufferSizeInBytes);
            }catch (IllegalArgumentException ex) {
                // A rejected configuration, or a proxy that does not report itself initialised, is
                // released before -1 is returned.
                releaseAudioResources();
                return -1;
            }

            if (!audioRecord.isInitialized()) {
                releaseAudioResources();
                return -1;
            }

            // Success reports frames per 10 ms block, not bytes.
            result = framesPerBuffer;

        }
        return result;
    }

    @CalledByNative
    private boolean startRecording() {
        Logging.d("CustomAudioRecordExternal", "startRecording");
        try {
            // If the proxy refuses to start, the call yields false and no thread is created.
            audioRecord.start();
        } catch (IllegalStateException ex) {
            return false;
        }
        boolean bool = audioRecord.isRecording();
        if (bool) {
            audioThread = new AudioRecordThread("AudioRecordJavaThread");
            audioThread.start();
        }
        return bool;
    }

    @CalledByNative
    private boolean stopRecording() {
        Logging.d("CustomAudioRecordExternal", "stopRecording");
        // The thread stops the proxy itself on its way out; this waits up to 2 s and releases the
        // proxy even if the join timed out.
        audioThread.stopThread();
        if (!ThreadUtils.joinUninterruptibly(audioThread, 2000L)) {
            Logging.e("CustomAudioRecordExternal", "Join of AudioRecordJavaThread timed out");
            RongRtcAudioUtils.logAudioState("CustomAudioRecordExternal", this.context, this.audioManager);
        }
        audioThread = null;
        releaseAudioResources();
        return true;
    }

    private static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    private int channelCountToConfiguration(int channels) {
        if (channels == 1) {
            // 16 and 12 are AudioFormat.CHANNEL_IN_MONO and CHANNEL_IN_STEREO, so any count other
            // than 1 is treated as stereo.
            return 16;
        }
        return 12;
    }

    private native void nativeCacheDirectBufferAddress(long nativeAudioRecord, ByteBuffer byteBuffer);

    private native void nativeDataIsRecorded(long nativeAudioRecord, int bytes);

    public void setMicrophoneMute(boolean mute) {
        Logging.w("CustomAudioRecordExternal", "setMicrophoneMute(" + mute + ")");
        // Volatile because the recording thread reads it on every block; muting keeps capture
        // running and only zeroes the data.
        this.microphoneMute = mute;
    }

    private void releaseAudioResources() {
        Logging.d("CustomAudioRecordExternal", "releaseAudioResources");
        audioRecord.release();
    }

    private static int getBytesPerSample(int audioFormat) {
        // Codes 1, 2 and 13 give 2 bytes and 3 gives 1; 4 leaves the switch and returns 4, and any
        // other code throws.
        switch (audioFormat) {
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
            case 3:
                return 1;
            case 1:
            case 2:
            case 13:
                return 2;
            case 4:
        }
        return 4;
    }

    private class AudioRecordThread extends Thread {
        private volatile boolean keepAlive = true;

        public AudioRecordThread(String name) {
            super(name);
        }

        public void run() {
            // -19 is Process.THREAD_PRIORITY_URGENT_AUDIO.
            android.os.Process.setThreadPriority(-19);
            Logging.d("CustomAudioRecordExternal", "AudioRecordThread" + RongRtcAudioUtils.getThreadInfo());
            System.nanoTime();
            for (; ; ) {
                // The proxy is stopped on this thread after its last read, so stopping never
                // overlaps a read.
                if (!this.keepAlive) {
                    try {
                        if (audioRecord != null) {
                            audioRecord.stop();
                        }
                    } catch (IllegalStateException ex) {
                        Logging.e("CustomAudioRecordExternal", "audioRecord.stop failed: " + ex.getMessage());
                    }
                    break;
                }
                int bytesRead = audioRecord.read(byteBuffer, byteBuffer.capacity());
                // Only complete 10 ms blocks reach native code; short or failed reads are logged
                // and dropped.
                if (bytesRead == byteBuffer.capacity()) {
                    if (microphoneMute) {
                        // clear resets the position, so the zeros overwrite the block from its
                        // start.
                        byteBuffer.clear();
                        byteBuffer.put(emptyBytes);
                    }
                    // Checked again so that no block is delivered once stopThread has been called.
                    if (this.keepAlive) {
                        nativeDataIsRecorded(nativeAudioRecord, bytesRead);
                    }
                } else {
                    String errorMessage = "audioRecord.read failed: " + bytesRead;
                    Logging.e("CustomAudioRecordExternal", errorMessage);
                }

            }
        }

        public void stopThread() {
            Logging.d("CustomAudioRecordExternal", "stopThread");
            this.keepAlive = false;
        }
    }

    //RongRtc自定义AudioRecord
    public interface AudioRecordProxy {
        /**
         * Takes the same arguments as an AudioRecord constructor; afterwards isInitialized must
         * report true, or initRecording releases the proxy.
         */
        void init(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes);

        boolean isInitialized();

        public abstract void start();

        public abstract boolean isRecording();

        public abstract void stop();

        public abstract void release();

        public abstract int read(ByteBuffer audioBuffer, int sizeInBytes);
    }

}
