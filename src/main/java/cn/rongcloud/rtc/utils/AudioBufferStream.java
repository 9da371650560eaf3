/*
 * Resamples PCM written by a producer and serves it back in requested frame counts through a fixed
 * pool of four ByteBuffers. The buffers move between a free queue (inputBufferQueue) and a filled
 * queue (outputBufferQueue). write resamples, takes free buffers (waiting if needed), fills and
 * flips them and appends them to the filled queue. read drains filled buffers from the head, puts
 * a partly read one back at the front and recycles emptied ones to the free queue. release sets a
 * flag that ends the wait loops and destroys the resampler.
 */
package cn.rongcloud.rtc.utils;

import android.media.AudioFormat;

import cn.rongcloud.rtc.core.audio.AudioResample;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AudioBufferStream {
    /**
     * Pool size and queue capacity are the same, so either queue can hold every buffer at once.
     */
    private static final int MAX_BUFFER_SIZE = 4;
    private LinkedBlockingDeque<ByteBuffer> inputBufferQueue;
    private LinkedBlockingDeque<ByteBuffer> outputBufferQueue;
    private AudioResample mAudioResample;
    private OnAudioReadListener mOnAudioReadListener;
    /**
     * Running playback position in milliseconds, advanced only by public reads and passed to the
     * listener.
     */
    private long currentSampleTime = 0;
    private int outChannelCount;
    private int outSampleRate;
    /**
     * Volatile because release may run on another thread while write or read spin in the poll and
     * offer loops, which stop once they see it set.
     */
    private volatile boolean released = false;

    public AudioBufferStream(int inSampleRate, int inChannelCount, int outSampleRate, int outChannelCount) {
        this(inSampleRate, inChannelCount, AudioFormat.ENCODING_PCM_16BIT, outSampleRate, outChannelCount, AudioFormat.ENCODING_PCM_16BIT);
    }

    public AudioBufferStream(int inSampleRate, int inChannelCount, int inAudioFormat, int outSampleRate, int outChannelCount, int outAudioFormat) {
        inputBufferQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);
        outputBufferQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);
        mOnAudioReadListener = null;
        this.outSampleRate = outSampleRate;
        this.outChannelCount = outChannelCount;
        for (int i = 0; i < MAX_BUFFER_SIZE; i++) {
            // Each buffer holds outSampleRate * outChannelCount bytes, which with 16-bit samples
            // is half a second: 48000 Hz stereo gives 96000 bytes, or 24000 frames.
            ByteBuffer byteBuffer = ByteBuffer.allocate(outSampleRate * outChannelCount * 2 / 2);
            inputBufferQueue.add(byteBuffer);
        }
        mAudioResample = new AudioResample(inSampleRate, inChannelCount, inAudioFormat, outSampleRate, outChannelCount, outAudioFormat);
    }

    public void setOnAudioReadListener(OnAudioReadListener listener) {
        mOnAudioReadListener = listener;
    }

    public byte[] read(int numFrames) {
        // Returns null at once when no filled buffer is waiting, so callers never block here on an
        // empty stream.
        if (outputBufferQueue.isEmpty()) {
            return null;
        }
        return read(numFrames, true);
    }

    private byte[] read(int numFrames,boolean callOutSide) {
        // Assumes 2 bytes per sample: 480 frames of stereo need 480 * 2 * 2 = 1920 bytes.
        byte[] result = new byte[numFrames * outChannelCount * 2];
        try {
            ByteBuffer outputBuffer = obtainBuffer(outputBufferQueue, false);
            if (outputBuffer == null) {
                return null;
            }
            // A buffer with more than the requested bytes left goes back to the head, so the next
            // read resumes where this one stopped. An exact match falls to the else branch, which
            // recycles the emptied buffer and asks for zero further frames.
            if (outputBuffer.remaining() > result.length) {
                outputBuffer.get(result, 0, result.length);
                enqueueBufferFirst(outputBufferQueue, outputBuffer);
            } else {
                int currentLength = outputBuffer.remaining();
                outputBuffer.get(result, 0, currentLength);
                enqueueBufferLast(inputBufferQueue, outputBuffer);
                // For example, with 1920 bytes wanted, 1200 left in the buffer and 2 channels,
                // (1920 - 1200) / 4 = 180 more frames are read from the next filled buffer.
                int unReadFrames = (result.length - currentLength) / (outChannelCount * 2);
                // The nested read does not wait; if no filled buffer arrives within one 100 ms
                // poll, the whole read returns null. The bytes copied from the drained buffer are
                // not put back.
                byte[] unReadBytes = unReadFrames > 0 ? read(unReadFrames,false) : new byte[0];
                if (unReadBytes == null) {
                    return null;
                }
                System.arraycopy(unReadBytes, 0, result, currentLength, unReadBytes.length);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // Only the outermost call advances the clock, so the recursive reads for leftover frames
        // do not count the same frames twice.
        if (callOutSide && mOnAudioReadListener != null) {
            // Integer milliseconds: 480 frames at 48000 Hz add 10 ms, while 441 frames at 48000 Hz
            // add 9, the fraction dropped each call.
            int time = numFrames * 1000 / outSampleRate;
            currentSampleTime += time;
            mOnAudioReadListener.onAudioRead(currentSampleTime);
        }
        return result;
    }


    public void write(byte[] data) {
        try {
            // Input is resampled first, so the chunks below are measured in output-format bytes; a
            // null result writes nothing.
            byte[] inputByte = mAudioResample.resample(data);
            if (inputByte != null) {
                int writeSize = 0;
                while (writeSize < inputByte.length) {
                    // Waits for a free buffer as long as needed, so a writer stalls while all four
                    // are filled and unread. null comes back only after release, and the rest of
                    // the data is then dropped.
                    ByteBuffer byteBuffer = obtainBuffer(inputBufferQueue, true);
                    if (byteBuffer == null) {
                        return;
                    }
                    byteBuffer.clear();
                    // Data longer than one buffer is spread over several: with 96000-byte buffers,
                    // 150000 resampled bytes fill one buffer and put 54000 in the next.
                    if (inputByte.length - writeSize > byteBuffer.capacity()) {
                        byteBuffer.put(inputByte, writeSize, byteBuffer.capacity());
                        writeSize += byteBuffer.capacity();
                    } else {
                        byteBuffer.put(inputByte, writeSize, inputByte.length - writeSize);
                        writeSize += inputByte.length - writeSize;
                    }
                    // flip sets the limit to the bytes written and the position to zero, which is
                    // what read's remaining() counts.
                    byteBuffer.flip();
                    enqueueBufferLast(outputBufferQueue, byteBuffer);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }


    private ByteBuffer obtainBuffer(LinkedBlockingDeque<ByteBuffer> bufferQueue, boolean wait) throws InterruptedException {
        ByteBuffer byteBuffer;
        do {
            // With wait false this is a single poll of up to 100 ms; with wait true it repeats
            // until a buffer arrives or release is called.
            byteBuffer = bufferQueue.poll(100, TimeUnit.MILLISECONDS);
        } while ((byteBuffer == null) && (!released) && (wait));
        return byteBuffer;
    }

    /**
     * Retries in 100 ms offers until the queue accepts the buffer. After release, a failed offer
     * ends the loop and the buffer is not queued.
     */
    private void enqueueBufferLast(LinkedBlockingDeque<ByteBuffer> bufferQueue, ByteBuffer byteBuffer) throws InterruptedException {
        while (!bufferQueue.offer(byteBuffer, 100, TimeUnit.MILLISECONDS) && (!released)) ;
    }

    /**
     * Puts a partly read buffer back at the head so its remaining bytes are served before any
     * buffer written later.
     */
    private void enqueueBufferFirst(LinkedBlockingDeque<ByteBuffer> bufferQueue, ByteBuffer byteBuffer) throws InterruptedException {
        while (!bufferQueue.offerFirst(byteBuffer, 1000, TimeUnit.MILLISECONDS) && (!released)) ;
    }

    public void release() {
        // Setting the flag first lets writers and readers waiting in the loops leave within one
        // timeout; the resampler is destroyed right after.
        this.released = true;
        mAudioResample.destroy();
    }

    public interface OnAudioReadListener {
        void onAudioRead(long sampleTime);
    }
}
