/*
 * Wraps android.util.Log with a master switch, a minimum level and an optional copy to a text
 * file, all held in public static fields shared by every caller. Each level method checks ENABLE,
 * compares LOGLEVEL with its own level constant, writes to logcat under TAG and, when LOGTOFILE is
 * set, passes the message to writeLogFile. The exception variants also write the stack text built
 * by getStack.
 */
package com.alibaba.security.biometrics.util;

import android.util.Log;

import com.alibaba.security.biometrics.face.auth.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
  
  /**
   * Master switch; when false, no level method logs anything, whatever LOGLEVEL says.
   */
  public static boolean ENABLE = true;
  public static boolean LOGTOFILE = false;
  /**
   * A method fires only when LOGLEVEL is at or below its own constant, so LOGLEVEL 2 drops d and i
   * while w and e pass, and 4 silences all of them.
   */
  public static int LOGLEVEL = 0;

  public static int LOGLEVEL_DEBUG = 0;
  public static int LOGLEVEL_INFO = 1;
  public static int LOGLEVEL_WARNING = 2;
  public static int LOGLEVEL_ERROR = 3;
  @SuppressWarnings("unused")
  public static int LOGLEVEL_NONE = 4;

  /**
   * Created lazily by writeLogFile on first use, then reused for every later write.
   */
  public static File LOGFILE;
  public static String TAG = "LogUtil";

  public LogUtil() {
  }

  public static void e(String s) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_ERROR && s != null) {
      Log.e(TAG, s);
      if (LOGTOFILE) {
        writeLogFile(s);
      }
    }
  }

  public static void e(Exception exception) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_ERROR && exception != null) {
      Log.e(TAG, exception.getMessage(), exception);
      if (LOGTOFILE) {
        writeLogFile(exception.getMessage());
        writeLogFile(getStack(exception));
      }
    }
  }

  /**
   * Gated on the exception being non-null, not on the message.
   */
  public static void e(String s, Exception exception) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_ERROR && exception != null) {
      Log.e(TAG, s, exception);
      if (LOGTOFILE) {
        writeLogFile(s);
        writeLogFile(getStack(exception));
      }
    }
  }

  public static void i(Exception exception) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_INFO && exception != null) {
      Log.i(TAG, exception.getMessage(), exception);
      if (LOGTOFILE) {
        writeLogFile(exception.getMessage());
        writeLogFile(getStack(exception));
      }
    }
  }

  public static void i(String s, Exception exception) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_INFO && exception != null) {
      Log.i(TAG, s, exception);
      if (LOGTOFILE) {
        writeLogFile(s);
        writeLogFile(getStack(exception));
      }
    }
  }

  public static void d(String s) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_DEBUG && s != null) {
      Log.d(TAG, s);
      if (LOGTOFILE) {
        writeLogFile(s);
      }
    }
  }

  public static void w(String s) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_WARNING && s != null) {
      Log.w(TAG, s);
      if (LOGTOFILE) {
        writeLogFile(s);
      }
    }
  }

  public static void i(String s) {
    if (ENABLE && LOGLEVEL <= LOGLEVEL_INFO && s != null) {
      Log.i(TAG, s);
      if (LOGTOFILE) {
        writeLogFile(s);
      }
    }
  }
  
  /**
   * Appends two records per call, the current timestamp and then the message; the file name takes
   * the timestamp of the first write only.
   */
  public static void writeLogFile(String s) {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String dateStr = format.format(new Date());
    if (LOGFILE == null) {
      LOGFILE = new File("/sdcard/livenessResult/" + dateStr +"_logutil.txt");
    }
    FileUtil.writeFile(LOGFILE, dateStr, true);
    FileUtil.writeFile(LOGFILE,s,true);
  }

  /**
   * Returns an empty string for null; otherwise the message followed by every stack frame, all
   * separated by single spaces on one line.
   */
  public static String getStack(Throwable throwable) {
    String s = "";
    if (throwable != null) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(throwable.getMessage() + " ");
      if (throwable.getStackTrace() != null) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int i = stackTrace.length;
        
        for (int j = 0; j < i; j++) {
          StackTraceElement element = stackTrace[j];
          stringBuilder.append(element + " ");
        }

      }
      return stringBuilder.toString();
    }
    return s;
  }
}
