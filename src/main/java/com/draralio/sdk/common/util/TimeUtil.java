/*
 * Formats durations and timestamps as text for display.
 */
package com.draralio.sdk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
    /**
     * Takes milliseconds and prints total minutes, not wrapped at 60, then seconds: 3,725,000 ms
     * gives "62:05".
     */
    public static String convertTime(int mils) {
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mils),
                TimeUnit.MILLISECONDS.toSeconds(mils) % TimeUnit.MINUTES.toSeconds(1)
        );
        return hms;
    }


    /**
     * @param millTime
     * @param format
     * @return str
     */
    public static String get(long millTime, String format) {
        // Returns null when SimpleDateFormat rejects the pattern. Formatting uses the default time
        // zone and locale.
        String videoTimeStr = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            videoTimeStr = sdf.format(new Date(millTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoTimeStr;
    }

    /**
     * 秒转 00:00
     *
     * @param videoTotalTime
     * @return 00:00
     */
    public static String getFormatTimeStr(int videoTotalTime) {
        // Hours appear only when non-zero. 3725 seconds gives h 1, m 2, s 5, so "01:02:05", while
        // 125 gives "02:05".
        String videoTimeStr = null;
        int s = videoTotalTime % 60;
        int m = (videoTotalTime / 60) % 60;
        int h = videoTotalTime / 3600;

        try {
            if (h > 0) {
                videoTimeStr = String.format("%02d:%02d:%02d", h, m, s);
            } else {
                videoTimeStr = String.format("%02d:%02d", m, s);
            }
        } catch (Exception e) {

        }

        return videoTimeStr;
    }


}
