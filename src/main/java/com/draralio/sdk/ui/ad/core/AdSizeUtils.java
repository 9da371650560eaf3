/*
 * Clamps an image's width-to-height ratio into the range 16:9 to 6:1 by changing only the height.
 */
package com.draralio.sdk.ui.ad.core;

public class AdSizeUtils {
    private static final float minRatio = 16f / 9f;
    private static final float maxRatio = 6f / 1f;

    /**
     * 宽高比小于16：9，按照16：9显示，（大于最大的6：1，按照6：1显示）
     */
    public static float getImageScale(int with, int height) {
        int[] ss = new int[]{with, height};
        float scale = with / (height * 1.0f);
        // Example: 600x600 has ratio 1, below 16:9, so height becomes 337 and the result is
        // 600/337≈1.78. 1200x100 clamps to 6.
        if (scale < minRatio) {
            ss[1] = (int) (ss[0] / minRatio);
        } else if (scale > maxRatio) {
            ss[1] = (int) (ss[0] / maxRatio);
        }
        return ss[0] / (ss[1] * 1.0f);
    }
}
