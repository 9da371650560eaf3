/*
 * Reads display metrics for a context and converts between dp, sp and pixels. Every metric getter
 * goes through getDisplayMetrics, which falls back to a mostly zero metrics object when the window
 * service lookup throws a NullPointerException. Width and height are cached in static fields after
 * the first positive reading. Separate helpers report orientation, screen-on and keyguard state,
 * and size a view's height from its width.
 */
package com.draralio.sdk.common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FSScreen {

    private static final String TAG = "FSScreen";
    private static int width;
    private static int height;

    /**
     * 获取屏幕信息.DisplayMetrics是个基本bean类,描述
     * 有关显示的一般信息，例如它的大小，密度和字体缩放。
     */
    private static DisplayMetrics getDisplayMetrics(Context ctx) {
        DisplayMetrics metrics;
        // Only a NullPointerException is caught, as when the window service comes back null; other
        // exceptions reach the caller.
        try {
            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
        } catch (NullPointerException e) {
            FSLogcat.e(TAG, e.getMessage());
            // With this fallback density is 0, so dip2px yields 0 and px2dip divides by zero in
            // float, which the int cast turns into Integer.MAX_VALUE for a positive px.
            metrics = new NullDisplayMetrics();
        }
        return metrics;
    }

    /**
     * 获取屏幕方向: 横屏返回2, 竖屏返回1, 其他返回0
     */
    public static int getScreenOrizanter(Context ctx) {
        Configuration mConfiguration = ctx.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return 2;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        }
        return 0;
    }

    public static float getScreenDpi(Context ctx) {
        DisplayMetrics dm = getDisplayMetrics(ctx);
        float dpi = dm.densityDpi;
        return dpi;
    }

    /**
     * 获取屏幕密度
     */
    public static float getScreenDensity(Context ctx) {
        DisplayMetrics dm = getDisplayMetrics(ctx);
        return dm.density;
    }

    /**
     * 获取屏幕scaledDensity
     */
    public static float getScreenScaledDensity(Context ctx) {
        DisplayMetrics dm = getDisplayMetrics(ctx);
        return dm.scaledDensity;
    }

    public static int getScreenWidth(Context ctx) {
        // The cache only keeps a positive value, so a zero from the fallback is retried on the
        // next call; once set it is not refreshed, so a later rotation keeps the first reading.
        if (width > 0) {
            return width;
        } else {
            DisplayMetrics dm = getDisplayMetrics(ctx);
            width = dm.widthPixels;
            return width;
        }
    }

    public static int getScreenHeight(Context ctx) {
        if (height > 0) {
            return height;
        } else {
            DisplayMetrics dm = getDisplayMetrics(ctx);
            height = dm.heightPixels;
            return height;
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为px
     */
    public static int dip2px(Context ctx, int dip) {
        float density = getScreenDensity(ctx);//当前屏幕密度因子
        // Adding 0.5 before truncation rounds to nearest for non-negative values: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dip * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为px(dip)
     */
    public static float dip2px(Context ctx, float dip) {
        float density = getScreenDensity(ctx);//当前屏幕密度因子
        // The float variant keeps the +0.5 but never truncates, so 10 dp at density 2 returns
        // 20.5, not 20.
        return (dip * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为dp
     */
    public static int px2dip(Context context, float px) {
        float density = getScreenDensity(context);
        // Example: 300 px at density 3 gives 100.5, truncated to 100.
        return (int) (px / density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为sp
     */
    public static int px2sp(Context context, float px) {
        // Uses scaledDensity, which includes the user's font scale, unlike px2dip.
        float scale = getScreenScaledDensity(context);
        return (int) (px / scale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     * @param sp
     * @return
     */
    public static int sp2px(Context ctx, int sp) {
        float scale = getScreenScaledDensity(ctx);
        return (int) (sp * scale + 0.5f);
    }

    /**
     * All fields are zero except densityDpi, so getScreenDpi still returns 120 after a failed
     * lookup.
     */
    static class NullDisplayMetrics extends DisplayMetrics {

        public NullDisplayMetrics() {
            widthPixels = 0;
            heightPixels = 0;
            density = 0f;
            densityDpi = 120;
            scaledDensity = 0f;
            xdpi = 0f;
            ydpi = 0f;
        }
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Any exception, including a missing service, is logged and reported as screen off.
            return powerManager.isScreenOn();
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
        return false;
    }

    /**
     * 判断锁屏
     *
     * @param context
     * @return
     */
    public static boolean isScreenLocked(Context context) {
        // There is no exception handling here, so a failed service lookup propagates to the
        // caller.
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 设置view的高按宽度值
     *
     * @param view
     * @param width
     * @param rate  width / height
     */
    public static void setHeightByWidth(View view, int width, float rate) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // rate is width over height: width 1080 with rate 16/9 gives 607; the view must already
        // have layout params, and setting them back triggers a new layout.
        lp.height = (int) (width / rate);
        view.setLayoutParams(lp);
    }
}
