package com.alibaba.security.facelivenessjni;

import android.content.Context;

import com.alibaba.security.biometrics.face.auth.util.CpuUtil;

/**
 * Loads the liveness algorithm's native library; a library that is not there reports false.
 */
public class LivenessLoader {
    private static LivenessLoader instance;

    public static boolean canLoadSystemLibrary() {
        return true;
    }

    public static boolean isX86() {
        return CpuUtil.isX86();
    }

    public static synchronized LivenessLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LivenessLoader();
        }
        return instance;
    }

    public boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
