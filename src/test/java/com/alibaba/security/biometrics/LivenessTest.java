package com.alibaba.security.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.security.biometrics.face.FaceDetectCallback;
import com.alibaba.security.biometrics.face.FaceDetectResult;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.camera.CameraMgr;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
import com.alibaba.security.biometrics.face.auth.util.CpuUtil;
import com.alibaba.security.biometrics.face.auth.widget.CameraSurfaceView;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The liveness check and the face detect through AuthContext, as a host app calls them. The CPU
 * check runs as the code has it: without NEON every job ends in error 170 before the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessTest {
    private final List<String> calls = new ArrayList<>();
    private final boolean neon = CpuUtil.supportsNeon();
    private Application app;
    private LivenessResult result;

    private final AuthContext.AuthCallback callback = new AuthContext.AuthCallback() {
        public void onSuccess(AuthContext context, Bundle data) {
            result = (LivenessResult) data.getSerializable("K_RESULT_DATA");
            calls.add("success");
        }

        public void onError(AuthContext context, int errorCode, Bundle data) {
            calls.add("error " + errorCode);
        }

        public void onMessage(AuthContext context, String message, Bundle data) {
        }

        public void onFinish(Bundle resultData) {
        }

        public int onBeforeRetry(AuthContext context, Bundle info) {
            return 0;
        }

        public void doRecord(Bundle metrics) {
        }
    };

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
    }

    private Intent start() {
        Bundle params = new Bundle();
        params.putInt("SDK_TYPE", 2);
        params.putIntArray("K_STRATEGY", new int[]{1});
        new AuthContext(app).process(AuthContext.AuthType.BIO_FACE, params, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void livenessCheckEndsInSuccessWithTheResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = start();
        if (!neon) {
            assertNull(intent);
            assertEquals("[error 170]", calls.toString());
            return;
        }
        FaceLivenessActivity activity = Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup().get();
        CameraSurfaceView surface = activity.findViewById(R.id.abface_camera_surfaceview);
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), 0, 480, 640);
        Field field = CameraMgr.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraMgr.getInstance());
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            shadowOf(camera).invokePreviewCallback(frame.clone());
            waitABit();
        }
        assertEquals("[success]", calls.toString());
        assertEquals(0, result.getR());
        assertEquals(1, result.getAs().size());
        assertEquals(LivenessDetector.DetectType.BLINK.getValue(), result.getAs().get(0).getAt());
        assertEquals(1, result.getAs().get(0).getIs().size());
        assertTrue(result.getQi().getBf().length > 0 && result.getGi().getBf().length > 0 && result.getLi().getBf().length > 0);
    }

    private void waitABit() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void closingTheCheckIsUserCancel159() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = start();
        if (!neon) {
            assertEquals("[error 170]", calls.toString());
            return;
        }
        FaceLivenessActivity activity = Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup().get();
        activity.findViewById(R.id.simple_close_area).performClick();
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            waitABit();
        }
        assertEquals("error 159", calls.get(0));
    }

    @Test
    public void refusedCameraPermissionIs102() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = start();
        assertNull(intent);
        assertEquals(neon ? "[error 102]" : "[error 170]", calls.toString());
    }

    @Test
    public void faceDetectOnABitmapGivesTheFace() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 170, 150));
        final List<FaceDetectResult> results = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        new AuthContext(app).faceDetect(bitmap, new FaceDetectCallback() {
            public void onFaceDetected(AuthContext context, FaceDetectResult result, FaceFrame frame) {
                results.add(result);
            }

            public void onError(AuthContext context, int errorCode, Bundle data) {
                errors.add(errorCode);
            }

            public void onFinish(Bundle resultData) {
            }

            public int onBeforeRetry(AuthContext context, Bundle info) {
                return 0;
            }

            public void doRecord(Bundle metrics) {
            }
        });
        if (!neon) {
            assertEquals("[170]", errors.toString());
            return;
        }
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals(1, results.get(0).getFacesDetected());
        assertTrue(results.get(0).getBestImageData().length > 0);
    }
}
