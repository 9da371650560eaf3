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
import com.alibaba.security.biometrics.face.auth.util.CpuUtil;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The liveness check and the face detect through AuthContext, as a host app calls them. The CPU
 * check runs as the code has it: without NEON every job ends in error 170 before the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessTest {
    private final List<String> calls = new ArrayList<>();
    private final boolean neon = CpuUtil.supportsNeon();
    private Application app;

    private final AuthContext.AuthCallback callback = new AuthContext.AuthCallback() {
        public void onSuccess(AuthContext context, Bundle data) {
            calls.add("success " + data.getSerializable("K_RESULT_DATA"));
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
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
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
    public void livenessStartsTheActivityOrRefusesWithoutNeon() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = start();
        if (!neon) {
            assertNull(intent);
            assertEquals("[error 170]", calls.toString());
            return;
        }
        assertEquals(FaceLivenessActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getExtras().containsKey("KEY_FACE_PARAMS"));
    }

    @Test
    public void closingTheCheckIsUserCancel159() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = start();
        if (!neon) {
            assertEquals("[error 170]", calls.toString());
            return;
        }
        FaceLivenessActivity activity = Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup().get();
        activity.findViewById(R.id.simple_close_area).performClick();
        for (int i = 0; i < 20 && calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
