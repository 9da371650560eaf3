/*
 * Turns camera preview frames carried by a FaceFrame (YUV420sp/NV21 bytes plus width, height and
 * angle) into Android bitmaps and compressed image bytes. getImageFromFaceFrame decodes the raw
 * bytes through toBitmap and rotates them by the frame angle. From that bitmap, extractUploadImage
 * crops around the detected face and getUploadImage compresses the crop, while getGlobalImage cuts
 * a square from the whole frame and shrinks it to 160 pixels wide. toFaceUpBitmap is a separate
 * path that goes through JPEG and follows the display rotation rather than the frame angle. The
 * byte-returning methods recycle their final bitmap in a finally block after compressing it.
 */
package com.alibaba.security.biometrics.face.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.face.auth.util.BitmapUtil;
import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.face.auth.util.YUVUtil;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FaceImageUtil {

    /**
     * 提取需要上传的图片
     */
    public static Bitmap extractUploadImage(FaceFrame faceFrame) {
        // The margins are multiples of the face width: half a width to the left, right and below,
        // and a full width above. Faces wider than 256 pixels are scaled down to 256.
        Bitmap globalBitmap = getImageFromFaceFrame(faceFrame);
        Rect face = faceFrame.getDetectInfo().getFaceSize();
        return resizeFaceImage(globalBitmap, face, 0.5f, 1f, 0.5f, 0.5f, 256);
    }

    /**
     * 获取视频帧图片部分
     */
    public static byte[] getGlobalImage(FaceFrame faceFrame, Bitmap.CompressFormat compressFormat,
                                        int quality) {
        Bitmap data = null;
        Bitmap scalaedBitmap = null;
        try {
            data = getImageFromFaceFrame(faceFrame);
            // The square's side is the full bitmap width. Its top is placed so the face centre
            // sits three fifths of a side below it, then pulled up so the square ends at the
            // bottom edge. For a 480x640 bitmap, faceY 400 gives y = 400 - 288 = 112. faceY 200
            // gives a negative offset, so y stays 0. faceY 600 gives 312, but 312 + 480 > 640, so
            // y becomes 160.
            int faceY = faceFrame.getFaceSize().centerY();
            int w, h, x = 0, y = 0;
            int max = data.getWidth();
            if (faceY - (max * 3 / 5) > 0) {
                y = faceY - (max * 3 / 5);
            }
            if (y + max > data.getHeight()) {
                y = data.getHeight() - max;
            }
            h = w = max;
            // Shrinks the crop to 160 pixels wide, for example 160 / 480 ≈ 0.333 for a 480-wide
            // frame.
            final float scale = 160f / max;

            LogUtil.d("getGlobalImage x=" + x + ",y=" + y + ",w=" + w + ",h=" + h + ", centerY="
                    + faceY + ",facesize=" + faceFrame.getFaceSize());
            scalaedBitmap = BitmapUtil.resizeBitmap(data, x, y, w, h, scale);
            return BitmapUtil.compressToBytes(scalaedBitmap, compressFormat, quality);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportError(e);
            return null;
        } finally {
            if (data != null) {
                data.recycle();
            }
            if (scalaedBitmap != null) {
                scalaedBitmap.recycle();
            }
        }
    }

    /**
     * 对图片进行裁剪
     *
     * @param originalBitmap 原图
     * @param face           脸部区域
     * @param leftRatio      向左侧裁剪的比例
     * @param topRatio       向上侧裁剪的比例
     * @param rightRatio     向右裁剪的比例
     * @param bottomRatio    向下裁剪的比例
     * @param resizeValue    如果脸部宽度大于该值, 则缩小图片
     */
    public static Bitmap resizeFaceImage(Bitmap originalBitmap, Rect face, float leftRatio,
                                         float topRatio,
                                         float rightRatio, float bottomRatio, int resizeValue) {
        // Each margin is its ratio times the face width, even for top and bottom. The expanded box
        // is clamped to the bitmap, cropped and scaled, and face is rewritten in place to its
        // position inside the returned bitmap. Example: face (100,150)-(300,350) in a 480x640
        // bitmap with ratios 0.5, 1, 0.5, 0.5 gives left 0, right min(480,400)=400, top
        // max(-50,0)=0 and bottom 450. That is a 400x450 crop at scale 1, since 200 ≤ 256.
        final int faceWidth = face.width();
        final int bitmapWidth = originalBitmap.getWidth();
        final int bitmapHeight = originalBitmap.getHeight();

        final int left = Math.max((int) (face.left - faceWidth * leftRatio), 0);
        final int right = Math.min(bitmapWidth, (int) (face.right + faceWidth * rightRatio));
        final int top = Math.max((int) (face.top - faceWidth * topRatio), 0);
        final int bottom = Math.min(bitmapHeight, (int) (face.bottom + faceWidth * bottomRatio));
        final int w = right - left;
        final int h = bottom - top;
        float scale = 1.0f;
        // Only shrinks, never enlarges: a 512-wide face with resizeValue 256 gives scale 0.5,
        // while a 200-wide face keeps 1.
        if (faceWidth > resizeValue) {
            scale = resizeValue / (float) faceWidth;
        }

        LogUtil.d("resizing, w=" + bitmapWidth + ",h=" + bitmapHeight + ",left=" + face.left + ", "
                + "top=" + face.top + ",right=" + face.right + ", bottom" + face.bottom);
        LogUtil.d("resizing left=" + left + ", top=" + top + ",right=" + right + ", bottom="
                + bottom + ",scale=" + scale);
        Bitmap scalaedBitmap = BitmapUtil.resizeBitmap(originalBitmap, left, top, w, h, scale);
        // The rect is rewritten only when a bitmap came back; otherwise the caller's face keeps
        // its frame coordinates.
        if (scalaedBitmap != null) {
            // These offsets must be taken from the old face bounds, before the fields are
            // overwritten below, because face.width() and face.height() read those same fields. In
            // the example they are 100, 150, 300 and 350, each then multiplied by the scale.
            final int rleft = face.left > left ? face.left - left : 0;
            final int rtop = face.top > top ? face.top - top : 0;
            final int rRight = face.width() + rleft;
            final int rbottom = face.height() + rtop;

            face.left = (int) (scale * rleft);
            face.right = (int) (scale * rRight);
            face.top = (int) (scale * rtop);
            face.bottom = (int) (scale * rbottom);
        }
        return scalaedBitmap;
    }

    /**
     * 从Frame中获取对应的图片
     */
    public static Bitmap getImageFromFaceFrame(FaceFrame faceFrame) {
        Bitmap globalBitmap = null;
        byte[] imageData = faceFrame.getImageData();
        int w = faceFrame.getImageWidth();
        int h = faceFrame.getImageHeight();
        int rotateAngle = faceFrame.getImageAngle();

        globalBitmap = toBitmap(imageData, w, h);
        // Only angles of exactly 90 or 270 rotate; 0, 180 or any other value leave the bitmap as
        // decoded. A 90 or 270 turn swaps the dimensions, so a 640x480 frame comes back 480x640.
        if (globalBitmap != null && globalBitmap.getWidth() > 0 && globalBitmap.getHeight() > 0) {
            // 默认都是竖屏的, 如果是横屏的方向, 则需要根据方向先矫正图片的角度
            if (rotateAngle == 270) {
                Matrix m = new Matrix();
                m.preRotate(270);
                globalBitmap = Bitmap.createBitmap(globalBitmap, 0, 0, globalBitmap.getWidth(),
                        globalBitmap.getHeight(),
                        m, true);
            } else if (rotateAngle == 90) {
                Matrix m = new Matrix();
                m.preRotate(90);
                globalBitmap = Bitmap.createBitmap(globalBitmap, 0, 0, globalBitmap.getWidth(),
                        globalBitmap
                                .getHeight(),
                        m, true);
            }
        }
        return globalBitmap;
    }

    /**
     * 将yuv数据经jpg转换为bitmap
     */
    public static Bitmap toFaceUpBitmap(byte[] yuv, int width, int height) {
        LogUtil.d("toBitmap " + width + ", h=" + height + ", angle="
                + DisplayUtil.getRotationAngle());
        YuvImage yuvImage = new YuvImage(yuv, android.graphics.ImageFormat.NV21, width, height,
                null);
        if (yuvImage != null) {
            ByteArrayOutputStream bos = null;
            Bitmap bitmap = null;
            try {
                bos = new ByteArrayOutputStream();
                // Encodes the whole width x height area to JPEG at quality 100 and decodes it
                // back. DisplayUtil.getRotationAngle() is read again for each of the two checks
                // below.
                yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, bos);
                bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
                if (DisplayUtil.getRotationAngle() == 270) {
                    // 旋转角度的bitmap
                    Matrix m = new Matrix();
                    m.preRotate(270);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                }
                if (DisplayUtil.getRotationAngle() == 90) {
                    // 旋转角度的bitmap
                    Matrix m = new Matrix();
                    m.preRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                }
                return bitmap;
            } catch (Throwable e) {
                // Any failure is printed and the method falls through to return null; the stream
                // is closed in finally either way.
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * 将yuv数据转换为bitmap
     *
     * @param data   yuv数据
     * @param width  宽
     * @param height 高
     */
    public static Bitmap toBitmap(byte[] data, int width, int height) {
        // Each row is width*4 bytes plus the padding that would round width*3 up to a multiple of
        // 4. Width 640 gives 1920 % 4 = 0, so 2560 bytes per row. Width 641 gives 1923 % 4 = 3, so
        // one byte of padding and 2565 bytes per row. The array therefore always holds at least
        // width*4*height bytes, which an ARGB_8888 bitmap of that size needs.
        byte[] arr = new byte[((width * 3 % 4 != 0 ? 4 - width * 3 % 4 : 0) + width * 4) * height];
        YUVUtil.yuv420spToRgb(arr, data, width, height);
        ByteBuffer buffer = ByteBuffer.wrap(arr);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer copies bytes as-is into the bitmap's native pixel layout, so the
        // first width*height*4 bytes of arr are taken directly as pixels.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * 对图片进行处理, 并压缩
     */
    public static byte[] getUploadImage(FaceFrame faceFrame, Bitmap.CompressFormat compressFormat,
                                        int quality) {
        // This call sits outside the try, so a failure while building the crop propagates to the
        // caller instead of returning null.
        Bitmap scalaedBitmap = extractUploadImage(faceFrame);
        try {
            return BitmapUtil.compressToBytes(scalaedBitmap, compressFormat, quality);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The crop is recycled after compression, whether or not compression succeeded.
            if (scalaedBitmap != null) {
                scalaedBitmap.recycle();
            }
        }
        return null;
    }
}
