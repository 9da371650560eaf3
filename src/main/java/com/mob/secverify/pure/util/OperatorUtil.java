package com.mob.secverify.pure.util;

import com.mob.secverify.pure.exception.VerifyException;
import com.mob.secverify.utils.VerifyUtils;

public class OperatorUtil {
    public static int getOperatorType() {
        return VerifyUtils.getOperatorType();
    }

    /**
     * Index 0 CTCC, 1 CUCC, 2 CMCC; 1 when that operator can not be used.
     */
    public static int[] getSimStates() {
        return VerifyUtils.getUnavailableOperatorSdks();
    }

    public static String getErrorCode(VerifyException e) {
        return VerifyUtils.getErrorCode(e);
    }

    public static String getErrorMessage(VerifyException e) {
        return VerifyUtils.getErrorMessage(e);
    }
}
