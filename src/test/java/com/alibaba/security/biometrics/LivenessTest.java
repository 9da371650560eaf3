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
import com.alibaba.security.biometrics.face.auth.widget.CameraSurfaceView;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.rp.RPSDK;
import com.alibaba.security.rp.component.LivenessCallback;
import com.alibaba.security.rp.component.scanface.device.DeviceInfoReporter;
import com.alibaba.security.rp.config.OssConfig;
import com.alibaba.security.rp.utils.OkHttpManager;
import com.alibaba.wireless.security.open.SecurityGuardManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudauth.OssServer;
import cloudauth.VerifyGateway;

/**
 * The liveness check and the face detect through AuthContext, and the real-person verification
 * through RPSDK against the gateway and OSS replacements, as a host app calls them, on the ARM
 * phone that Robolectric emulates (its CPU has NEON, ShadowCpuUtil).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCpuUtil.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessTest {
    private final List<String> calls = new ArrayList<>();
    private Application app;
    private LivenessResult result;
    private OssServer oss;
    private VerifyGateway gateway;

    @After
    public void tearDown() {
        ShadowCpuUtil.neon = true;
        gateway.stop();
        oss.stop();
    }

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
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        oss = new OssServer("cloudauth");
        gateway = new VerifyGateway("app-key", "app-secret", oss);
        SecurityGuardManager.setAppKey("app-key", "app-secret");
        RPSDK.gatewayHost = gateway.url();
        OssConfig.ipWithHeader = "cloudauth.oss.local";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
    }

    private Intent start() {
        return start(new Bundle());
    }

    private Intent start(Bundle params) {
        params.putInt("SDK_TYPE", 2);
        params.putIntArray("K_STRATEGY", new int[]{1});
        new AuthContext(app).process(AuthContext.AuthType.BIO_FACE, params, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void livenessCheckEndsInSuccessWithTheResult() throws Exception {
        phone(start());
        assertEquals("[success]", calls.toString());
        assertEquals(0, result.getR());
        assertEquals(1, result.getAs().size());
        assertEquals(LivenessDetector.DetectType.BLINK.getValue(), result.getAs().get(0).getAt());
        assertEquals(1, result.getAs().get(0).getIs().size());
        assertTrue(result.getQi().getBf().length > 0 && result.getGi().getBf().length > 0 && result.getLi().getBf().length > 0);
    }

    @Test
    public void noFaceUntilTheTimeoutReachesTheRetryLimit162() throws Exception {
        Bundle params = new Bundle();
        params.putInt("K_TIMEOUT", 1);
        params.putInt("K_RT_THRESHOLD", 1);
        phone(start(params), (byte) 0);
        assertEquals("[error 162]", calls.toString());
    }

    // The phone's part: the surface, the front camera and its frames, until a callback came.
    private void phone(Intent intent) throws Exception {
        phone(intent, (byte) 128);
    }

    private void phone(Intent intent, byte luma) throws Exception {
        FaceLivenessActivity activity = Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup().get();
        CameraSurfaceView surface = activity.findViewById(R.id.abface_camera_surfaceview);
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), 0, 480, 640);
        Field field = CameraMgr.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraMgr.getInstance());
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, luma);
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            if (!activity.isFinishing()) {
                shadowOf(camera).invokePreviewCallback(frame.clone());
            }
            waitABit();
        }
        surface.surfaceDestroyed(surface.getHolder());
    }

    // Starts a verification as an app does and plays the phone until the audit result.
    private String verify(VerifyGateway gateway, String verifyToken) throws Exception {
        RPSDK.initialize(app);
        RPSDK.start(verifyToken, app, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String code) {
                calls.add(audit + " " + code);
            }
        });
        phoneUntilACall();
        return calls.toString();
    }

    // Plays the phone in each check that the SDK opens, until a callback came.
    private void phoneUntilACall() throws Exception {
        for (int i = 0; i < 600 && calls.isEmpty(); i++) {
            waitABit();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                phone(intent);
            }
        }
    }

    @Test
    public void verifyingAPersonPassesWithTheImagesInOss() throws Exception {
        String token = gateway.newVerifyToken("BLINK", "NOD");
        assertEquals("[AUDIT_PASS null]", verify(gateway, token));
        assertEquals(3, gateway.received().size());
        assertTrue(gateway.received().get(1).startsWith("/cloud/auth/wireless/upload"));
        assertEquals(5, oss.objects().size());
    }

    @Test
    public void imagesMissingFromOssFailTheVerification() throws Exception {
        oss.stop();
        String audit = verify(gateway, gateway.newVerifyToken("MOUTH"));
        assertEquals("[AUDIT_FAIL 2]", audit);
    }

    @Test
    public void anUnreachableGatewayIsANetworkFailure() throws Exception {
        gateway.stop();
        assertEquals("[AUDIT_NOT -2]", verify(gateway, gateway.newVerifyToken("BLINK")));
    }

    @Test
    public void gatewayCallsAreSignedWithTheAppSecret() throws Exception {
        RPSDK.initialize(app);
        String token = gateway.newVerifyToken("BLINK");
        final List<JSONObject> info = new ArrayList<>();
        DeviceInfoReporter.fetchDeviceInfo("{\"verifyToken\":\"" + token + "\"}", new LivenessCallback() {
            public void onSuccess(JSONObject result) {
                info.add(result.optJSONObject("result"));
            }

            public void onFailure(JSONObject result) {
            }

            public void onCancel(JSONObject result) {
            }
        });
        JSONObject device = info.get(0).getJSONObject("deviceInfo");
        assertTrue(device.getString("umidToken").length() > 0 && device.getString("wuaToken").length() > 0);
        assertTrue(info.get(0).getJSONObject("appInfo").getString("versionTag").length() > 0);
        String body = "{\"verifyToken\":\"" + token + "\"}";
        assertEquals(200, OkHttpManager.executeCall(app, "/cloud/auth/wireless/start", null, body).code());
        SecurityGuardManager.setAppKey("app-key", "another-secret");
        assertEquals(403, OkHttpManager.executeCall(app, "/cloud/auth/wireless/start", null, body).code());
    }

    private void waitABit() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void closingTheCheckIsUserCancel159() throws InterruptedException {
        ActivityController<FaceLivenessActivity> controller = Robolectric.buildActivity(FaceLivenessActivity.class, start()).setup();
        controller.get().findViewById(R.id.simple_close_area).performClick();
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            waitABit();
        }
        assertEquals("error 159", calls.get(0));
        // the closed check lets its sound thread go
        long sounds = soundThreads();
        controller.pause().stop().destroy();
        for (int i = 0; i < 100 && soundThreads() != sounds - 1; i++) {
            waitABit();
        }
        assertEquals(sounds - 1, soundThreads());
    }

    private static long soundThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("face-sound-play-thread")).count();
    }

    @Test
    public void refusedCameraPermissionIs102() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertNull(start());
        assertEquals("[error 102]", calls.toString());
    }

    @Test
    public void aPhoneWithoutNeonEndsTheCheckIn170() {
        ShadowCpuUtil.neon = false;
        assertNull(start());
        assertEquals("[error 170]", calls.toString());
    }

    @Test
    public void theCheckOpenedOnAPhoneWithoutNeonShowsThe170Prompt() throws InterruptedException {
        Intent intent = start();
        ShadowCpuUtil.neon = false;
        FaceLivenessActivity activity = Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup().get();
        activity.findViewById(R.id.face_error_prompt_button).performClick();
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            waitABit();
        }
        assertEquals("[error 170]", calls.toString());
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
        assertEquals("[]", errors.toString());
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals(1, results.get(0).getFacesDetected());
        assertTrue(results.get(0).getBestImageData().length > 0);
    }
}
