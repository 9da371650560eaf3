/*
 * Chooses the concrete checker once, in the constructor, from DisplayUtil.isRotationMode(), then
 * forwards both interface calls to it. A later change of rotation mode does not affect an existing
 * instance.
 */
package com.alibaba.security.biometrics.face.auth.camera.check;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;

public class CameraCheckerFactory implements CameraChecker {

    CameraChecker checker;

    public CameraCheckerFactory(Context context) {
        boolean isRotation = DisplayUtil.isRotationMode();
        if (isRotation) {
            // RotationCameraChecker only calls the parent, so both branches run the same
            // DefaultCameraChecker logic.
            checker = new RotationCameraChecker(context);
        } else {
            checker = new DefaultCameraChecker(context);
        }
    }

    @Override
    public int getErrorCode() {
        return checker.getErrorCode();
    }

    @Override
    public boolean check(Bundle bundle) {
        return checker.check(bundle);
    }
}
