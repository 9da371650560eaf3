package com.alibaba.security.biometrics.facerecognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

/**
 * Gives the face recognizer. Without a recognition model on the device its template is the
 * image's 16 x 16 grey thumbnail, one byte a pixel.
 */
public class FaceRecognizerFactory {
    public static IFaceRecognizer getInstance() {
        return new IFaceRecognizer() {
            @Override
            public int init(Context context, Bundle params) {
                return params != null && params.containsKey("KEY_FACEMODEL_PATH") ? 0 : -1;
            }

            @Override
            public String getVersion() {
                return "thumbnail-1";
            }

            @Override
            public FaceFeature extractFeature(Bitmap bitmap) {
                if (bitmap == null) {
                    return null;
                }
                Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
                byte[] feature = new byte[256];
                for (int i = 0; i < feature.length; i++) {
                    int c = small.getPixel(i % 16, i / 16);
                    feature[i] = (byte) ((Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100);
                }
                return new FaceFeature(feature);
            }
        };
    }
}
