/*
 * Manages one shared Android Camera for face capture: opening it, previewing onto a SurfaceHolder,
 * taking JPEG pictures and releasing it. Callers get the singleton from getInstance, optionally
 * set a CameraListener, call openCamera(Context), then startPreview, then takePicture as needed,
 * and finally stopCamera. openCamera picks the back camera in rotation mode and the front camera
 * otherwise. startPreview loads the parameters, chooses picture and preview sizes through
 * CameraSizeSelector, sets the display orientation and focus mode, and starts the preview. Most
 * failures reach the listener as onError(1014); startPreview and takePicture do nothing while no
 * camera is open.
 */
package com.alibaba.security.biometrics.face.auth.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Build.VERSION;
import android.view.SurfaceHolder;

import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.face.auth.util.CameraSizeSelector;
import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.util.LogUtil;

import java.util.List;

/**
 * 用于打开相机和拍照
 */
@SuppressLint("InlinedApi")
public class CameraMgr {
    public static String KEY_EXPECTWIDTH = "KEY_EXPECTWIDTH";
    public static String KEY_EXPECTHEIGHT = "KEY_EXPECTHEIGHT";

    /**
     * Created lazily by the synchronized getInstance, so all callers share one camera state.
     */
    private static CameraMgr mCameraInterface;
    protected int cameraId;
    protected Context context;
    /**
     * Defaults to 1280x720; in this class the expected size is only stored and returned, and plays
     * no part in choosing the camera sizes.
     */
    protected int expectWidth = 1280;
    protected int expectHeight = 720;
    private CameraListener mAndroidCameraListener;
    /**
     * Guards startPreview against a second configuration and lets takePicture run; stopCamera
     * resets it.
     */
    private boolean isPreviewing = false;
    /**
     * Rate of the last successful startPreview, or -1 when no preview runs.
     */
    private float mPreviwRate = -1f;
    private Camera mCamera;
    /**
     * 0 until startPreview runs, 1 when only "auto" focus is supported (autoFocus triggers a
     * pass), 2 for "continuous-video".
     */
    private int mFocusMode;
    /**
     * Cached parameters, refreshed by startPreview and getCameraParams; the preview size getters
     * read from this cache.
     */
    private Parameters mParams;
    private Size previewSize;
    private Size pictureSize;
    CameraPictureCallback mCameraPictureCallback;

    private CameraMgr() {
    }

    @SuppressWarnings("deprecation")
    private int findBackFacingCamera() {
        // The camera info APIs need API level 9, so older devices get -1.
        if (VERSION.SDK_INT > 8) {
            return findFacingCamera(CameraInfo.CAMERA_FACING_BACK);
        } else {
            return -1;
        }
    }

    @SuppressWarnings("deprecation")
    private int findFrontFacingCamera() {
        if (VERSION.SDK_INT > 8) {
            return findFacingCamera(CameraInfo.CAMERA_FACING_FRONT);
        } else {
            return -1;
        }
    }

    /**
     * find facing side camera
     *
     * @param facing {@link android.hardware.Camera.CameraInfo#facing}
     * @return the id of the first camera with that facing, or -1 if there is none
     */
    private int findFacingCamera(int facing) {
        // Returns the index of the first camera whose facing matches, or -1 when none does.
        int cameraID = -1;
        // Search for requested camera
        if (Build.VERSION.SDK_INT > 8) {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    cameraID = i;
                    LogUtil.i("Camera found " + facing);
                    break;
                }
            }
        }
        return cameraID;
    }

    public static synchronized CameraMgr getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraMgr();
        }
        return mCameraInterface;
    }

    /**
     * Camera.open throws when the camera is busy or unavailable; both that and a null result are
     * reported as 1014.
     */
    private void openCamera(int id) {

        LogUtil.d("CamopenCameraera open....");
        try {
            mCamera = Camera.open(id);
            if (mCamera == null) {
                if (mAndroidCameraListener != null) {
                    mAndroidCameraListener.onError(1014);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
            if (mAndroidCameraListener != null) {
                mAndroidCameraListener.onError(1014);
            }
        }
    }

    private void setPictureSize(float previewRate) {
        if (mParams != null) {
            // The selector gets the supported sizes, the aspect rate and 600, and its choice is
            // written into the cached parameters; these take effect only when startPreview applies
            // them.
            pictureSize = CameraSizeSelector.getInstance().getPictureSize(mParams.getSupportedPictureSizes(), previewRate, 600);
            mParams.setPictureSize(pictureSize.width, pictureSize.height);
        }
    }

    private void setPreviewSize(float previewRate) {
        if (mParams != null) {
            previewSize = CameraSizeSelector.getInstance().getPreviewSize(mParams.getSupportedPreviewSizes(), previewRate, 540, 300);
            mParams.setPreviewSize(previewSize.width, previewSize.height);
        }
    }

    /**
     * 自动聚焦
     */
    public void autoFocus() {
        // In continuous-video mode the camera focuses by itself, so only "auto" mode needs an
        // explicit focus pass.
        if (mFocusMode == 1) {
            mCamera.autoFocus(mAutoFocusCallback);
        } else if (mFocusMode == 2) {
        }
    }

    AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            LogUtil.d("onAutoFocus:" + success);
        }
    };

    public int getCameraId() {
        return cameraId;
    }

    public Parameters getCameraParams() {
        // Reads fresh parameters from the camera on each call and replaces the cache, so later
        // preview size getters reflect them.
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            return mParams;
        }
        return null;
    }

    public int getExpectHeight() {
        return expectHeight;
    }

    public int getExpectWidth() {
        return expectWidth;
    }

    public int getPreviewHeight() {
        // Gives 0 until parameters have been loaded.
        return mParams != null ? mParams.getPreviewSize().height : 0;
    }

    public int getPreviewWidth() {
        return mParams != null ? mParams.getPreviewSize().width : 0;
    }

    /**
     * 打开相机
     *
     * @param context
     */
    public void openCamera(Context context) {
        // Kept for the orientation calculations in startPreview.
        this.context = context;

        //open back camera
        if (DisplayUtil.isRotationMode()) {
            cameraId = findBackFacingCamera();
        } else {
            //open front camera
            cameraId = findFrontFacingCamera();
        }

        // On failure, logs the facing and orientation of every camera, reports 1014 and returns
        // without opening anything.
        if (cameraId == -1) {
            LogUtil.e("open camera fail");
            LogUtil.e("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                LogUtil.e("Camera:" + i + "face(b:" + Camera.CameraInfo.CAMERA_FACING_BACK + ", f:" + Camera.CameraInfo.CAMERA_FACING_FRONT + ")=" + info.facing + ",oriention=" + info.orientation + " [" + info + "]");
            }
            if (mAndroidCameraListener != null) {
                mAndroidCameraListener.onError(1014);
            }
            return;
        }
        openCamera(cameraId);
    }

    public void setExpectHeight(int expectHeight) {
        this.expectHeight = expectHeight;
    }

    public void setExpectWidth(int expectWidth) {
        this.expectWidth = expectWidth;
    }

    public void setListener(CameraListener mAndroidCameraListener) {
        this.mAndroidCameraListener = mAndroidCameraListener;
    }

    /**
     * 设置相机预览回调
     *
     * @param l
     */
    public void setPreviewCallback(Camera.PreviewCallback l) {
        // With no open camera the callback is ignored without an error.
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(l);
            } catch (RuntimeException e) {
                if (mAndroidCameraListener != null) {
                    mAndroidCameraListener.onError(1014);
                }
            }
        }
    }

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            LogUtil.i("myShutterCallback:onShutter...");
        }
    };
    /**
     * Android stops the preview after a capture, so the JPEG callback hands the bytes on and then
     * restarts the preview so that further captures work.
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @SuppressWarnings("deprecation")
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mCameraPictureCallback != null) {
                mCameraPictureCallback.onPictureTaken(data);
            }
            LogUtil.d("myJpegCallback:onPictureTaken...");
            mCamera.stopPreview();
            mCamera.startPreview();
            isPreviewing = true;
        }
    };

    /**
     * 开启预览
     *
     * @param previewRate 预览宽高比
     */
    public void startPreview(SurfaceHolder mHolder, float previewRate) {
        LogUtil.d("doStartPreview...");
        // Repeat calls are ignored even with a different holder or rate; stopCamera must run
        // before the preview can be reconfigured.
        if (isPreviewing) {
            return;
        }
        LogUtil.d("==time doStartPreview...");
        if (mCamera != null) {
            try {
                mParams = mCamera.getParameters();
            } catch (Exception e) {
                if (mAndroidCameraListener != null) {
                    mAndroidCameraListener.onError(1014);
                }
                return;
            }
            // The format and both sizes are set on the cached parameters first; none of them
            // reaches the camera until setParameters below.
            mParams.setPictureFormat(ImageFormat.JPEG);
            setPictureSize(previewRate);
            setPreviewSize(previewRate);
            // The capture rotation is published in a static field of DisplayUtil for other code to
            // read.
            DisplayUtil.captureRotation = DisplayUtil.getCaptureRotation(context, cameraId);
            // True in the front-camera case, since openCamera picks the front camera when rotation
            // mode is off.
            boolean isFitCurPreview = !DisplayUtil.isRotationMode();
            LogUtil.d("==Display, DisplayUtil.getDisplayOrientation=" + DisplayUtil.getDisplayOrientation(context, isFitCurPreview, cameraId) + ", getCaptureRotation=" + DisplayUtil.getCaptureRotation(context, cameraId));
            mCamera.setDisplayOrientation(DisplayUtil.getDisplayOrientation(context, isFitCurPreview, cameraId));
            List<String> focusModes = mParams.getSupportedFocusModes();
            // Continuous-video is applied directly. Auto is only recorded and used through
            // autoFocus. If neither is supported, the focus mode stays unchanged.
            if (focusModes != null) {
                if (focusModes.contains("continuous-video")) {
                    mParams.setFocusMode("continuous-video");
                    mFocusMode = 2;
                } else if (focusModes.contains("auto")) {
                    mFocusMode = 1;
                }

            }
            // Parameters must be applied before the preview starts. On any failure previewSize is
            // cleared, 1014 is reported and isPreviewing stays false, so the call can be retried.
            try {
                mCamera.setParameters(mParams);
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                LogUtil.d("paramsAfter=" + mCamera.getParameters().flatten());
                if (mAndroidCameraListener != null) {
                    mAndroidCameraListener.onPreviewStarted();
                }
            } catch (Exception e) {
                previewSize = null;
                LogUtil.e(e.toString());
                if (mAndroidCameraListener != null) {
                    mAndroidCameraListener.onError(1014);
                }
                return;
            }
            isPreviewing = true;
            mPreviwRate = previewRate;
        }
    }

    public void stopCamera() {
        // The listener is cleared first so teardown raises no callbacks; it must be set again
        // before the next openCamera.
        mAndroidCameraListener = null;
        if (null != mCamera) {
            try {
                mCamera.stopPreview();
                mCamera.setOneShotPreviewCallback(null);
                mCamera.setPreviewCallback(null);
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                isPreviewing = false;
                mPreviwRate = -1f;
                try {
                    mCamera.release();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                mCamera = null;
            }
        }
    }

    /**
     * 拍照
     */
    public void takePicture(CameraPictureCallback cameraPictureCallback) {
        // Ignored unless a preview is running. Exceptions from takePicture are only logged, and
        // the given callback is then never called.
        if (isPreviewing && (mCamera != null)) {
            mCameraPictureCallback = cameraPictureCallback;
            try {
                // Only the JPEG callback is passed, so there is no shutter or raw image callback.
                mCamera.takePicture(null, null, mJpegPictureCallback);
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }

        }
    }


}
