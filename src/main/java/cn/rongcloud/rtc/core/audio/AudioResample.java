/*
 * Converts PCM between sample rates, channel counts and sample widths by handing the work to a
 * native resampler identified by a long handle. The constructor creates the native object and
 * works out how many output bytes one input byte becomes. resample copies each chunk into a direct
 * input buffer, native code writes into a direct output buffer whose address it was given, and the
 * result is copied back into a new array. destroy frees the native object under the same lock that
 * guards each resample call, and after that resample returns null.
 */
package cn.rongcloud.rtc.core.audio;

import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioResample {

    private static final String TAG = "AudioResample";

    private static final int ENCODING_PCM_FLOAT = 4;

    private long nativeAudioResampleJni;

    private int mInputBufferSize = 0;

    private float factor;

    private ByteBuffer inputDirectBuffer;

    private ByteBuffer outputDirectBuffer;

    private boolean release = false;

    private final Object releaseLock = new Object();

    public AudioResample(int inSampleRate, int inChannelCount, int inBitWidth,
                         int outSampleRate, int outChannelCount, int outBitWidth) {
        FinLog.i(TAG, "inSampleRate: " +inSampleRate + ", inChannelCount: " + inChannelCount
                + ", inBitWidth: " + inBitWidth + ", outSampleRate: " + outSampleRate
                + ", outChannelCount: " + outChannelCount + ", outBitWidth: " + outBitWidth);
        this.nativeAudioResampleJni = nativeCreateAudioResample(
                inSampleRate, inChannelCount, inBitWidth, outSampleRate, outChannelCount, outBitWidth);

        int error = nativeGetError(nativeAudioResampleJni);
        // A native error is only logged; construction continues and the handle is still used.
        if (error != 0) {
            FinLog.e(TAG, "native error: " + error);
        }

        int bytesPerSampleIn = bytesPerSample(inBitWidth);
        int bytesPerSampleOut = bytesPerSample(outBitWidth);

        float bytesFactor = bytesPerSampleOut / (float) bytesPerSampleIn;
        float sampleFactor = outSampleRate / (float) inSampleRate;
        float channelsFactor = outChannelCount / (float) inChannelCount;
        // The factor is output bytes per input byte; for example, 44100 Hz stereo 16-bit to 48000
        // Hz mono 16-bit gives 1 * 1.088 * 0.5, about 0.544.
        factor = bytesFactor * sampleFactor * channelsFactor;
    }

    public byte[] resample(byte[] src) {
        // Null or empty input produces null rather than an empty array.
        if (src == null || src.length == 0) {
            return null;
        }

        int inputCapacity = src.length;
        // The buffers only grow: a smaller chunk reuses the existing ones, while a larger one
        // reallocates both and sends their new addresses to native code.
        if (inputCapacity > mInputBufferSize) {
            FinLog.i(TAG, "old buffer size: " + mInputBufferSize + ", new buffer size: " + inputCapacity);
            createAndCacheInputByteBuffer(inputCapacity);
            // The output gets 50% headroom over the expected size; for example, 1764 input bytes
            // at factor 0.544 gives 1440.
            int outCapacity = (int) (inputCapacity  * factor * 1.5);
            createAndCacheOutputByteBuffer(outCapacity);
            mInputBufferSize = inputCapacity;
        }
        inputDirectBuffer.clear();
        inputDirectBuffer.put(src);
        byte[] dst = null;
        int dstSize = 0;
        synchronized (releaseLock) {
            if (release) {
                return dst;
            }
            // Only src.length bytes are resampled, even when the cached buffer is larger; the
            // returned count is the number of bytes native code wrote at the start of the output
            // buffer.
            dstSize = nativeResample(nativeAudioResampleJni,inputCapacity);
        }

        dst = new byte[dstSize];
        outputDirectBuffer.clear();
        outputDirectBuffer.get(dst);
        return dst;
    }

    public void destroy() {
        FinLog.i(TAG, "destroy");
        synchronized (releaseLock) {
            nativeDestroy(nativeAudioResampleJni);
            release = true;
        }
    }

    private int bytesPerSample(int bitWidth) {
        // Any width code other than 3 or 4 counts as 2 bytes per sample.
        int size = 2;
        switch (bitWidth) {
            case 3:
                size = 1;
                break;
            case ENCODING_PCM_FLOAT:
                size = 4;
                break;
        }

        return size;
    }

    private void createAndCacheInputByteBuffer(int size) {
        inputDirectBuffer = newDirectByteBuffer(size);
        nativeCacheInDirectBufferAddress(nativeAudioResampleJni, inputDirectBuffer);
    }

    private void createAndCacheOutputByteBuffer(int size) {
        outputDirectBuffer = newDirectByteBuffer(size);
        nativeCacheOutDirectBufferAddress(nativeAudioResampleJni, outputDirectBuffer);

    }

    private ByteBuffer newDirectByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    private static native long nativeCreateAudioResample(int inSampleRate, int inChannelCount, int inBitWidth,
                                                         int outSampleRate, int outChannelCount, int outBitWidth);
    private native void nativeCacheInDirectBufferAddress(long handle, ByteBuffer buffer);
    private native void nativeCacheOutDirectBufferAddress(long handle, ByteBuffer buffer);
    private native int nativeResample(long handle, int srcSize);
    private native void nativeDestroy(long handle);
    private native int nativeGetError(long handle);


}
