package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaFormat;

import cn.rongcloud.rtc.utils.FinLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the audio of a PCM WAV file and hands it on in 20 ms chunks, at the pace it would play,
 * on its own thread, repeating it as often as asked.
 */
public class MediaAudioDecoder {
    private static final String TAG = "MediaAudioDecoder";
    private static final int CHUNK_MS = 20;
    private RandomAccessFile file;
    private long dataOffset;
    private long dataSize;
    private int sampleRate;
    private int channelCount;
    private int audioFormat;
    private int repeatCount;
    private OnPcmAvailableListener listener;
    private volatile long seekUs = -1;
    private volatile Thread thread;

    /** False when the file is missing or is not a PCM WAV file. */
    public boolean init(String path, Context context) {
        try {
            file = new RandomAccessFile(path, "r");
            byte[] header = new byte[12];
            file.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                return false;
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
                        return false;
                    }
                    channelCount = f.getShort(2);
                    sampleRate = f.getInt(4);
                    int bits = f.getShort(14);
                    audioFormat = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
                } else if ("data".equals(id)) {
                    dataOffset = file.getFilePointer();
                    dataSize = Math.min(size, file.length() - dataOffset);
                    return sampleRate > 0 && channelCount > 0;
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            FinLog.e(TAG, "init " + path + ": " + e);
        }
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
        if (thread != null || file == null) {
            return;
        }
        Thread t = new Thread(TAG) {
            @Override
            public void run() {
                play(this);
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
    }
}
