/*
 * Static helpers that format integers for display and handle numbers: seconds become a zero-padded
 * minutes:seconds clock, large counts become a compact form in units of ten thousand with a "w"
 * suffix, strings are checked for being all digits, and random integers are drawn below a bound.
 */
package com.draralio.sdk.common.util;

import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Pattern;

public class YLMathUtil {

    /**
     * Minutes are not capped at 59, so 3725 gives 62:05.
     */
    public static String secondTimeToString(int second) {

        int min = second / 60;
        int sec = second % 60;
        StringBuilder stringBuilder = new StringBuilder();
        if (min < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(min).append(":");
        if (sec < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(sec);
        return stringBuilder.toString();
    }

    /**
     * Counts of 10000 or more are shown in ten-thousands with one truncated tenth digit: 12345
     * gives 1.2w, and 30000 gives 3w because a zero tenth digit is dropped.
     */
    public static String toRoundString(int ori) {
        if (ori < 10000) {
            return "" + ori;
        } else {
            StringBuilder s = new StringBuilder();
            s.append(ori / 10000);
            int b = (ori / 1000) % 10;
            if (b != 0) {
                s.append(".");
                s.append(b);
            }
            s.append("w");
            return s.toString();
        }
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // matches() must cover the whole string, so signs, decimal points and spaces all
            // return false.
            Pattern pattern = Pattern.compile("[0-9]+");
            return pattern.matcher(str).matches();
        }
    }

    /**
     * Returns 0 to bound-1, and Random.nextInt throws IllegalArgumentException when bound is zero
     * or negative.
     */
    public static int randomInt(int bound) {
        Random random = new Random();
        return random.nextInt(bound);
    }
}
