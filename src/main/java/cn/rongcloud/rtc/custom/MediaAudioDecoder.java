package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import cn.rongcloud.rtc.utils.FinLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes the audio of a media file (PCM WAV files are read directly, other formats go through
 * the device's MediaCodec decoder) and hands the PCM on at the pace it would play, on its own
 * thread, repeating it as often as asked.
 */
public class MediaAudioDecoder {
    private static final String TAG = "MediaAudioDecoder";
    private static final int CHUNK_MS = 20;
    private RandomAccessFile file;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private long durationUs;
    private long dataOffset;
    private long dataSize;
    private int sampleRate;
    private int channelCount;
    private int audioFormat;
    private int repeatCount;
    private OnPcmAvailableListener listener;
    private volatile long seekUs = -1;
    private volatile Thread thread;

    /** False when the file cannot be read or has no audio the device can decode. */
    public boolean init(String path, Context context) {
        try {
            file = new RandomAccessFile(path, "r");
            byte[] header = new byte[12];
            file.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                file.close();
                file = null;
                return initCodec(path);
            }
            while (file.getFilePointer() + 8 <= file.length()) {
                byte[] chunk = new byte[8];
                file.readFully(chunk);
                ByteBuffer head = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = head.getInt(4) & 0xffffffffL;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) size];
                    file.readFully(fmt);
                    ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    if (f.getShort(0) != 1) {
                        break;
                    }
                    channelCount = f.getShort(2);
                    sampleRate = f.getInt(4);
                    int bits = f.getShort(14);
                    if (bits != 8 && bits != 16) {
                        break;
                    }
                    audioFormat = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
                } else if ("data".equals(id)) {
                    dataOffset = file.getFilePointer();
                    dataSize = Math.min(size, file.length() - dataOffset);
                    if (sampleRate > 0 && channelCount > 0) {
                        return true;
                    }
                    break;
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            FinLog.e(TAG, "init " + path + ": " + e);
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                FinLog.e(TAG, "init " + path + ": " + e);
            }
            file = null;
        }
        return false;
    }

    private boolean initCodec(String path) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                try {
                    codec = MediaCodec.createDecoderByType(mime);
                } catch (IOException | RuntimeException e) {
                    extractor.release();
                    throw e;
                }
                codec.configure(format, null, null, 0);
                return true;
            }
        }
        extractor.release();
        return false;
    }

    private int bytesPerFrame() {
        return channelCount * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
    }

    public MediaFormat getMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", sampleRate, channelCount);
        format.setInteger("pcm-encoding", audioFormat);
        return format;
    }

    public long getDurationUs() {
        if (codec != null) {
            return durationUs;
        }
        return bytesPerFrame() == 0 ? 0 : dataSize / bytesPerFrame() * 1000000L / sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setPcmAvailableListener(OnPcmAvailableListener listener) {
        this.listener = listener;
    }

    /** How often the file plays again after the first time. */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public synchronized void start() {
        if (thread != null || file == null && codec == null) {
            return;
        }
        Thread t = new Thread(TAG) {
            @Override
            public void run() {
                if (codec != null) {
                    decode(this);
                } else {
                    play(this);
                }
            }
        };
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    private void play(Thread self) {
        int chunk = sampleRate * CHUNK_MS / 1000 * bytesPerFrame();
        try {
            for (int round = 0; round <= repeatCount && thread == self; round++) {
                long position = 0;
                long start = System.nanoTime();
                while (position < dataSize && thread == self) {
                    if (seekUs >= 0) {
                        position = Math.min(dataSize, seekUs * sampleRate / 1000000L * bytesPerFrame());
                        start = System.nanoTime() - seekUs * 1000L;
                        seekUs = -1;
                    }
                    byte[] pcm = new byte[(int) Math.min(chunk, dataSize - position)];
                    synchronized (this) {
                        if (thread != self) {
                            break;
                        }
                        file.seek(dataOffset + position);
                        file.readFully(pcm);
                    }
                    long ptsUs = position / bytesPerFrame() * 1000000L / sampleRate;
                    listener.onPcm(pcm, ptsUs);
                    position += pcm.length;
                    long sleepMs = (start + ptsUs * 1000L + CHUNK_MS * 1000000L - System.nanoTime()) / 1000000L;
                    if (sleepMs > 0) {
                        Thread.sleep(sleepMs);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            FinLog.e(TAG, "play: " + e);
        }
        if (thread == self) {
            thread = null;
            listener.onPcmEnd();
        }
    }

    private void decode(Thread self) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            codec.start();
            for (int round = 0; round <= repeatCount && thread == self; round++) {
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                codec.flush();
                long start = System.nanoTime();
                boolean inputDone = false;
                while (thread == self) {
                    if (seekUs >= 0) {
                        extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        codec.flush();
                        start = System.nanoTime() - seekUs * 1000L;
                        seekUs = -1;
                        inputDone = false;
                    }
                    if (!inputDone) {
                        int in = codec.dequeueInputBuffer(10000);
                        if (in >= 0) {
                            int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                            inputDone = size < 0;
                            codec.queueInputBuffer(in, 0, Math.max(size, 0), Math.max(extractor.getSampleTime(), 0),
                                    inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            extractor.advance();
                        }
                    }
                    int out = codec.dequeueOutputBuffer(info, 10000);
                    if (out >= 0) {
                        byte[] pcm = new byte[info.size];
                        ByteBuffer buffer = codec.getOutputBuffer(out);
                        buffer.position(info.offset);
                        buffer.get(pcm);
                        codec.releaseOutputBuffer(out, false);
                        if (pcm.length > 0) {
                            listener.onPcm(pcm, info.presentationTimeUs);
                        }
                        long sleepMs = (start + info.presentationTimeUs * 1000L - System.nanoTime()) / 1000000L;
                        if (sleepMs > 0) {
                            Thread.sleep(sleepMs);
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                    }
                }
            }
        } catch (IllegalStateException | InterruptedException e) {
            FinLog.e(TAG, "decode: " + e);
        }
        boolean ended = thread == self;
        synchronized (this) {
            codec.release();
            extractor.release();
            codec = null;
            if (ended) {
                thread = null;
            }
        }
        if (ended) {
            listener.onPcmEnd();
        }
    }

    public void seekTo(long timeUs) {
        seekUs = Math.max(0, timeUs);
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            FinLog.e(TAG, "stop: " + e);
        }
        file = null;
        if (codec != null && t == null) {
            // never started, so no decoding thread owns the codec
            codec.release();
            extractor.release();
            codec = null;
        }
    }
}
