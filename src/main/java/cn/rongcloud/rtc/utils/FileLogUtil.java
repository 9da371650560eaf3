/*
 * Appends timestamped entries to a single log file on external storage, but only after setFileLog
 * has switched file logging on. setFileLog turns writing on and may redirect the path; write
 * formats one entry and appends it, creating missing directories and the file first; delete
 * removes whatever file the current path names. The enable flag and the path are static, so every
 * caller shares one target. I/O failures in write are passed to FinLog.e instead of being thrown.
 */
package cn.rongcloud.rtc.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogUtil {
    private static final String DATEFORMAT = "yyyy-MM-dd";
    /**
     * Checked at the top of write; it starts false, and only setFileLog sets it to true.
     */
    private static boolean EnableFileLog = false;
    /**
     * Default target is a Log.log file inside nested folders under the external storage root;
     * setFileLog replaces it when given a non-empty path.
     */
    private static String   mLogPath = new StringBuffer().append(Environment.getExternalStorageDirectory().toString()+File.separator).append("RongRTC").append(File.separator).append("Log").append(File.separator).append("Log").append(".log").toString();

    /**
     * Logging is enabled even for a null or empty path; in that case the previous path, initially
     * the default, stays in use.
     */
    public static void setFileLog(String path) {
        EnableFileLog = true;
        if (!TextUtils.isEmpty(path)) {
            Log.i("FileLogUtil", "file log path = " + path);
            mLogPath = path;
        }
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone, building a new formatter on
     * each call.
     */
    public static String data_Format(long times)
    {
        String formatString = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
        String date = dateFormat.format(new Date(times));
        return date;
    }

    /**
     * Does not check the enable flag; the parent directory is created even when there is no file
     * to remove.
     */
    public static void delete()
    {
        String filePath = mLogPath;
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        if (file.exists())
            file.delete();

    }
    public static void write(String operation)
    {
        // Each entry begins with a newline, so write("join") appends "\n[<time>][join]" and
        // successive entries land on separate lines.
        if (!EnableFileLog)
            return;
        FileWriter fileWriter = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("\n");
            stringBuffer.append("[");
            stringBuffer.append(data_Format(System.currentTimeMillis()));
            stringBuffer.append("]");
            stringBuffer.append("[");
            stringBuffer.append(operation);
            stringBuffer.append("]");

            String filePath = mLogPath;
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true flag opens the file in append mode, so earlier entries are kept.
            fileWriter = new FileWriter(file, true);
            fileWriter.append(stringBuffer);
            fileWriter.flush();
        } catch (IOException e) {
            FinLog.e("FileLogUtil", e.getMessage());
        } finally {
            // The writer is closed in finally whether or not the append succeeded.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
