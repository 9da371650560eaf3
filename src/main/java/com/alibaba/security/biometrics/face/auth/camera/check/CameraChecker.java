/*
 * Contract for an environment check: call check first, then getErrorCode explains a false result.
 */
package com.alibaba.security.biometrics.face.auth.camera.check;

import android.os.Bundle;

public interface CameraChecker {

    int getErrorCode();

    boolean check(Bundle bundle);
}
