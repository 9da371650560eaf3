package cn.rongcloud.rtc.utils;

import cn.rongcloud.rtc.core.Camera1Enumerator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class RongRTCUtils {
    /** Raised when the app sets its own bit rates or frame rate; releaseAll lowers them. */
    public static boolean customRate = false;
    public static boolean customFPS = false;
    /** The camera the app asked for; -1 lets the SDK pick (front first). */
    public static int cameraId = -1;

    public static String StringFormat(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * The capture device name of cameraId, as the camera enumerator names it: "" when no camera
     * was asked for, "Unknown" when the device has no such camera.
     */
    public static String getDeviceName() {
        if (cameraId < 0) {
            return "";
        }
        String[] names = new Camera1Enumerator(false).getDeviceNames();
        return cameraId < names.length ? names[cameraId] : "Unknown";
    }

    /** a / b, rounded to 10 decimal places. */
    public static double div(double a, double b) {
        return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), 10, RoundingMode.HALF_UP).doubleValue();
    }

    /** Rounds to the nearest int. */
    public static int getInt(double value) {
        return (int) Math.round(value);
    }
}
