/*
 * Used when rotation mode is on, but both overrides just call the parent, so it behaves exactly as
 * DefaultCameraChecker.
 */
package com.alibaba.security.biometrics.face.auth.camera.check;

import android.content.Context;
import android.os.Bundle;

public class RotationCameraChecker extends DefaultCameraChecker {

    public RotationCameraChecker(Context context) {
        super(context);
    }

    @Override
    public int getErrorCode() {
        return super.getErrorCode();
    }

    @Override
    public boolean check(Bundle bundle) {
        return super.check(bundle);
    }
}
