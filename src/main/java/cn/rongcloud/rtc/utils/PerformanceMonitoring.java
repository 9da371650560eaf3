/*
 * Samples CPU usage for the whole device and for one process id. countCpuData picks a path: on
 * Android O and later it stores the median frequency-based estimate from
 * DeviceUtils.getProcessCpuRate(5); earlier versions read jiffy counters from /proc/stat and
 * /proc/<pid>/stat and derive rates from the difference between consecutive samples. The getters
 * return the last computed values, so on the older path countCpuData must run at least twice
 * before getProcRate or getAppRate holds anything but 0. relase closes the files that are kept
 * open between samples; a later sample reopens them.
 */
package cn.rongcloud.rtc.utils;

import android.os.Build;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PerformanceMonitoring {
    private final int mPid;
    /**
     * Opened on the first sample and kept open; later samples seek back to 0 and reread from the
     * start.
     */
    private RandomAccessFile mProcStatFile;
    private RandomAccessFile mAppStatFile;

    private String[] mSa ;
    private long mTotal ;
    private long mWork ;

    private long mAppWork;

    private long mTotalPre ;
    private long mWorkPre ;
    private long mAppWorkPre;

    private long mTotalT ;
    private long mWorkT;
    private long mAppWorkT;

    private float mProcRate;
    private float mAppRate;

    private float mCpuRate;

    /**
     * Fixed at construction and used by countCpuData to choose the sampling path.
     */
    private final boolean mAboveAndroidO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public PerformanceMonitoring(int pid) {
        this.mPid = pid;
    }

    public void countCpuData() {
        if (isAboveAndroidO()) {
            onCountCpuDataForO();
        } else {
            onCountCpuData();
        }
    }

    private void onCountCpuDataForO() {
        mCpuRate = DeviceUtils.getProcessCpuRate(5);
    }

    private void onCountCpuData() {
        try {
            if (null != mProcStatFile && null != mAppStatFile) {
                mProcStatFile.seek(0);
                mAppStatFile.seek(0);
            } else {
                mProcStatFile = new RandomAccessFile("/proc/stat", "r");
                mAppStatFile = new RandomAccessFile("/proc/" + mPid + "/stat", "r");
            }
            // The first line of /proc/stat is the aggregate cpu line: index 0 is the label, 1 to 3
            // (user, nice, system) count as work, and 4 to 7 (idle, iowait, irq, softirq) are
            // added to form the total.
            mSa = mProcStatFile.readLine().split("[ ]+", 9);
            mWork = toLong(mSa[1]) + toLong(mSa[2]) + toLong(mSa[3]);
            mTotal = mWork + toLong(mSa[4]) + toLong(mSa[5]) + toLong(mSa[6])
                    + toLong(mSa[7]);
            // Indexes 13 to 16 of the process stat line are utime, stime, cutime and cstime; the
            // limit of 18 leaves the remaining fields together in the last slot.
            mSa = mAppStatFile.readLine().split("[ ]+", 18);
            mAppWork = toLong(mSa[13]) + toLong(mSa[14]) + toLong(mSa[15])
                    + toLong(mSa[16]);
            // The first sample only records baselines. Later, if total rises by 1000, work by 250
            // and app work by 50, procRate is 25 and appRate is 5.
            if (mTotalPre != 0) {
                mTotalT = mTotal - mTotalPre;
                mWorkT = mWork - mWorkPre;
                mAppWorkT = mAppWork - mAppWorkPre;
                mProcRate = restrictPercentage(mWorkT * 100f / mTotalT);
                mAppRate = restrictPercentage(mAppWorkT * 100f / mTotalT);
            }
            mTotalPre = mTotal;
            mWorkPre = mWork;
            mAppWorkPre = mAppWork;
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Values above 100 become 100 and values below 0 become 0.
     */
    private Float restrictPercentage(float percentage) {
        if (percentage > 100) {
            return 100F;
        }
        if (percentage < 0) {
            return 0F;
        }
        return percentage;
    }

    /**
     * An unparsable field counts as 0 instead of aborting the whole sample.
     */
    private Long toLong(String str) {
        Long l;
        try {
            l = Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            l = 0L;
        }
        return l;
    }

    /**
     * Nulling the fields after closing makes the next onCountCpuData open fresh files instead of
     * seeking on closed ones.
     */
    public void relase(){
        close(mProcStatFile);
        close(mAppStatFile);
        mProcStatFile = null;
        mAppStatFile = null;
    }
    private void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAboveAndroidO() {
        return mAboveAndroidO;
    }

    public float getProcRate() {
        return mProcRate;
    }

    public float getAppRate() {
        return mAppRate;
    }

    public float getCpuRate() {
        return mCpuRate;
    }

}
