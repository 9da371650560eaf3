/*
 * Creates a BitmapRegionDecoder on request, which may fail with IOException, and reports an int
 * array of image information and an angle.
 */
package me.nereo.multi_image_selector.view.largeImage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface BitmapDecoderFactory {
    /**
     * 获取BitmapRegionDecoder实例
     *
     * @return BitmapRegionDecoder实例
     */
    BitmapRegionDecoder made() throws IOException;
    int[] getImageInfo();
    int getAngle();
}
