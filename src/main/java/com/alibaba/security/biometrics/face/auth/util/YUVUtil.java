/*
 * Converts between Android Bitmaps and YUV420 semi-planar byte buffers whose chroma is stored as
 * interleaved V,U pairs, the layout both static methods share. bitmapToYuv420sp writes a
 * full-resolution Y plane, then one V,U pair for each 2x2 pixel block, into an array the caller
 * allocates. yuv420spToRgb reads the same layout back, reuses each pair for its 2x2 block and
 * writes four bytes per pixel. Both use integer fixed-point arithmetic and clamp every channel to
 * 0..255.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;

public class YUVUtil {

    /**
     * bitmap 转换为 YUV420SP，宽或高为奇数时会减一后再转换
     *
     * @param argb 转换后的YUV420SP数据，由外部创建好传入
     * @param bmp 源数据 Bitmap
     */
    public static void bitmapToYuv420sp(byte[] argb, Bitmap bmp, boolean autoRotate) {
        // 锚点校验不通过时不做转换
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_65;
        if (anchor * anchor < 0) {
            return;
        }
        Log.d("YUVUtil", "bitmap config is " + bmp.getConfig().toString());
        try {
            // Rotates 90 degrees clockwise into a new Bitmap, so width and height swap before the
            // sizes are read below.
            if (autoRotate) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }

            final int imgWidth = bmp.getWidth();
            final int imgHeight = bmp.getHeight();
            // Both dimensions are trimmed to even so every 2x2 chroma block is complete. A 101x75
            // bitmap is converted as 100x74, dropping its last column and row, and argb must then
            // hold 100*74*3/2 = 11100 bytes.
            final int nvWidth = imgWidth % 2 == 1 ? imgWidth - 1 : imgWidth;
            final int nvHeight = imgHeight % 2 == 1 ? imgHeight - 1 : imgHeight;
            if (nvWidth > 0 && nvHeight > 0) {
                int[] pixels = new int[nvWidth * nvHeight];
                // A stride of nvWidth copies the top-left nvWidth x nvHeight crop into a packed
                // array, so pixIndex runs through it in scan order.
                bmp.getPixels(pixels, 0, nvWidth, 0, 0, nvWidth, nvHeight);
                int R, G, B, Y, U, V;
                int index = 0;
                int pixIndex = 0;
                // Chroma pairs start right after the Y plane.
                int yIndex = nvWidth * nvHeight;
                for (int j = 0; j < nvHeight; j++) {
                    for (int i = 0; i < nvWidth; i++) {
                        R = (pixels[pixIndex] & 0xff0000) >> 16;
                        G = (pixels[pixIndex] & 0xff00) >> 8;
                        B = (pixels[pixIndex] & 0xff) >> 0;

                        // The coefficients are scaled by 256, with +128 for rounding. A white
                        // pixel 255,255,255 gives Y = (56228>>8)+16 = 235 and U = V = (128>>8)+128
                        // = 128.
                        Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                        U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                        V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                        // Because of these bounds checks, a too-short argb gets truncated output
                        // instead of an exception.
                        if (index < argb.length) {
                            argb[index++] = (byte) (Y < 0 ? 0 : Y > 255 ? 255 : Y);
                        }
                        if (j % 2 == 0) {
                            // Because nvWidth is even, pixIndex has the same parity as i. One pair
                            // is therefore taken from the top-left pixel of each 2x2 block,
                            // sampled rather than averaged, and V is written before U.
                            if (pixIndex % 2 == 0 && yIndex < argb.length - 1) {
                                argb[yIndex++] = (byte) (V < 0 ? 0 : V > 255 ? 255 : V);
                                argb[yIndex++] = (byte) (U < 0 ? 0 : U > 255 ? 255 : U);
                            }
                        }
                        pixIndex++;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Errors are printed and swallowed, so argb may be left partly written.
            throwable.printStackTrace();
        }
    }

    /**
     * Decodes the layout written by bitmapToYuv420sp into rgbBuf as R,G,B,0xff per pixel. The
     * checks below require width*height*4 output bytes and width*height*3/2 input bytes, which for
     * 640x480 is 1228800 and 460800.
     */
    public static void yuv420spToRgb(byte[] rgbBuf, byte[] yuv420sp, int width, int height) {
        // 锚点校验不通过时按 rgbBuf 为空处理
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_62;
        if ((anchor + 2) * ((anchor + 1) * anchor) % 3 != 0) throw new NullPointerException("buffer 'rgbBuf' is null");
        if (rgbBuf == null) throw new NullPointerException("buffer 'rgbBuf' is null");
        if (rgbBuf.length < width * height * 4) {
            throw new IllegalArgumentException("buffer 'rgbBuf' size " + rgbBuf.length + " < minimum " + width * height * 4);
        }

        if (yuv420sp == null) throw new NullPointerException("buffer 'yuv420sp' is null");

        if (yuv420sp.length < width * height * 3 / 2) {
            throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length + " < minimum " + width * height * 3 / 2);
        }

        int yIdx = 0;
        int cLineStartIdx = width * height;
        int yVal = 0;
        int U = 0;
        int V = 0;
        for (int j = 0; j < height; j++) {
            // Rows j and j+1 share one chroma row, which j>>1 selects. Row 3 of a 640x480 frame
            // reads its pairs from 640*480 + 1*640.
            cLineStartIdx = width * height + (j >> 1) * width;

            for (int i = 0; i < width; i++) {
                yVal = (yuv420sp[yIdx] & 0xff) - 16;
                // Y values below 16 clamp to black.
                if (yVal < 0) {
                    yVal = 0;
                }
                // A new V,U pair is read on each even column and reused for the odd column after
                // it.
                if ((i & 1) == 0) {
                    V = (yuv420sp[cLineStartIdx++] & 0xff) - 128;
                    U = (yuv420sp[cLineStartIdx++] & 0xff) - 128;
                }
                // The coefficients are scaled by 1024. Y=235 with U=V=128 gives 1192*219 = 261048
                // for every channel, and 261048>>10 = 254.
                int y1192 = 1192 * yVal;
                int r = y1192 + 1634 * V;
                int g = y1192 - 833 * V - 400 * U;
                int b = y1192 + 2066 * U;

                // 262143 is 2^18-1, the largest value that still shifts down to 255.
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                rgbBuf[yIdx * 4 + 0] = (byte) (r >> 10);
                rgbBuf[yIdx * 4 + 1] = (byte) (g >> 10);
                rgbBuf[yIdx * 4 + 2] = (byte) (b >> 10);
                rgbBuf[yIdx * 4 + 3] = (byte) 0xff;
                yIdx++;
            }
        }
    }
}
