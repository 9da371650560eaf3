/*
 * Downloads a URL to a local file on a background HandlerThread, then checks the saved file's
 * length against an expected size with checkFile. It reports the outcome through a
 * DownloadListener2. The worker thread and its Handler are created on the first downloadFile call
 * and reused afterwards, so queued downloads run one after another on the same looper. Listener
 * callbacks run on that worker thread, not on the caller's thread, and carry the int result
 * constants declared here.
 */
package com.alibaba.security.biometrics.face.auth;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

    public static String TAG = "FileDownloader";

    public static int ERROR_INVALID_PARAM = 1;
    public static int RESULT_OK = 0;
    public static int ERROR_UNKNOWN = 9999;
    public static int ERROR_SIZE_MISMATCH = 2;
    public static int ERROR_FILE_NOT_FOUND = 3;

    protected Context context;
    protected Handler workerHandler;
    protected HandlerThread workerThread;

    public FileDownloader(Context context) {

        this.context = context;
    }

    /**
     * Returns RESULT_OK when size is -1 or the file's byte count equals size, otherwise an ERROR_
     * code; for example, a 2048-byte file checked against 2048 gives RESULT_OK, and against 1024
     * gives ERROR_SIZE_MISMATCH.
     */
    public static int checkFile(String localPath, int size) {

        Log.d(TAG, "checkFile " + localPath);

        // The -1 check comes first, so verification is skipped even for a null or missing path.
        if (size == -1) {
            return RESULT_OK;
        }

        if (localPath == null) {
            return ERROR_INVALID_PARAM;
        }

        try {
            File f = new File(localPath);
            FileInputStream inputStream = null;

            if (!f.exists()) {
                return ERROR_FILE_NOT_FOUND;
            }

            try {
                inputStream = new FileInputStream(f);
                // On a freshly opened FileInputStream, available() reports the bytes left to read,
                // which is the value compared with size.
                int csize = inputStream.available();
                if (csize != size) {
                    Log.d(TAG, "checkFile, size=" + csize + ",expect=" + size);
                    return ERROR_SIZE_MISMATCH;
                }
                Log.d(TAG, "checkFile SUCCESS");
                return RESULT_OK;

            } catch (IOException e) {
                // An IOException falls through to the ERROR_UNKNOWN return after the finally block
                // has closed the stream.
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        Log.e(TAG, "checkFile=ERROR_UNKNOWN");
        return ERROR_UNKNOWN;
    }

    /**
     * 下载文件
     *
     * @param url          下载文件的url
     * @param path         下载文件保存的路径
     * @param size         文件大小
     * @param md5          未使用
     * @param listener     下载结果回调
     */
    public void downloadFile(final String url, final String path,
                             final int size, final String md5, final DownloadListener2 listener) {

        if (url == null || path == null) {
            if (listener != null) {
                listener.onError(ERROR_INVALID_PARAM, url, path, size);
            }
            return;
        }

        // Both fields are checked, so if either is missing a fresh thread and handler are built
        // together; the timestamp makes each thread name distinct.
        if (workerThread == null || workerHandler == null) {
            workerThread = new HandlerThread("FaceDowloader" + System.currentTimeMillis());
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        // Everything below runs asynchronously, so downloadFile returns before any bytes are
        // fetched.
        workerHandler.post(new Runnable() {

            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    Log.d(TAG, "download " + url);
                    URL url_ = new URL(url);
                    URLConnection urlConnection = url_.openConnection();
                    inputStream = urlConnection.getInputStream();
                    // The server's content length is only logged; the size check below uses the
                    // caller's size argument instead.
                    int length = urlConnection.getContentLength();
                    Log.d(TAG, "contentLength = " + length);
                    Log.d(TAG, "downloadFilePath = " + path);

                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File file2 = new File(path);
                    if (file2.exists()) {
                        file2.delete();
                    }

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    outputStream = new FileOutputStream(path);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }

                    // The output is closed before checkFile reads the file, so all written bytes
                    // are on disk when its size is measured; the later closes in finally are then
                    // harmless repeats.
                    outputStream.close();
                    inputStream.close();

                    // Without a listener, the size check is skipped entirely.
                    if (listener != null) {
                        int result = checkFile(path, size);
                        if (result == RESULT_OK) {
                            listener.onSuccess(url, path, size);
                        } else {
                            listener.onError(result, url, path, size);
                        }
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any failure along the way, such as a malformed URL, a network error or a
                    // write error, is reported as ERROR_UNKNOWN with the request's own arguments.
                    if (listener != null) {
                        listener.onError(ERROR_UNKNOWN, url, path, size);
                    }
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e2) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Both callbacks echo back the url, path and size of the request, so one listener can serve
     * several downloads.
     */
    public interface DownloadListener2 {

        public void onSuccess(final String url, final String path, final int size);

        public void onError(final int errCode, final String url, final String path, final int size);

    }
}
