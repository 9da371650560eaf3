/*
 * Turns millisecond or second counts into display strings, and formats timestamps with a pattern
 * the caller supplies to SimpleDateFormat.
 */
package com.draralio.sdk.player.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
    /**
     * Input is milliseconds, so 125000 gives "02:05". Minutes are not capped at 59, so 3725000
     * gives "62:05".
     */
    public static String convertTime(int time) {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time),
                    TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
    }


    /**
     * 获取格式化后的时间戳
     *
     * @param millTime 时间戳
     * @return 格式化后的时间
     */
    public static String get(long millTime, String format) {
        // Stays null when the pattern is rejected, since the exception is only printed.
        String s = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            s = sdf.format(new Date(millTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * @return 00:00:00
     */
    public static String getFormatTimeStr(int videoTotalTime) {
        // Input is seconds: 3725 gives "01:02:05", while 125 gives "02:05" with no hour field.
        int hour;
        int minute;
        int second;

        second = videoTotalTime % 60;
        minute = (videoTotalTime / 60) % 60;
        hour = (videoTotalTime / 3600);

        String str = null;
        try {
            if (hour > 0) {
                str = String.format("%02d:%02d:%02d", hour, minute, second);
            } else
                str = String.format("%02d:%02d", minute, second);
        } catch (Exception e) {
        }
        return str;
    }

}
