/*
 * Checks that the app holds the four permissions in MANDATORY_PERMISSIONS and keeps the outcome in
 * STATUSAUTHORITY. When the flag is false it throws a RuntimeException listing them, and the
 * public checkSelfPermission logs and returns the flag.
 */
package cn.rongcloud.rtc.utils;

import android.os.Build;

import cn.rongcloud.rtc.CenterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 检查实时音视频所需的权限。
 */
public final class BuildInfo {


    private static final String TAG = "BuildInfo";
    //所有权限
    public static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET",
            "android.permission.CAMERA"
    };

    public static boolean STATUSAUTHORITY = false;

    private static boolean checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> missingPermissions = new ArrayList<>();
                for (String permission : MANDATORY_PERMISSIONS) {
                    // A result other than 0, the platform's granted value, counts as missing.
                    // Below Android M permissions are granted at install, so the flag is simply
                    // set.
                    if (CenterManager.getInstance().getContext().checkSelfPermission(permission) != 0) {
                        missingPermissions.add(permission);
                    }
                }

                if (missingPermissions.size() == 0) {
                    // All permissions are granted (above check worked from M onwards).
                    STATUSAUTHORITY = true;
                } else {
                    STATUSAUTHORITY = false;
                }
            } else {
                STATUSAUTHORITY = true;
            }
        } catch (Exception e) {
            // An exception during the check is only logged and leaves the flag at its previous
            // value, so the code below throws unless an earlier check passed.
            e.printStackTrace();
            FinLog.e(TAG, "BuildInfo Error=" + e.getMessage());
        }
        if (!STATUSAUTHORITY){
            throw new RuntimeException("Insufficient real-time audio and video permissions.\nPlease give these permissions to your app:\n" + Arrays.toString(MANDATORY_PERMISSIONS));
        }
        return STATUSAUTHORITY;
    }

    public static boolean checkSelfPermission() {
        // checkPermissions either returns true or throws, so this method returns true whenever it
        // returns at all.
        if (!checkPermissions()){

        }

        FinLog.i(TAG, "Authorization status for all permissions: " + STATUSAUTHORITY);
        return STATUSAUTHORITY;
    }

}
