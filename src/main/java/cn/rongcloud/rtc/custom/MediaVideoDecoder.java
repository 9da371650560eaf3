package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import cn.rongcloud.rtc.utils.FinLog;

/**
 * Takes the video frames of a media file, 15 a second, converts them to I420 and hands them on
 * with their time in the file, on its own thread. A file without video ends at once.
 */
public class MediaVideoDecoder {
    private static final String TAG = "MediaVideoDecoder";
    private static final int FPS = 15;
    private MediaMetadataRetriever retriever;
    private long durationMs;
    private int rotation;
    private OnFrameAvailableListener listener;
    private volatile Thread thread;

    public static MediaVideoDecoder create() {
        return new MediaVideoDecoder();
    }

    /** False when the file cannot be read or has no video. */
    public boolean init(String path, Context context) {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationMs = "yes".equals(hasVideo) && duration != null ? Long.parseLong(duration) : 0;
            rotation = rotate == null ? 0 : Integer.parseInt(rotate);
        } catch (RuntimeException e) {
            FinLog.e(TAG, "init " + path + ": " + e);
            durationMs = 0;
        }
        return durationMs > 0;
    }

    public void setFrameListener(OnFrameAvailableListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        Thread t = new Thread(TAG) {
            @Override
            public void run() {
                for (long ms = 0; ms < durationMs && thread == this; ms += 1000 / FPS) {
                    Bitmap bitmap = retriever.getFrameAtTime(ms * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (bitmap != null) {
                        listener.onFrame(toI420(bitmap), bitmap.getWidth() & ~1, bitmap.getHeight() & ~1, rotation, ms);
                    }
                }
                if (thread == this) {
                    thread = null;
                    listener.onFrameEnd();
                }
            }
        };
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    private static byte[] toI420(Bitmap bitmap) {
        int w = bitmap.getWidth() & ~1;
        int h = bitmap.getHeight() & ~1;
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] i420 = new byte[w * h * 3 / 2];
        int u = w * h;
        int v = u + u / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                i420[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = (y / 2) * (w / 2) + x / 2;
                    i420[u + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    i420[v + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return i420;
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            boolean interrupted = false;
            while (t.isAlive()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                FinLog.e(TAG, "stop: " + e);
            }
            retriever = null;
        }
    }
}
