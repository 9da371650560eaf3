package cn.rongcloud.rtc.utils;

import android.hardware.Camera;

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
        if (cameraId >= Camera.getNumberOfCameras()) {
            return "Unknown";
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return "Camera " + cameraId + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                + ", Orientation " + info.orientation;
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
