/*
 * Fits a video of vw by vh into a container of cw by ch and returns {width, height}.
 */
package com.draralio.sdk.player.utils;

public class Utils {

    public static int[] getFinalSize(int vw, int vh, int cw, int ch) {
        float fixedRatio = ch * 1.0f / cw;
        float ratio = vh * 1.0f / vw;
        int width;
        int height;
        // A landscape container fills its height, so a 1920x1080 video in 1080x607 gives width
        // 1079. A portrait container fills its height only when its ratio exceeds the video's by
        // under 0.3, so 1000x1600 in 1080x1920 gives 1200x1920; otherwise it fills the width.
        if (cw >= ch) {
            height = ch;
            width = (int) (vw * 1.0f / vh * height);
        } else {
            if (fixedRatio - ratio > 0 && fixedRatio - ratio < 0.3f) {
                height = ch;
                width = (int) (vw * 1.0f / vh * height);
            } else {
                width = cw;
                height = (int) (vh * 1.0f / vw * width);
            }
        }
        return new int[]{width, height};
    }

}
