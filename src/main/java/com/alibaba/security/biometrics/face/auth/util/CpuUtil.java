/*
 * Reports two CPU traits from device data: whether any ABI the platform lists is x86, and whether
 * /proc/cpuinfo advertises NEON or ASIMD. The two methods are independent. supportsNeon rereads
 * the file on each call and returns false on any read failure.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.os.Build;
import android.util.Log;

import com.alibaba.security.biometrics.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * CPU util
 */
public class CpuUtil {
    /**
     * 判断是否x86体系的CPU
     *
     * @return false non-x86
     */
    public static boolean isX86() {
        // The primary ABI is checked first, then the secondary ABI; neither check depends on the
        // API level.
        if ("x86".equalsIgnoreCase(Build.CPU_ABI)) {
            return true;
        }
        if ("x86".equalsIgnoreCase(Build.CPU_ABI2)) {
            return true;
        }
        Log.d("SystemUtil", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // SUPPORTED_ABIS exists from API 21, and the substring test matches both "x86" and
        // "x86_64".
        if (Build.VERSION.SDK_INT >= 21) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null) {
                for (String abi : abis) {
                    Log.d("SystemUtil", abi);
                    if (abi != null && abi.toLowerCase().contains("x86")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否 SupportsNeon，一般具有arm的设备都具有neon指令
     *
     * @return true  支持Neon居令，适合使用可以加速的库
     * false 不支持Neon指令
     */
    public static boolean supportsNeon() {
        try {
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    // Lower-casing lets a "Features" line match; splitting on single spaces
                    // exposes flags such as "neon" or "asimd".
                    String trimmedLine = line.trim().toLowerCase();
                    if (trimmedLine.startsWith("features")) {
                        String[] parts = trimmedLine.split(" ");
                        for (String part : parts) {
                            if (part.contains("neon") || "asimd".equals(part)) {
                                LogUtil.d("supportNEON() = true");
                                return true;
                            }
                        }
                        // only the first features line is inspected
                        break;
                    }
                }
            } finally {
                // The finally block closes the readers even when the method returns true from
                // inside the loop.
                br.close();
                ir.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the file cannot be opened, since the exception is caught and printed.
        LogUtil.d("supportNEON() = false");
        return false;
    }
}
