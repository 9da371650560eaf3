package cn.rongcloud.rtc.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Reads the CPU core count and per-core frequencies from sysfs. An unreadable file gives 0 or -1
 * rather than an exception.
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * Matches per-core directories such as "cpu0" or "cpu12". Entries like "cpufreq" and "cpuidle"
     * fail the digit check.
     */
    private static final java.io.FileFilter CPU_FILTER = new java.io.FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // accepts "cpu" followed only by digits
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };


    /**
     * 获取自己的cpu使用率
     * @param cycle 获取cpu使用率的循环次数
     * @return cpu使用率, 0-100
     */
    public static float getProcessCpuRate(int cycle) {

        long time = System.currentTimeMillis();

        // The rate comes from where each core's current frequency sits between its min and max,
        // not from process time. For example, a core at 1200000 with limits 300000 and 2100000
        // scores 50, weighted by 1/coresSize.
        int coresSize = getNumberOfCPUCores();
        float[] results = new float[cycle];


        for (int num = 0; num < cycle; num++) {
            //cpu使用率, 0-100
            float rate = 0;
            //频率使用百分比
            float rate2 = 0;

            //权重, 默认每个核心的占比，均相同
            float weight = (1.0f / coresSize);

            //累计总和
            for (int i = 0; i < coresSize; i++) {
                //当前频率
                long freq = getAvaiableCoreCurFreq(i);
                //最大频率
                long maxFreq = getCoreMaxFreq(i);
                //最小频率
                long minFreq = getCoreMinFreq(i);

                // If any core has no readable max, or its min equals its max, the whole result is
                // 0. This also prevents a division by zero below.
                if (maxFreq == 0 || maxFreq - minFreq == 0) {
                    return 0;
                }

                // 方式1. ((freq - minFreq) / (maxFreq - minFreq)) * 100%

                // 方式2. (freq / maxFreq) * 100%


                float p = weight * ((freq - minFreq) / (float)(maxFreq - minFreq));

                // p already carries the core's weight, so rate sums to 0-100 across cores while
                // each current frequency stays within its limits.
                rate += p * 100;
                rate2 += freq * 100.0f / maxFreq;
            }

            results[num] = rate;
        }

        //选取N次cpu使用率的中位数代表cpu使用情况
        Arrays.sort(results);

        // This is the median after sorting. For cycle 5 it is index 2; for an even cycle it is the
        // lower middle, e.g. index 1 of 4.
        return results[(cycle - 1) / 2];
    }


    /**
     * 获取 CPU 最小频率（单位KHZ）
     * @param cpuIndex cpu对应的索引, "/sys/devices/system/cpu/cpu" + cpuIndex
     * @return 最小频率, 读取失败时为0
     */
    public static long getCoreMinFreq(int cpuIndex) {
        // Values are in kHz. A failed read gives "" and an empty file gives null; both map to 0.
        String value = readProcFile("/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/cpuinfo_min_freq");
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    /**
     * 获取 CPU 最大频率（单位KHZ）
     * @param cpuIndex cpu对应的索引, "/sys/devices/system/cpu/cpu" + cpuIndex
     * @return 最大频率, 读取失败时为0
     */
    public static long getCoreMaxFreq(int cpuIndex) {

        String value = readProcFile("/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/cpuinfo_max_freq");
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    /**
     * 实时获取 CPU 当前频率（单位KHZ）
     * @param cpuIndex cpu对应的索引, "/sys/devices/system/cpu/cpu" + cpuIndex
     * @return Long
     */
    public static long getAvaiableCoreCurFreq(int cpuIndex) {
        String value = readProcFile("/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/scaling_cur_freq");
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    /**
     * Gets the number of cores(CPU) available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or -1 if failed to get result
     */
    public static int getNumberOfCPUCores() {
        int numCores;
        // API 10 and below count as one core without reading sysfs.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Gingerbread and below are treated as single core.
            numCores = 1;
        } else {
            try {
                // Order matters: "possible" first, then "present", then counting cpuN directories.
                // Each runs only when the previous one gave -1.
                numCores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
                if (numCores == -1) {
                    numCores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
                }
                if (numCores == -1) {
                    numCores = getCoresFromCPUFileList();
                }
            } catch(SecurityException | NullPointerException e) {
                numCores = -1;
            }
        }
        return numCores;
    }

    private static int getCoresFromCPUFileList() {
        return new File("/sys/devices/system/cpu").listFiles(CPU_FILTER).length;
    }

    private static String readProcFile(String fileUrl) {
        FileInputStream is = null;
        BufferedReader buf = null;
        String fileContents = "";
        try {
            is = new FileInputStream(fileUrl);
            buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is read; these sysfs values sit on one line.
            fileContents = buf.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(is);
            closeStream(buf);
        }
        return fileContents;
    }

    private static int getCoresFromFileInfo(String fileLocation) {
        FileInputStream is = null;
        BufferedReader buf = null;
        int res = -1;
        try {
            is = new FileInputStream(fileLocation);
            buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            res = getCoresFromFileString(fileContents);
        } catch (IOException e) {
            res = -1;
        } finally {
            closeStream(is);
            closeStream(buf);
        }
        return res;
    }

    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Error closing, nothing more to do.
            }
        }
    }

    // parses a range like "0-7" into a core count
    private static int getCoresFromFileString(String str) {
        // Only ranges starting at 0 are accepted, and "0-7" gives 8. "0" alone or "0-3,5" give -1,
        // so the caller falls back.
        if(str != null && str.matches("0-[\\d]+$")) {
            return Integer.valueOf(str.substring(2)) + 1;
        }
        return -1;
    }

}
