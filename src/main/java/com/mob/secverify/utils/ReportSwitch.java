package com.mob.secverify.utils;

import com.mob.MobSDK;

/**
 * Reports are allowed (state 0) once the user has granted the privacy policy.
 */
public class ReportSwitch {
    public static int getState() {
        return MobSDK.getPolicyGrantResult() ? 0 : 1;
    }
}
