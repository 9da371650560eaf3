/*
 * Paces a loop to fixed ticks counted from the first call: each wait sleeps until baseTime + n ×
 * interval and returns n × interval, so a late iteration shortens the next sleep instead of adding
 * drift.
 */
package cn.rongcloud.rtc.utils;

import android.os.SystemClock;

/**
 * 超时规避辅助工具
 * 作用将一段时间乘以次数保证 不会出现误差
 * 例如用于发送包的循环。
 * 缺陷：
 * 每次循环都会阻塞一定时间
 * {@link #waitToNextInterval()}的耗时越长，
 * 改方法的时间误差就越大
 */
public class TimeCorrector {

    private long interval;
    private long baseTime = 0;
    private long elapsedTime = 0;

    public TimeCorrector(long interval) {
        this.interval = interval;
    }

    /**
     * 阻塞并等待下一个周期的到来
     * @return 返回当前经过的时间，包含本次等待的时间
     */
    public long waitToNextInterval() {
        if(baseTime == 0){
            baseTime = SystemClock.elapsedRealtime();
        }

        elapsedTime += interval;
        long waitTime = baseTime + elapsedTime - SystemClock.elapsedRealtime();

        // Behind schedule means no sleep: with interval 20 and a third call at 70 ms, the target
        // is 60, so the wait becomes 0.
        if (waitTime <= 0) {
            waitTime = 0;
        }

        SystemClock.sleep(waitTime);

        return elapsedTime;
    }

}
