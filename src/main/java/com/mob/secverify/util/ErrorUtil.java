package com.mob.secverify.util;

import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.utils.VerifyUtils;

public class ErrorUtil {
    public static String getErrorCode(VerifyException e) {
        return VerifyUtils.getErrorCode(e);
    }

    public static String getErrorMessage(VerifyException e) {
        return VerifyUtils.getErrorMessage(e);
    }
}
