/*
 * Verifies that the device can run the camera feature and records the first reason it cannot. The
 * order is NEON support, an allowed primary ABI, the bundle's x86 opt-in, camera permission, then
 * a camera facing the needed direction. check goes through checkEnvironment, which resets
 * errorCode, so getErrorCode reflects only the latest check call. The codes are 170 (no NEON), 154
 * (unsupported CPU), 102 (no permission) and 103 (no suitable camera).
 */
package com.alibaba.security.biometrics.face.auth.camera.check;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.face.auth.util.PermissionUtil;
import com.alibaba.security.biometrics.face.auth.util.CpuUtil;
import com.alibaba.security.biometrics.util.LogUtil;

public class DefaultCameraChecker
    implements CameraChecker {

    /**
     * 错误码
     */
    private int errorCode;

    /**
     * 上下文
     */
    private Context context;

    public DefaultCameraChecker(Context context) {
        this.context = context;
    }

    private boolean checkEnvironment(Bundle bundle) {
        boolean result = false;
        // Reset so that a pass after an earlier failure reports 0 rather than the old code.
        errorCode = 0;
        if (!CpuUtil.supportsNeon()) {
            // CPU 不支持 NEON
            errorCode = 170;
            LogUtil.i("!supportNEON()" + errorCode);
        } else {
            LogUtil.d("Build.CPU_ABI:" + Build.CPU_ABI + ", Build.CPU_ABI2:" + Build.CPU_ABI2);
            // A primary ABI outside these four fails with 154 before permission or cameras are
            // examined.
            if ("armeabi-v7a".equalsIgnoreCase(Build.CPU_ABI) ||
                "armeabi"
                    .equalsIgnoreCase(Build.CPU_ABI) || "x86".equalsIgnoreCase(Build.CPU_ABI) ||
                "arm64-v8a"
                    .equalsIgnoreCase(Build.CPU_ABI)) {
                boolean isSupportX86 = false;
                if (bundle != null) {
                    // A null bundle or a missing key leaves x86 support off.
                    isSupportX86 = bundle.getBoolean("KEY_SUPPORT_X86", false);
                }
                // On x86, the device passes this step only when the caller set KEY_SUPPORT_X86 to
                // true.
                if (!isSupportX86 && CpuUtil.isX86()) {
                    // 不支持的 CPU 型号
                    errorCode = 154;
                }
                // The empty branch keeps the 154 from the x86 test and skips the remaining checks.
                if (errorCode != 0) {

                } else if (!checkCameraPermission()) {
                    // 没有相机权限
                    errorCode = 102;
                } else if (!checkBackCamera(DisplayUtil.isRotationMode())) {
                    // 没有所需朝向的相机
                    errorCode = 103;
                } else {
                    result = true;
                }
            } else {
                // 不支持的 CPU 型号
                errorCode = 154;
            }
        }
        LogUtil.i("check mErrorCode:" + errorCode);
        return result;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public boolean check(Bundle bundle) {
        return checkEnvironment(bundle);
    }

    /**
     * 是否存在当前模式所需朝向的相机
     */
    protected boolean checkBackCamera(boolean isRotation) {
        LogUtil.d("checkBackCamera=" + isRotation);
        int sdkVersion;
        try {
            sdkVersion =
                Integer.parseInt(Build.VERSION.SDK);
        } catch (Throwable e) {
            sdkVersion = 0;
            LogUtil.e(e.toString());
        }
        // An SDK of 8 or below, or an unparseable version treated as 0, skips the scan and returns
        // false, which leads to code 103.
        if (sdkVersion <= 8) {
            // 如果系统版本SDK<=8，就不能获取相机信息
        } else {
            int numCams = 0;
            try {
                numCams = Camera.getNumberOfCameras();
            } catch (Throwable e) {
                LogUtil.e(e.toString());
            }
            // If getNumberOfCameras throws, numCams stays 0 and nothing is scanned. A camera whose
            // info lookup throws is skipped, and the first matching camera ends the scan.
            for (int camId = 0; camId < numCams; camId++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                try {
                    Camera.getCameraInfo(camId, info);
                    // Non-rotation mode needs a front camera and rotation mode needs a back
                    // camera. For example, a device with only a back camera fails in non-rotation
                    // mode with 103.
                    if (!isRotation && Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                        // 非旋转模式下检测前置相机
                        return true;
                    } else if (isRotation && Camera.CameraInfo.CAMERA_FACING_BACK == info.facing) {
                        // 旋转模式下检测后置相机
                        return true;
                    }
                } catch (Throwable e) {
                    // 继续
                }
            }
        }
        return false;
    }

    /**
     * 是否有相机权限
     */
    protected boolean checkCameraPermission() {
        // Only a return value of 0 counts as granted.
        boolean result = PermissionUtil.checkCallerPermission(context,
            android.Manifest.permission.CAMERA) == 0;
        return result;
    }
}
