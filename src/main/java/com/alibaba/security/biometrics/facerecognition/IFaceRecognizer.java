package com.alibaba.security.biometrics.facerecognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 1:1 face matching: turns a face image into a feature template.
 */
public interface IFaceRecognizer {
    /**
     * @param params KEY_FACEMODEL_PATH, the model folder
     * @return 0 when ready
     */
    int init(Context context, Bundle params);

    String getVersion();

    FaceFeature extractFeature(Bitmap bitmap);
}
