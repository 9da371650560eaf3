package com.alibaba.security.biometrics;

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
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.alibaba.security.biometrics.face.FaceDetectCallback;
import com.alibaba.security.biometrics.face.FaceDetectResult;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.camera.CameraMgr;
import com.alibaba.security.biometrics.face.auth.widget.CameraSurfaceView;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.rp.RPSDK;
import com.alibaba.security.rp.config.OssConfig;
import com.alibaba.wireless.security.open.SecurityGuardManager;

import cloudauth.OssServer;
import cloudauth.VerifyGateway;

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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * Start of the face-liveness SDK: the host app calls AuthContext.process with the params an app
 * passes, the phone's front camera (Robolectric's) delivers the frames this example makes, and the
 * host prints the callbacks; then it calls faceDetect on a bitmap. Last it verifies a person with
 * RPSDK against the gateway and OSS replacements and prints the audit result and what both received.
 * Properties: actions (K_STRATEGY codes, default "1,3"), granted (camera permission, default true),
 * frames (at most, default 60), shot (screenshot file, default &lt;tmp&gt;/liveness.png), verifyActions
 * (the gateway's actions, default "BLINK,SHAKE_HEAD"), secret (the app secret the phone signs with,
 * default app-secret; another one is refused).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCpuUtil.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessExample {
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.parseBoolean(System.getProperty("granted", "true"))) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);

        Bundle params = new Bundle();
        params.putInt("SDK_TYPE", 2);
        params.putIntArray("K_STRATEGY", Arrays.stream(System.getProperty("actions", "1,3").split(","))
                .mapToInt(Integer::parseInt).toArray());
        params.putBoolean("K_SOUNDON", true);
        AuthContext authContext = new AuthContext(app);
        authContext.process(AuthContext.AuthType.BIO_FACE, params, new AuthContext.AuthCallback() {
            public void onSuccess(AuthContext context, Bundle data) {
                System.out.println("onSuccess: " + data.getSerializable("K_RESULT_DATA")
                        + ", retries " + data.getInt("K_RESULT_RETRYTIMES"));
                done = true;
            }

            public void onError(AuthContext context, int errorCode, Bundle data) {
                System.out.println("onError: " + errorCode);
                done = true;
            }

            public void onMessage(AuthContext context, String message, Bundle data) {
                System.out.println("onMessage: " + message);
            }

            public void onFinish(Bundle resultData) {
                System.out.println("onFinish");
            }

            public int onBeforeRetry(AuthContext context, Bundle info) {
                return 0;
            }

            public void doRecord(Bundle metrics) {
                System.out.println("record " + metrics.getString("eventId"));
            }
        });
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null) {
            driveActivity(intent, true);
        }

        Bitmap face = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(face).drawColor(Color.rgb(200, 170, 150));
        authContext.faceDetect(face, new FaceDetectCallback() {
            public void onFaceDetected(AuthContext context, FaceDetectResult result, FaceFrame frame) {
                System.out.println("onFaceDetected: " + result);
            }

            public void onError(AuthContext context, int errorCode, Bundle data) {
                System.out.println("faceDetect onError: " + errorCode);
            }

            public void onFinish(Bundle resultData) {
            }

            public int onBeforeRetry(AuthContext context, Bundle info) {
                return 0;
            }

            public void doRecord(Bundle metrics) {
            }
        });
        idle();

        verify(app);
    }

    // Real-person verification against the gateway and OSS replacements: the app's server got a
    // verify token, the app starts the verification and the phone does the check.
    private void verify(Application app) throws Exception {
        OssServer oss = new OssServer("cloudauth");
        VerifyGateway gateway = new VerifyGateway("app-key", "app-secret", oss);
        SecurityGuardManager.setAppKey("app-key", System.getProperty("secret", "app-secret"));
        RPSDK.initialize(app);
        RPSDK.gatewayHost = gateway.url();
        OssConfig.ipWithHeader = oss.bucket() + ".oss.local";
        String token = gateway.newVerifyToken(System.getProperty("verifyActions", "BLINK,SHAKE_HEAD").split(","));
        done = false;
        RPSDK.start(token, app, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String code) {
                System.out.println("onAuditResult: " + audit + " " + code);
                done = true;
            }
        });
        for (int i = 0; i < 100 && !done; i++) {
            Thread.sleep(50);
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                driveActivity(intent, false);
            }
        }
        for (int i = 0; i < 100 && !done; i++) {
            Thread.sleep(50);
            idle();
        }
        for (String call : gateway.received()) {
            System.out.println("gateway got " + (call.length() > 300 ? call.substring(0, 300) + "..." : call));
        }
        for (String object : oss.objects().keySet()) {
            System.out.println("OSS stores " + object + " (" + oss.objects().get(object).length + " bytes)");
        }
        gateway.stop();
        oss.stop();
    }

    // The phone's part: the surface appears, the camera delivers frames until a result comes back;
    // with shoot, the screen is saved the first time it shows an action prompt.
    private void driveActivity(Intent intent, boolean shoot) throws Exception {
        // the screen draws only when the example lets time pass, as a phone does between frames
        ShadowChoreographer.setPaused(true);
        ActivityController<FaceLivenessActivity> controller = Robolectric.buildActivity(FaceLivenessActivity.class, intent).setup();
        FaceLivenessActivity activity = controller.get();
        CameraSurfaceView surface = activity.findViewById(R.id.abface_camera_surfaceview);
        SurfaceHolder holder = surface.getHolder();
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, 0, 480, 640);
        Field field = CameraMgr.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraMgr.getInstance());
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int max = Integer.parseInt(System.getProperty("frames", "60"));
        for (int i = 0; i < max && !done; i++) {
            if (camera != null && !activity.isFinishing()) {
                shadowOf(camera).invokePreviewCallback(frame.clone());
            }
            Thread.sleep(100);
            idle();
            TextView prompt = activity.findViewById(R.id.liveness_action_prompt);
            if (shoot && !done && prompt.isShown() && prompt.getText().length() > 0) {
                System.out.println("prompt: " + prompt.getText());
                screenshot(activity.getWindow().getDecorView());
                shoot = false;
            }
        }
        surface.surfaceDestroyed(holder);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void screenshot(View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("shot", new File(System.getProperty("java.io.tmpdir"), "liveness.png").getPath()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
