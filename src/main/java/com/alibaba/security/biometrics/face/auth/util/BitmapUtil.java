/*
 * Bitmap helpers that mirror, crop and scale, or encode an image to bytes. Each method returns a
 * new bitmap or byte array built with the platform Bitmap, Matrix and Canvas APIs; resizeBitmap
 * can instead return its input when sizes are empty.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.alibaba.security.biometrics.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
    public BitmapUtil() {
    }

    /**
     * Mirrors left to right: the -1 x scale gives a flipped copy, which is then drawn onto a fresh
     * same-size ARGB_8888 bitmap, so the result is ARGB_8888 whatever the input's config.
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(res);
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0F, 1.0F);
        Bitmap flip = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        Rect rectSrc = new Rect(0, 0, flip.getWidth(), flip.getHeight());
        Rect rectDst = new Rect(0, 0, w, h);
        canvas.drawBitmap(flip, rectSrc, rectDst, null);
        return res;
    }

    /**
     * Crops the w by h rectangle at (x, y) and scales it on both axes, e.g. w=200, h=100,
     * scale=0.5 gives a 100 by 50 bitmap; if the source or requested size is empty, the original
     * bitmap itself is returned.
     */
    public static Bitmap resizeBitmap(Bitmap origin, int x, int y, int w, int h, float scale) {
        LogUtil.d("resizing, x=" + x + ",y=" + y + ",w=" + w + ",h=" + h + "scale=" + scale);
        Bitmap newBM = origin;
        if(origin.getWidth() > 0 && origin.getHeight() > 0 && w > 0 && h > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // createBitmap throws IllegalArgumentException when the rectangle reaches outside
            // origin.
            newBM = Bitmap.createBitmap(origin, x, y, w, h, matrix, true);
        }

        return newBM;
    }

    /**
     * maxSize is passed to compress as its quality from 0 to 100, so it does not limit the byte
     * count, and PNG ignores it.
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] arrayOfByte = (byte[])null;

        try {
            bitmap.compress(format, maxSize, baos);
            arrayOfByte = baos.toByteArray();
        } finally {
            try {
                // If compress throws, the stream is still closed and the exception propagates.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return arrayOfByte;
    }
}
