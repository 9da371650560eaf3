package com.alibaba.security.biometrics;

import com.alibaba.security.biometrics.face.auth.util.CpuUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's /proc/cpuinfo, which Robolectric's phone does not serve (CpuUtil would read the
 * machine's own): CpuUtil.supportsNeon() answers as the ARM phone that Robolectric emulates, NEON present.
 * Only a test sets {@link #neon} to false, for a phone without NEON.
 */
@Implements(CpuUtil.class)
public class ShadowCpuUtil {
    public static boolean neon = true;

    @Implementation
    protected static boolean supportsNeon() {
        return neon;
    }
}
