package com.mob.secverify.pure.util;

import com.mob.secverify.utils.ReportSwitch;

public class PolicyUtil {
    /**
     * 0 once the user has granted the privacy policy, else 1.
     */
    public static int getPolicyState() {
        return ReportSwitch.getState();
    }
}
