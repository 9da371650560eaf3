package com.alibaba.security.biometrics.face.auth.countdown;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Turns the NV21 frames of a session into JPEG images for the result.
 */
public class FrameSaver {
    protected Context context;

    public FrameSaver(Context context) {
        this.context = context;
    }

    public byte[] toJpeg(byte[] nv21, int width, int height, int quality) {
        if (nv21 == null || nv21.length < width * height * 3 / 2) {
            return nv21;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), quality, out);
        return out.toByteArray();
    }
}
