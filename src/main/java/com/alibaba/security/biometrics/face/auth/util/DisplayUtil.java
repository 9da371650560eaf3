package com.alibaba.security.biometrics.face.auth.util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Screen and camera geometry. The back-camera and rotation-angle configs are lists of
 * "model" and "model:angle" entries separated by ',' or ';': a device whose Build.MODEL is listed
 * uses its back camera (rotation mode), or rotates captured images by the listed angle.
 */
public class DisplayUtil {
    public static int captureRotation = 0;
    private static String backCameraConfig;
    private static String rotationAngleConfig;

    public static void setBackCameraConfig(String config) {
        backCameraConfig = config;
    }

    public static void setRotationAngleConfig(String config) {
        rotationAngleConfig = config;
    }

    public static boolean isRotationMode() {
        return entryFor(backCameraConfig) != null;
    }

    public static int getRotationAngle() {
        String entry = entryFor(rotationAngleConfig);
        if (entry == null || entry.indexOf(':') < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(entry.substring(entry.indexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String entryFor(String config) {
        if (config == null) {
            return null;
        }
        for (String entry : config.split("[,;]")) {
            String model = entry.split(":")[0].trim();
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return entry;
            }
        }
        return null;
    }

    private static int displayDegrees(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Clockwise angle that turns a captured frame upright.
     */
    public static int getCaptureRotation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayDegrees(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Angle for Camera.setDisplayOrientation; with fitPreview the front camera's mirroring is
     * compensated.
     */
    public static int getDisplayOrientation(Context context, boolean fitPreview, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayDegrees(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && fitPreview) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static float getScreenRate(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.heightPixels, dm.widthPixels) / (float) Math.max(1, Math.min(dm.heightPixels, dm.widthPixels));
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
