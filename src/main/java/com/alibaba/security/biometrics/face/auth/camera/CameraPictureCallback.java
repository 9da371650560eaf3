/*
 * Receives the JPEG bytes of a picture taken through CameraMgr.takePicture.
 */
package com.alibaba.security.biometrics.face.auth.camera;

public interface CameraPictureCallback {
    void onPictureTaken(byte[] data);
}
