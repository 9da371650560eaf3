/*
 * Caches landscape-oriented screen dimensions as static fields: init reads them from FSScreen and
 * swaps them so Width holds the longer side.
 */
package com.draralio.sdk.common.util;

import android.content.Context;

/**
 * 获取屏幕信息的帮助类.
 */
public class FSMediaScreen {
    /**
     * 屏幕的最大宽度（横屏时 即手机的高）, 屏幕的高度（横屏时 即手机的宽）
     */
    public static int Width = 800;
    /**
     * These defaults stay in place until init runs.
     */
    public static int Height = 600;
    /**
     * 低分辨率屏幕的高度（9:16）
     */
    public static int SmallHeight;
    public static void init(Context context) {
        Width = FSScreen.getScreenWidth(context);
        Height = FSScreen.getScreenHeight(context);
        if (Width < Height) {
            int tmp = Width;
            Width = Height;
            Height = tmp;
        }
        // Example: a 1080x1920 device gives Width 1920, Height 1080 and SmallHeight 607.
        SmallHeight = (int) (Height * 9 / 16f);
    }
}
