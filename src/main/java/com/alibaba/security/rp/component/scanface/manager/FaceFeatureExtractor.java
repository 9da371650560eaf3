/*
 * Extracts a face feature from an encoded image and keeps it for later reads, and separately sets
 * up a face recognizer with a model path. loadFeature decodes the image string to bytes and then
 * to a Bitmap, runs extractFeature on the recognizer obtained from FaceRecognizerFactory, and
 * stores the result for getFeature. initRecognizer lazily creates, initializes and caches its own
 * recognizer in the recognizer field; loadFeature does not read that field.
 */
package com.alibaba.security.rp.component.scanface.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.security.biometrics.facerecognition.FaceFeature;
import com.alibaba.security.biometrics.facerecognition.FaceRecognizerFactory;
import com.alibaba.security.biometrics.facerecognition.IFaceRecognizer;
import com.alibaba.security.rp.utils.CodecUtils;

public class FaceFeatureExtractor {

    private String imageKey;
    private FaceFeature feature;
    private String modelPath;

    public FaceFeatureExtractor(String modelPath) {
        this.modelPath = modelPath;
    }

    public FaceFeature getFeature() {
        return feature;
    }

    /**
     * imageKey is set before decoding, so a repeated key returns false without retrying even if
     * the earlier load failed, while a null key never matches and always loads. On any false
     * result feature keeps its previous value, so getFeature may return a feature from an earlier
     * image.
     */
    public boolean loadFeature(String key, String image) {
        if (key != null && key.equals(imageKey)) {
            return false;
        }

        imageKey = key;

        byte[] imageBytes = CodecUtils.decode(image);
        if (imageBytes == null) {
            return false;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (bmp == null) {
            return false;
        }

        if (imageBytes != null) {
            IFaceRecognizer recognizer = FaceRecognizerFactory.getInstance();
            if (recognizer == null) {
                return false;
            }

            feature = recognizer.extractFeature(bmp);
            if (feature == null) {
                return false;
            }
        }

        return true;
    }

    protected IFaceRecognizer recognizer;

    /**
     * Returns the cached recognizer when one exists. A non-zero init result clears the field and
     * returns null, so the next call starts over with the factory. context is used only during
     * that first init.
     */
    public IFaceRecognizer initRecognizer(Context context) {
        if (recognizer == null) {
            recognizer = FaceRecognizerFactory.getInstance();
            if (recognizer == null) {
                Log.e("FaceRecognizer", "Failed to init FaceRecognizer, FaceRecognizerFactory.getInstance() return null");
                return null;
            }

            Bundle initBundle = new Bundle();
            if (modelPath != null) {
                initBundle.putString("KEY_FACEMODEL_PATH", modelPath);
            }
            int result = recognizer.init(context, initBundle);
            if (result != 0) {
                Log.e("FaceRecognizer", "Failed to init FaceRecognizer, result=" + result + ", version=" + recognizer.getVersion());
                recognizer = null;
            }
        }
        return recognizer;
    }
}
