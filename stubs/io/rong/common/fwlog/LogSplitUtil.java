// Stand-in for the IM SDK's structured log writer: joins the "|"-separated keys with the values
// and writes one line to android.util.Log at the given level.
package io.rong.common.fwlog;

import android.util.Log;

public class LogSplitUtil {
    public static void write(int level, String tag, String keys, Object... values) {
        StringBuilder line = new StringBuilder();
        String[] names = keys == null ? new String[0] : keys.split("\\|");
        for (int i = 0; i < names.length || values != null && i < values.length; i++) {
            if (line.length() > 0) line.append(", ");
            line.append(i < names.length ? names[i] : "?").append('=')
                    .append(values != null && i < values.length ? values[i] : "");
        }
        Log.println(Math.max(Log.VERBOSE, Math.min(level, Log.ASSERT)), tag, line.toString());
    }
}
