/*
 * Runs the face liveness check screen. On creation it resets the FaceContext and ErrorReporter
 * singletons, records volume and sound settings, forces full-screen maximum brightness, then wires
 * sensors, broadcast receivers, a sound player and a lazily built LivenessProcessor. onResume
 * checks the camera and then shows a navigation panel, shows a retry prompt after the screen was
 * left, or starts detection; onPause stops detection and may report a result. The processor calls
 * back here for frames, action progress, hints and errors: hints become short tips, errors become
 * prompts via showAlertDialog, and prompt buttons route through handleDialogButton to restart,
 * report a code through sendResult, or finish.
 */
package com.alibaba.security.biometrics.face.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.broadcast.BroadcastHelper;
import com.alibaba.security.biometrics.face.auth.camera.check.CameraChecker;
import com.alibaba.security.biometrics.face.auth.camera.check.CameraCheckerFactory;
import com.alibaba.security.biometrics.face.auth.camera.control.CameraController;
import com.alibaba.security.biometrics.face.auth.camera.control.SoundPlayerImpl;
import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.face.auth.countdown.LivenessProcessor;
import com.alibaba.security.biometrics.face.auth.result.Mine;
import com.alibaba.security.biometrics.face.auth.util.AngleCalculator;
import com.alibaba.security.biometrics.face.auth.util.CodecUtil;
import com.alibaba.security.biometrics.face.auth.util.CpuUtil;
import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.face.auth.view.LivenessDetectActionLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.util.LogUtil;

import java.math.BigDecimal;
import java.util.Timer;

public class FaceLivenessActivity extends FaceBaseActivity implements DialogInterface.OnClickListener,
        AuthContext.LivenessView, LivenessProcessor.DetectListener, LivenessDetectActionLayout.ActionCallback {
    /**
     * Navigation panel, hidden right after setup and shown by showNavDialog when STEP_NAV is set.
     * While it is visible, onFrame ignores frames and showAlertDialog refuses to open a prompt.
     */
    protected RelativeLayout     navLayout;                   // 导航提示界面
    protected TextView           navText;
    protected Button             navButton;
    protected Button             navBackButton;
    /**
     * Replaced in showNavDialog, and cancelled and cleared on the navigation button, on a repeat
     * show and in onDestroy.
     */
    protected Timer              navTimer                 = null;
    /**
     * Built on first use by getLivenessController. Stop paths test this field directly so that
     * they never create a processor just to stop it.
     */
    protected LivenessProcessor  livenessController;
    protected LivenessDetectActionLayout actionLayout;

    /**
     * Set in initWithParams. Sensor strings carry milliseconds elapsed since this moment.
     */
    protected long    startTime;
    /**
     * Brightness read before onCreate forces the window to full brightness.
     */
    protected int     originalBrightness;
    /**
     * Time of the last "not in region" hint (1002) that arrived while an action was being checked.
     */
    protected long    notInRegionTime;
    /**
     * Latest gyroscope sample in the form elapsedMillis:x|y|z, with each axis passed through
     * formatFloat.
     */
    protected String  gyroData;

    BroadcastHelper   broadcastHelper;
    private AudioManager audioManager;
    /**
     * Derived in onCreate from volume and K_SOUNDON, and later from volume broadcasts and the
     * sound switch. It is pushed to both actionLayout and cameraController so the icon and
     * playback agree.
     */
    private boolean soundMuted;

    /**
     * Keeps a single prompt on screen at a time. showAlertDialog sets it, and every button path
     * (onClick, onPreviewSizeChanged, handleDialogButton) clears it.
     */
    private boolean alertDialogShowing = false;
    /**
     * Set by onPause and consumed once by onResume, which then offers the 10004 retry prompt
     * instead of restarting silently.
     */
    private boolean resumeRetry        = false;                         // 中途离开后会进行重试
    /**
     * True between an action's start and its end. Hints 1002 and 1054, and all hints passed
     * through onDetectFinished, are shown only while it is true.
     */
    private boolean detectingAction    = false;                         // 正在进行检测

    /**
     * Whether the last accelerometer sample had both tilt angles in range. The value is mirrored
     * into FaceContext for the processor.
     */
    private boolean accelerometerOk    = true;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor gyroscope;
    private SoundBroadCastReceiver soundReceiver;
    private SampleBroadCastReceiver sampleReceiver;
    private CameraController        cameraController;
    private CameraChecker           cameraChecker;
    /**
     * Created when the activity is constructed, so its posts run on that thread's looper. Used for
     * every delayed UI step in this class.
     */
    private Handler handler2 = new Handler();

    /**
     * Reset to 0 by the navigation button and set to the default timeout plus one each time the
     * panel is shown.
     */
    protected int     navRetryCount            = 0;
    protected boolean navShowed = false;
    private boolean faceFound = false;                         // 是否发现人脸，用来在第一次发现人脸的时候执行动画

    /**
     * Throttles showDetectHint to one tip per 2000 ms.
     */
    private boolean toastShowing = false;

    /**
     * 监听息屏
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops detection when the screen turns off, so the processor does not keep running
            // unseen. The receiver is registered in initWithParams and unregistered in onDestroy.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                LogUtil.i("ACTION_SCREEN_OFF");
                if (livenessController != null) {
                    livenessController.stopDetect();
                }
            }
        }
    };

    /**
     * 获取当前Activity的屏幕亮度
     * 
     * @return 当前Activity的亮度，如果获取失败，则返回-1
     */
    public static int getScreenBrightness(Activity activity) {
        // Reads the system-wide setting rather than the window value. A missing setting leaves -1,
        // and any other failure is reported and also yields -1.
        int nowBrightnessValue = -1;
        try {
            ContentResolver resolver = activity.getContentResolver();
            try {
                nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                // 未找到设置项时返回-1
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportError(e);
        }
        return nowBrightnessValue;
    }

    /**
     * 设置当前Activity的屏幕亮度
     * 
     * @param brightness 需要设置的屏幕亮度, 取值0～255
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        try {
            // Values outside 0..255 are silently ignored. The value is mapped to the window's 0..1
            // fraction and affects only this window: for example, 255 gives 1.0 and 128 gives
            // about 0.502.
            if (brightness >= 0 && brightness <= 255) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = brightness / 255.0f;
                activity.getWindow().setAttributes(lp);
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /**
     * Single listener for both sensors. Accelerometer samples feed the processor and
     * onAccelerometerEvent; gyroscope samples are only formatted and uploaded.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Ignores events that have no sensor attached, since the type decides the branch.
            if (null == event || null == event.sensor) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (null != livenessController) {
                    livenessController.onSensorChanged(event);
                }
                onAccelerometerEvent(event);
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Milliseconds since startTime. For example, 1500 ms after start with axes 0.123,
                // -0.5 and 0 this gives "1500:0.12|-0.5|0".
                long t = System.currentTimeMillis() - startTime;
                gyroData = t + ":" + formatFloat(x) + "|" + formatFloat(y) + "|" + formatFloat(z);
                long currentTime = System.currentTimeMillis();
                // An interval of 0 or less disables sensor uploads. The last-send time is shared
                // with the accelerometer path, so across both sensors at most one 11001 upload
                // goes out per interval: with interval 1000 and last send at 5000, a sample at
                // 5999 is skipped and one at 6000 is sent.
                if (ErrorReporter.getInstance().getSensorInterval() > 0) {
                    if (currentTime - ErrorReporter.getInstance().getLastSensorTime() >= ErrorReporter.getInstance().getSensorInterval()) {
                        ErrorReporter.getInstance().setLastSensorTime(currentTime);
                        Bundle bundle = new Bundle();
                        bundle.putString("gyro_data", gyroData);
                        ErrorReporter.getInstance().upload("11001", bundle);
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 加速度数据回调
     */
    public void onAccelerometerEvent(SensorEvent event) {
        // Stores the raw sample in the FaceContext extras under "gra", derives two tilt angles,
        // flags whether the phone is held close enough to upright, and uploads the sample under
        // the same throttle as the gyroscope.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long t = System.currentTimeMillis() - startTime;
        String result = t + ":" + formatFloat(x) + "|" + formatFloat(y) + "|" + formatFloat(z);
        FaceContext.getInstance().getExtras().putString("gra", result);
        // Pitch comes from the y/z axes and roll from the y/x axes. Both are checked against the
        // 0..360 windows in isAngleInRange.
        double pitchAngle = AngleCalculator.computeAngle(y, z);
        double rollAngle = AngleCalculator.computeAngle(y, x);

        // Both angles must be in range. A single angle outside its window marks the device as
        // tilted.
        if (!isAngleInRange(pitchAngle) || !isAngleInRange(rollAngle)) {
            accelerometerOk = false;
        } else {
            accelerometerOk = true;
        }
        // Published on every sample, so the flag always follows the latest reading.
        FaceContext.getInstance().setAccelerometerOk(accelerometerOk);
        long currentTime = System.currentTimeMillis();
        if (ErrorReporter.getInstance().getSensorInterval() > 0) {
            if (currentTime - ErrorReporter.getInstance().getLastSensorTime() >= ErrorReporter.getInstance().getSensorInterval()) {
                ErrorReporter.getInstance().setLastSensorTime(currentTime);
                Bundle bundle = new Bundle();
                bundle.putString("acc_data", result);
                ErrorReporter.getInstance().upload("11001", bundle);
            }
        }
    }

    /**
     * 角度在 (325, 360) 或 (0, 35) 范围内时返回 true
     */
    private boolean isAngleInRange(double rollAngle) {
        // Both bounds are strict. For example, 10 and 340 pass, while 0, 35, 325 and 180 fail. The
        // parameter is used for pitch as well as roll.
        if (rollAngle < 360) {
            if (rollAngle > 325) {
                return true;
            }
        }
        if (rollAngle < 35) {
            return rollAngle > 0;
        } else {
            return false;
        }
    }

    String formatFloat(float value) {
        // Values within ±0.00005 print as "0". Other values go through a BigDecimal of the float's
        // exact binary value and are rounded half-up to two places: for example, 1.234f gives
        // "1.23" and -0.004f rounds to zero and gives "0.0".
        if (value < 0.00005 && value > -0.00005) {
            return "0";
        }
        BigDecimal bg = new BigDecimal(value);
        return Float.toString(bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("FaceLivenessActivity.onCreate");
        LogUtil.d("==time FaceLivenessActivity.onCreate");
        try {
            // 清掉标题栏
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            // Registers this activity as the liveness view so that authContext can drive it.
            // onPause clears this registration again.
            authContext.setFaceLivenessView(FaceLivenessActivity.this);

            // Clears state left by an earlier session before any sensor or volume data is written
            // into the fresh instances.
            FaceContext.releaseInstance();
            ErrorReporter.reset();
            // Sensor upload interval in milliseconds. A missing key gives 0 through Bundle.getInt,
            // which turns sensor uploads off.
            ErrorReporter.getInstance().setSensorInterval(paramsHelper.getParams().getInt("KEY_SENSORDATA_INTERVALS"));
            ErrorReporter.getInstance().setAuthContext(this.authContext);
            // The volume read here is the current music-stream volume. vol_s records it when
            // K_SOUNDON is true or absent, and "0" when K_SOUNDON is false.
            if (getAudioManager() != null) {
                int maxVol = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                if (getParamsHelper().getParams().getBoolean("K_SOUNDON", true)) {
                    FaceContext.getInstance().getExtras().putString("vol_s", String.valueOf(maxVol));
                } else {
                    FaceContext.getInstance().getExtras().putString("vol_s", "0");
                }
                // Sound starts muted. It is unmuted only when the volume is above 0 and K_SOUNDON
                // is present and true: with volume 7 and no key the sound stays muted, and with
                // volume 7 and K_SOUNDON true it plays.
                soundMuted = true;
                if (maxVol == 0) {
                    soundMuted = true;
                } else if (getParamsHelper().getParams().containsKey("K_SOUNDON")) {
                    soundMuted = !getParamsHelper().getParams().getBoolean("K_SOUNDON");
                }
            } else {
                LogUtil.e("(AudioManager) getSystemService(Context.AUDIO_SERVICE) failed");
            }

            // Hardware volume keys then adjust the music stream, which is the stream checked
            // above.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Saves the current brightness, then forces the window to full brightness for the
            // camera preview.
            originalBrightness = getScreenBrightness(this);
            setScreenBrightness(this, 255);
            this.setContentView(R.layout.face_liveness_activity);
            FaceTheme.getInstance().setContext(this);
            actionLayout = (LivenessDetectActionLayout) findViewById(R.id.abface_facedetect_pattern);
            // The layout must be inflated and its views initialised before fitNavDialogInScreen
            // reads the circle position from it.
            actionLayout.initViews();

            // Without NEON support the method returns before initWithParams. Receivers, sensors,
            // the processor and cameraChecker stay unset, so onResume exits early and onDestroy's
            // own NEON check skips processor release.
            if (!CpuUtil.supportsNeon()) {
                showAlertDialog(170);
                return;
            }

            broadcastHelper = BroadcastHelper.getInstance(getApplicationContext());
            LogUtil.d("onCreate FaceParams:" + getParamsHelper());
            initWithParams();
            if (getParamsHelper().getParams().getBoolean("K_SHOW_SOUND_SWITCH", true)) {
                actionLayout.showSoundSwitch();
            } else {
                actionLayout.hideSoundSwitch();
            }
            Bundle b = new Bundle();
            // Upload 10000 records whether the navigation step is enabled, as "1" or "0".
            b.putString("nav", paramsHelper.getParams().getBoolean("STEP_NAV", false) ? "1" : "0");
            ErrorReporter.getInstance().upload("10000", b);
            initNavDialog();
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportError(e);
            LogUtil.e("FaceLivenessActivity.onCreate:" + e.getMessage());
            sendResult(200);
        }
        LogUtil.d("FaceLivenessActivity.onCreate end");
    }

    /**
     * Must run after setContentView and actionLayout.initViews, because fitNavDialogInScreen
     * measures against the action layout's circle.
     */
    private void initNavDialog() {
        LogUtil.d("initNavDialog");
        navLayout = (RelativeLayout) findViewById(R.id.face_nav_dialog_layout);
        navText = (TextView) findViewById(R.id.face_nav_dialog_text);
        navBackButton = (Button) findViewById(R.id.face_nav_button_back);
        navButton = (Button) findViewById(R.id.face_nav_button);
        // Scales the layout first, so the panel is sized before it is themed and hidden.
        fitNavDialogInScreen();
        initNavButtons();
        navLayout.setVisibility(View.INVISIBLE);
        navButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.d("faceNavButton onClick");
                onNavButtonClick();
            }
        });
        LogUtil.d("initNavDialog end");
    }

    /**
     * 适配导航提示界面
     */
    private void fitNavDialogInScreen() {
        // Scales margins, heights and text sizes that are laid out for a 750x1334 reference screen
        // to the real display. Integer maths multiplies before dividing: with H=1920, a top margin
        // of 200 becomes 200*1920/1334 = 287.
        LogUtil.d("fitNavDialogInScreen");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int W = wm.getDefaultDisplay().getWidth();
        @SuppressWarnings("deprecation")
        int H = wm.getDefaultDisplay().getHeight();
        LogUtil.d("W=" + W + ",H=" + H);
        // navLayout
        RelativeLayout.LayoutParams faceNavDialogLayoutTopParam = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        faceNavDialogLayoutTopParam.topMargin = faceNavDialogLayoutTopParam.topMargin * H / 1334;
        navLayout.setLayoutParams(faceNavDialogLayoutTopParam);
        LogUtil.d("faceNavDialogLayoutTopParam height=" + faceNavDialogLayoutTopParam.height + ",width="
                + faceNavDialogLayoutTopParam.width + ",topMargin=" + faceNavDialogLayoutTopParam.topMargin);
        // navText
        RelativeLayout.LayoutParams faceNavTextViewTopParam = (RelativeLayout.LayoutParams) navText.getLayoutParams();
        faceNavTextViewTopParam.topMargin = faceNavTextViewTopParam.topMargin * H / 1334;
        // Keeps the text at least 5 reference pixels below the circle's bottom, measured from the
        // panel's own top margin. For example, with circle bottom 900, H=1334 and panel margin
        // 300, the text margin is raised to at least 605.
        if (faceNavTextViewTopParam.topMargin < actionLayout.getCircleBottom() + H * 5 / 1334
                - faceNavDialogLayoutTopParam.topMargin) {
            faceNavTextViewTopParam.topMargin = actionLayout.getCircleBottom() + H * 5 / 1334
                    - faceNavDialogLayoutTopParam.topMargin;
        }
        // Width is 630/750 of the screen width: for example, 1080 gives 907.
        faceNavTextViewTopParam.width = W * 630 / 750;
        faceNavTextViewTopParam.height = faceNavTextViewTopParam.height * H / 1334;
        navText.setLayoutParams(faceNavTextViewTopParam);
        // Text size is scaled in float pixels from the current size, so repeated calls would
        // compound the scaling.
        navText.setTextSize(TypedValue.COMPLEX_UNIT_PX, navText.getTextSize() * H / 1334.0f);
        LogUtil.d("faceNavTextView height=" + faceNavTextViewTopParam.height + ",width="
                + faceNavTextViewTopParam.width + ",topMargin=" + faceNavTextViewTopParam.topMargin);
        // navBackButton
        RelativeLayout.LayoutParams faceNavBackButtonTopParam = (RelativeLayout.LayoutParams) navBackButton.getLayoutParams();
        faceNavBackButtonTopParam.topMargin = faceNavBackButtonTopParam.topMargin * H / 1334;
        faceNavBackButtonTopParam.height = faceNavBackButtonTopParam.height * H / 1334;
        navBackButton.setLayoutParams(faceNavBackButtonTopParam);
        LogUtil.d("faceNavButtonBackground height=" + faceNavBackButtonTopParam.height + ",width="
                + faceNavBackButtonTopParam.width + ",bottomMargin=" + faceNavBackButtonTopParam.bottomMargin);
        // navButton
        RelativeLayout.LayoutParams faceNavButtonTopParam = (RelativeLayout.LayoutParams) navButton.getLayoutParams();
        faceNavButtonTopParam.height = faceNavButtonTopParam.height * H / 1334;
        navButton.setLayoutParams(faceNavButtonTopParam);
        navButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, navButton.getTextSize() * H / 1334.0f);
        LogUtil.d("faceNavButton height=" + faceNavButtonTopParam.height + ",width=" + faceNavButtonTopParam.width
                + ",bottomMargin=" + faceNavButtonTopParam.bottomMargin);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("onDetectStart");
    }

    /**
     * 延迟后重新开始检测
     */
    private void restartDetect() {
        // Waits 500 ms, records upload 10013 with confirm=1, then asks the processor to restart.
        // getLivenessController builds the processor first if it does not exist yet.
        LogUtil.d("FaceLivenessActivity.restartDetect");
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putInt("confirm", 1);
                ErrorReporter.getInstance().upload("10013", b);
                if (FaceLivenessActivity.this.getLivenessController() != null) {
                    FaceLivenessActivity.this.getLivenessController().restartDetect();
                }
            }

        }, 500);

    }

    private void initWithParams() {
        LogUtil.d("initWithParams");
        DisplayUtil.setBackCameraConfig(getParamsHelper().getParam("K_BACK_CAMERA_CFG"));
        DisplayUtil.setRotationAngleConfig(getParamsHelper().getParam("K_ROTATION_ANGLE_CFG"));

        // The sound player must exist before the getLivenessController call on the next line,
        // because building the processor hands it this controller.
        cameraController = new SoundPlayerImpl(this);
        actionLayout.setSurfaceListener(getLivenessController());

        // 监听声音变化
        soundReceiver = new SoundBroadCastReceiver();
        // Volume changes go to SoundBroadCastReceiver, which recomputes soundMuted from the new
        // volume.
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        this.registerReceiver(soundReceiver, filter);

        // 监听息屏
        IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenOffReceiver, filter2);

        sampleReceiver = new SampleBroadCastReceiver();
        IntentFilter filter3 = new IntentFilter("android.broad.autoclose");
        // This receiver goes through BroadcastHelper rather than the activity, and onDestroy
        // unregisters it the same way.
        broadcastHelper.registerReceiver(sampleReceiver, filter3);
        // 读加速度计和陀螺仪数据
        sensorManager = (SensorManager) getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        if (null != accelerometer) {
            // Accelerometer samples arrive at game rate. If registration fails, the device is
            // treated as held upright so that detection is not blocked.
            boolean result = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            if (!result) {
                LogUtil.d("Sensor.TYPE_ACCELEROMETER register failed");
                accelerometerOk = true;
                FaceContext.getInstance().setAccelerometerOk(accelerometerOk);
            }
        }

        // The gyroscope is only used for uploads, so it is registered only when the upload
        // interval is enabled.
        if (null != gyroscope && ErrorReporter.getInstance().getSensorInterval() > 0) {
            boolean result = sensorManager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
            if (!result) {
                LogUtil.d("Sensor.TYPE_GYROSCOPE register failed");
            }
        }

        // 设置启动开始时间
        this.startTime = System.currentTimeMillis();
        // 设置默认声音
        actionLayout.setSoundEnable(!soundMuted);
        // Applies the initial mute to both the on-screen switch and the sound player.
        cameraController.setMute(soundMuted);
        // 设置回调
        actionLayout.setCallback(this);

        // Created last. A non-null cameraChecker tells onResume that initialisation finished.
        cameraChecker = new CameraCheckerFactory(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        // A null cameraChecker means initWithParams never ran, either because of the NEON check or
        // an early failure, so nothing is started.
        if (cameraChecker == null) {
            return;
        }
        // A failed camera check shows the checker's own error code as a prompt.
        if (!cameraChecker.check(paramsHelper.getParams())) {
            showAlertDialog(cameraChecker.getErrorCode());
            return;
        }

        // On the M040 model the camera view is shown again before phase 7, matching the hide step
        // in onPause.
        if (FaceContext.getInstance().getTracker().getPhase() < 7) {
            if ("M040".equals(Build.MODEL)) {
                actionLayout.showCameraView();
            }
        }

        // The business retry limit takes priority over starting. Prompt 1070 maps to code 162,
        // whose button reports 162.
        if (getParamsHelper().getParams().getBoolean("KEY_REACH_BUSINESS_RETRY_LIMITED", false)) {
            showAlertDialog(1070);
            return;
        }

        // Returning after a pause before phase 7 offers the interrupt prompt (10004) instead of
        // restarting. The flag is cleared so that only one prompt is offered per pause.
        if (resumeRetry && FaceContext.getInstance().getTracker().getPhase() < 7) {
            // 中途离开后回来，弹出重试对话框
            resumeRetry = false;
            ErrorReporter.getInstance().upload("10029", null);
            showAlertDialog(10004);
        } else {
            // With STEP_NAV set, detection waits for the navigation button instead of starting
            // here.
            if (paramsHelper.getParams().getBoolean("STEP_NAV", false)) {
                showNavDialog();
                LogUtil.d("onResume end");
                return;
            }
            // Resets the action step so that the step indicator starts from the first action.
            FaceContext.getInstance().setActionStep(0);
            if (getLivenessController() != null) {
                getLivenessController().startDetect();
            }
        }
        LogUtil.d("onResume end");

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("onPause");
        // Arms the retry prompt for the next onResume.
        resumeRetry = true;
        if (livenessController != null) {
            getLivenessController().stopDetect();
        }
        // Hides the camera view on the M040 model before phase 7, matching the show step in
        // onResume.
        if (FaceContext.getInstance().getTracker().getPhase() < 7) {
            if ("M040".equals(Build.MODEL)) {
                actionLayout.hideCameraView();
            }
        }
        // 检测中退出，记录日志
        ErrorReporter.getInstance().upload("10028", null);
        // From phase 1 on, leaving the screen ends the session: below phase 7 it reports 159, and
        // in every case the view is detached and the auth state becomes PROCESS_END. At phase 0
        // nothing is reported.
        if (FaceContext.getInstance().getTracker().getPhase() >= 1) {
            if (FaceContext.getInstance().getTracker().getPhase() < 7) {
                sendResult(159);
            }
            if (authContext != null) {
                authContext.setFaceLivenessView(null);
                authContext.setAuthState(AuthContext.AuthState.PROCESS_END);
            }
            return;
        }
        LogUtil.d("FaceContext.i().getTracker().getPhase() < FaceContext.PHASE_ADJUST_BEGIN");
    }

    /**
     * 导航界面导航按钮点击响应
     */
    protected void onNavButtonClick() {
        LogUtil.d("navButtonClick");
        // Resets the counter and timer, hides the panel after 50 ms, records upload 10002 and
        // starts detection immediately. onFrame drops frames until the panel has actually been
        // hidden.
        navRetryCount = 0;
        if (navTimer != null) {
            navTimer.cancel();
            navTimer = null;
        }
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                FaceLivenessActivity.this.navLayout.setVisibility(View.INVISIBLE);
                FaceLivenessActivity.this.navShowed = false;
            }
        }, 50);
        ErrorReporter.getInstance().upload("10002", null);
        FaceContext.getInstance().setActionStep(0);
        if (getLivenessController() != null) {
            getLivenessController().startDetect();
        }
    }

    /**
     * 导航界面按钮样式初始化
     */
    protected void initNavButtons() {
        // Applies theme images and colours to the navigation panel's views.
        FaceTheme.getInstance().showThemeImage(navBackButton, FaceTheme.topBack);
        FaceTheme.getInstance().getThemeJson();
        FaceTheme.getInstance().applyTextColorByName(navText, FaceTheme.colorNavText);
        FaceTheme.getInstance().applyTextColorByName(navButton, FaceTheme.colorButtonText);
    }

    /**
     * 显示导航提示
     */
    private void showNavDialog() {
        LogUtil.d("showNavDialog");
        // Does nothing while a prompt is open or while the panel is already shown, so it runs at
        // most once until something hides the panel.
        if (alertDialogShowing) {
            LogUtil.e("alertDialogIsOn");
            return;
        }
        if (navShowed) {
            LogUtil.d("navShowed == true");
            return;
        }
        navShowed = true;
        ErrorReporter.getInstance().upload("10001", null);
        String navTipsStr;
        // When KEY_USERNAME is given, the name is shown in colour through Html.fromHtml; otherwise
        // a generic text is used.
        if (paramsHelper.getParams().containsKey("KEY_USERNAME")) {
            navTipsStr = "请 <font color=\"" + "#D1713C" + "\">" + paramsHelper.getParams().getString("KEY_USERNAME")
                    + "</font> 本人操作，点击按钮开始";
        } else {
            navTipsStr = "请本人操作，点击按钮开始";
        }
        navText.setText(Html.fromHtml(navTipsStr));
        navLayout.setVisibility(View.VISIBLE);
        if (navTimer != null) {
            navTimer.cancel();
        }
        // Each show replaces any earlier timer and reloads the counter to the default timeout plus
        // one.
        navTimer = new Timer(false);
        navRetryCount = Setting.DEFAULT_NAV_DIALOG_TIMEOUT + 1;
    }

    /**
     * 错误提示框按钮点击回调
     */
    @Override
    public void onPreviewSizeChanged(int width, int height) {

        // Receives prompt button presses. width carries the prompt code and height picks the
        // button: 0 is positive, 1 is negative, and any other value only clears the prompt flag. A
        // failure while handling the press sends 200.
        try {
            alertDialogShowing = false;
            switch (height) {
                case 0:
                    handleDialogButton(width, true);
                    break;
                case 1:
                    handleDialogButton(width, false);
                    break;
                default:
                    break;
            }

        } catch (Throwable e) {
            LogUtil.e("onErrorPromptButtonClick:" + e.getMessage());
            ErrorReporter.getInstance().reportError(e);
            sendResult(200);
        }
    }

    @Override
    public void onSoundSwitched(boolean soundSwitch) {
        // The sound player follows the switch at once.
        cameraController.setMute(!soundSwitch);
        LogUtil.d("LivenessDetectActionLayoutCallback.doSoundChanged:" + soundSwitch);
        // vol_s is 0 whenever the music volume is 0, regardless of the switch. Otherwise it
        // follows the switch.
        int maxVol = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        if (maxVol == 0) {
            FaceContext.getInstance().getExtras().putString("vol_s", "0");
        } else {
            if (soundSwitch) {
                FaceContext.getInstance().getExtras().putString("vol_s", String.valueOf(maxVol));
            } else {
                FaceContext.getInstance().getExtras().putString("vol_s", "0");
            }
        }
        // 记录日志
        ErrorReporter.getInstance().upload("10025", null);
        // soundMuted is recomputed only when sound is switched on. If the volume is 0 it stays
        // muted, and below API 23 the ringer mode is set to normal, with any failure of that call
        // swallowed.
        if (soundSwitch) {
            soundMuted = maxVol == 0 ? true : false;
            if (soundMuted) {
                if (Build.VERSION.SDK_INT < 23) {
                    try {
                        getAudioManager().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } catch (Throwable e) {
                    }
                }
            }
        }

    }

    /**
     * 每帧检测结果回调
     */
    @Override
    public void onFrame(FaceFrame frame) {
        LogUtil.d("FaceLivenessActivity.onFrameDetected");
        // Frames are ignored while the navigation panel is visible, when the frame is null, and
        // from phase 7 on.
        if (navLayout != null && navLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (frame == null) {
            return;
        }
        if (FaceContext.getInstance().getTracker().getPhase() >= 7) {
            return;
        }

        // The face-detected circle appears once per detection run, because onStart2 resets
        // faceFound.
        if (!faceFound && frame.hasFace()) {
            faceFound = true;
            actionLayout.showFaceDetectedCircle();
        }

        // Frames whose detected brightness is below 90 trigger the mask animation.
        if (null != frame.getDetectInfo() && frame.getDetectInfo().getBrightness() < 90.0f) {
            actionLayout.setMaskAlphaAnimation(1.0f, 300);
        }

    }

    @Override
    public void endLivenessDetect2(int code, Bundle data) {
        // endLiveness finishes at once. A fail or success code first shows the result, then
        // finishes and notifies the callback after 300 ms so the result is visible. Other codes
        // are ignored.
        if (code == endLiveness) {
            finish();
            if (authContext.getAuthCallback() == null) {
                return;
            } else {
                authContext.getAuthCallback().onFinish(new Bundle());
            }
        } else if (code == endLivenessFail || code == endLivenessSuccess) {
            final boolean success = code == endLivenessSuccess;
            actionLayout.showProcessingResult(success);
            handler2.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                    if (authContext.getAuthCallback() != null) {
                        authContext.getAuthCallback().onFinish(new Bundle());
                    }
                }
            }, 300);
        }
    }

    /**
     * 重新检测回调
     * 
     * @param extraData 额外数据，可包含错误码
     */
    @Override
    public void restartLivenessDetect2(Bundle extraData) {
        // Defaults to prompt 1056. It switches to 1057 only when FACE_ERROR_KEY is present and
        // equal to 0: a key of 0 gives 1057, while 1, 2 or a missing key give 1056. On both
        // prompts the positive button restarts detection directly.
        int stage = 1056;
        if (extraData != null && extraData.containsKey("FACE_ERROR_KEY")) {
            LogUtil.d("data.getInt(AuthContext.FACE_ERROR_KEY)=" + extraData.getInt("FACE_ERROR_KEY"));
            if (extraData.getInt("FACE_ERROR_KEY") != 1 && extraData.getInt("FACE_ERROR_KEY") == 0) {
                stage = 1057;
            }
        }
        // Resets the step counter before the prompt so that a retry begins at the first action.
        FaceContext.getInstance().setActionStep(0);
        showAlertDialog(stage);
    }

    @Override
    public void onFailed() {
        LogUtil.i("onAdjustEnd");
        // Plays the ding sound only when the tracker is at phase 2.
        if (FaceContext.getInstance().getTracker().getPhase() == 2) {
            LogUtil.d("=play R.raw.face_ding");
            cameraController.play(R.raw.face_ding);
        }
    }

    @Override
    public void onTimeout() {
        // Shows the processing view without a face image.
        actionLayout.showProcessingView((Bitmap) null);
    }

    @Override
    public void onStart2() {
        LogUtil.d("FaceLivenessActivity.onDetectStart");
        // Resets the layout and faceFound at each run start so that the face circle animation can
        // play again.
        actionLayout.resetLayout();
        faceFound = false;
        detectingAction = true;
    }

    @Override
    public void onSuccess2() {
        String successText = getResources().getString(R.string.face_detect_action_mirror);
        // The prompt text appears only when KEY_ACTION_COUNT, which defaults to 2, is above 0. The
        // prompt image is hidden either way.
        if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) > 0) {
            actionLayout.showActionPrompt(successText);
        }
        actionLayout.hideActionPromptImage();
    }

    @Override
    public void onFinish2() {
        LogUtil.i("FaceLivenessActivity.onDetectSuccess");
        detectingAction = false;
        // Without K_NEED_DISPLAY_WAITING_VIEW the activity closes immediately. Otherwise a
        // processing view with the captured face bitmap stays up until endLivenessDetect2
        // finishes.
        if (!getParamsHelper().getParams().getBoolean("K_NEED_DISPLAY_WAITING_VIEW", false)) {
            // 直接结束
            finish();
        } else {
            actionLayout.showProcessingView(FaceContext.getInstance().getFaceBitmap());
        }
    }

    /**
     * 检测过程中动作变化回调，表明正在检测动作中
     *
     * @param detectType 动作类型
     * @param current 当前动作实际在检测类型列表中的位置(从0开始计数)
     * @param total 总的待检测动作数
     */
    @Override
    public void onDetectProgress(final LivenessDetector.DetectType detectType, final int current, int total) {
        LogUtil.i("onActionStart:" + FaceContext.getInstance().getTracker().getCurrentType());
        detectingAction = true;
        // View changes are posted through handler2, so they run on the activity's thread whichever
        // thread calls this method. detectingAction is set right away so hints are accepted at
        // once.
        handler2.post(new Runnable() {

            @Override
            public void run() {
                // The first action (index 0) brings up the detect view. AIMLESS steps get no
                // action box.
                if (current == 0) {
                    // 出现蓝色背景和人脸
                    actionLayout.showDetectView();
                }
                // 出现动作框
                if (detectType != LivenessDetector.DetectType.AIMLESS) {
                    actionLayout.showActionType(detectType);
                }

            }
        });
        LogUtil.i("DetectStep start:" + FaceContext.getInstance().getTracker().getCurrentType() + "  " + current + "/" + total);
    }

    @Override
    public void onDetectStateChanged(LivenessDetector.DetectType detectType, int current, int total) {
        LogUtil.i("onActionEnd:" + FaceContext.getInstance().getTracker().getCurrentType());
        // Only non-AIMLESS steps end an action: hints stop, tips are hidden and the step indicator
        // moves to actionStep+1.
        if (detectType != LivenessDetector.DetectType.AIMLESS) {
            detectingAction = false;
            actionLayout.hideFaceTipsLayout();
            actionLayout.onStepChanged(FaceContext.getInstance().getActionStep() + 1);
        }
    }

    /**
     * 检测错误回调
     *
     * @param errorCode 错误码
     * @param extraData 额外数据
     */
    @Override
    public void onEvent(int errorCode, Bundle extraData) {
        LogUtil.d("onDetectError＝" + errorCode);
        // 200 reports at once, and 1012 gets its prompt. 1024 reports 162 directly together with
        // the retry count, matching the 1024 prompt's button. Every other code is passed to
        // showAlertDialog, which shows nothing for codes it has no case for.
        if (errorCode == 200) {
            sendResult(200);
        } else if (errorCode == 1012) {
            LogUtil.d("FaceDetect.ERROR_TOUCH_TOO_MUCH_MINE");
            showAlertDialog(1012);
        } else if (errorCode == 1024) {
            Bundle b = new Bundle();
            b.putInt("retry_tt", FaceContext.getInstance().getRetryCount());
            ErrorReporter.getInstance().upload("10012", b);
            sendResult(162);

        } else {
            showAlertDialog(errorCode);
        }
    }

    /**
     * 显示检测相关提示（如距离过近，人脸太暗等）
     */
    protected void showDetectHint(int hint) {
        // A hint arriving within 2000 ms of the previous one is dropped, even when it would have
        // produced no text.
        if (toastShowing) {
            return;
        }
        toastShowing = true;
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                toastShowing = false;
            }
        }, 2000);
        // Every tip uses the same warning icon. Only the text depends on the hint code.
        int iconId = R.drawable.face_warning_exclamatory;
        String tipsContent = "";
        switch (hint) {
            case 1008:
                tipsContent = getResources().getString(R.string.face_detect_toast_too_far);
                break;
            case 1007:
                tipsContent = getResources().getString(R.string.face_detect_toast_too_close);
                break;
            case 1001:
                tipsContent = getResources().getString(R.string.face_detect_toast_too_dark);
                break;
            case 1053:
                tipsContent = getResources().getString(R.string.face_detect_toast_action_too_small);
                break;
            case 1006:
                tipsContent = getResources().getString(R.string.face_detect_toast_no_dectect_action);
                break;
            case 1055:
                tipsContent = getResources().getString(R.string.face_detect_toast_face_light);
                break;
            case 1004:
                tipsContent = getResources().getString(R.string.face_detect_toast_too_shake);
                break;
            case 1013:
                tipsContent = getResources().getString(R.string.face_detect_toast_pitch_angle_not_suitable);
                break;
            case 1002:
                // 只在检测动作的时候显示
                if (detectingAction) {
                    tipsContent = getResources().getString(R.string.face_detect_toast_not_in_region);
                }
                break;
            case 1054:
                if (detectingAction) {
                    tipsContent = getResources().getString(R.string.face_detect_toast_raise_phone);
                }
                break;
            default:
                break;
        }
        // Only hints with text are uploaded (10007) and shown, with a display time of 1000.
        if (!CodecUtil.isEmpty(tipsContent)) {
            Bundle b = new Bundle();
            b.putString("hint_c", tipsContent);
            ErrorReporter.getInstance().upload("10007", b);
            actionLayout.showFaceTips(iconId, tipsContent, 1000);
        }
    }

    /**
     * 检测提示回调
     *
     * @param data 提示码
     */
    @Override
    public void onDetectFinished(int data) {
        // 1050 is a debug-only request that shows the camera view and statistics. Any other code
        // becomes a tip only while an action is running, and 1002 also stamps notInRegionTime.
        if (data == 1050) {
            if (Setting.DEBUG) {
                actionLayout.showCameraView();
                actionLayout.showMine(this.getDetectStatistics());
            }
        } else if (detectingAction) {
            showDetectHint(data);
            if (data == 1002) {
                notInRegionTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * 提取统计信息，只供DEBUG用
     */
    protected String getDetectStatistics() {
        // Counts Mine entries by getMt(): 0, 1, -1, 4, and anything else. Only non-zero groups are
        // appended, in that order: for example, mt values 0, 0, 4, 7 give "雷 动作错误:2  颜色错误:1  其他:1
        // ". It returns an empty string when there is no result or list.
        if (FaceContext.getInstance().getMineResult() == null
                || FaceContext.getInstance().getMineResult().getMs() == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        result.append("雷 ");
        // 动作错误 0，不连续 1，未知 -1，颜色错误 4，其他
        int actionFailTimes = 0;
        int notVideoTImes = 0;
        int colorFailTimes = 0;
        int unknownTimes = 0;
        int otherTimes = 0;
        for (int i = 0; i < FaceContext.getInstance().getMineResult().getMs().size(); i++) {
            Mine mine = FaceContext.getInstance().getMineResult().getMs().get(i);
            if (mine.getMt() == 0) {
                actionFailTimes++;
            } else if (mine.getMt() == 1) {
                notVideoTImes++;
            } else if (mine.getMt() == -1) {
                unknownTimes++;
            } else if (mine.getMt() == 4) {
                colorFailTimes++;
            } else {
                otherTimes++;
            }
        }

        if (actionFailTimes > 0) {
            // 动作错误
            result.append("动作错误:" + actionFailTimes + "  ");
        }

        if (notVideoTImes > 0) {
            // 不连续
            result.append("不连续:" + notVideoTImes + "  ");
        }

        if (colorFailTimes > 0) {
            // 颜色错误
            result.append("颜色错误:" + colorFailTimes + "  ");
        }

        if (otherTimes > 0) {
            // 其他
            result.append("其他:" + otherTimes + "  ");
        }

        if (unknownTimes > 0) {
            // 未知
            result.append("未知:" + unknownTimes + "  ");
        }

        return result.toString();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The prompt code comes from getStage() rather than from the dialog. Positive and negative
        // buttons go to handleDialogButton, while other buttons only clear the flag. A failure
        // sends 200.
        try {
            int errorCode = getStage();
            alertDialogShowing = false;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    handleDialogButton(errorCode, true);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    handleDialogButton(errorCode, false);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            LogUtil.e("onclick:" + e.getMessage());
            ErrorReporter.getInstance().reportError(e);
            sendResult(200);
        }
    }

    protected void showAlertDialog(int type) {
        LogUtil.d("showAlertDialog:" + type);
        // Only one prompt may be open, so later requests are dropped until a button clears the
        // flag.
        if (alertDialogShowing) {
            LogUtil.e("alertDialogIsOn");
            return;
        }
        // 不显示导航再显示检测阶段弹窗
        if (navShowed) {
            LogUtil.e("navShowed setVisibility(View.INVISIBLE)");
            navLayout.setVisibility(View.INVISIBLE);
            navShowed = false;
        }
        if (navLayout != null && navLayout.getVisibility() == View.VISIBLE) {
            LogUtil.d("faceNavDialogLayout.getVisibility() == View.VISIBLE");
            return;
        }
        // Marks the prompt as open, ends any running action and stops the processor before the
        // text is chosen, even if no prompt ends up shown.
        alertDialogShowing = true;
        detectingAction = false;
        if (livenessController != null) {
            // 结束当前动作
            getLivenessController().stopDetect();
        }
        String errorContent = "";
        String errorMessage = "";
        String errorConfirmContent = getResources().getString(R.string.face_detect_dialog_btn_retry);
        String errorExitContent = null;
        int errorCode;
        boolean forceUserDoIt = true;

        // After too many retries, action and adjust failures become the retry-limit prompt 1024.
        // With a threshold of 3 and 3 retries, type 1058 turns into 1024. A missing K_RT_THRESHOLD
        // reads as 0 and always triggers this.
        if (FaceContext.getInstance().getRetryCount() >= getParamsHelper().getParams().getInt("K_RT_THRESHOLD")
                && (type == 1059 || type == 1058 || type == 1012)) {
            type = 1024;
        }

        // Maps the incoming type to the prompt code that handleDialogButton later receives. For
        // example, 1058 and 1059 map to 10002, where retry restarts and exit reports 150; 1012
        // maps to 10004, where exit reports 163; 102, 1014 and 1015 map to 10012, which can open
        // settings. forceUserDoIt stays true unless a case clears it.
        switch (type) {
            case 102:
            case 1014:
            case 1015:
                errorCode = 10012;
                errorContent = getResources().getString(R.string.face_detect_camera_no_permission_title);
                errorMessage = getResources().getString(R.string.face_detect_camera_open_permission_text);
                errorExitContent = getResources().getString(R.string.face_detect_alert_dialog_msg_exit_text);
                errorConfirmContent = getResources().getString(R.string.face_detect_alert_dialog_msg_ok_text);
                forceUserDoIt = false;
                break;
            case 103:
            case 1016:
                errorCode = 10013;
                errorContent = getResources().getString(R.string.face_detect_camera_configuration_nofront_title);
                errorExitContent = getResources().getString(R.string.face_detect_dialog_btn_ok);
                forceUserDoIt = false;
                break;
            case 154:
            case 1017:
                errorCode = 10014;
                errorContent = getResources().getString(R.string.face_detect_camera_configuration_cpu_low_title);
                errorExitContent = getResources().getString(R.string.face_detect_dialog_btn_ok);
                forceUserDoIt = false;
                break;
            case 170:
                errorCode = 170;
                errorContent = getResources().getString(R.string.face_detect_camera_configuration_cpu_low_title);
                errorExitContent = getResources().getString(R.string.face_detect_dialog_btn_ok);
                forceUserDoIt = false;
                break;
            case 1005:
                errorCode = 10009;
                errorContent = getResources().getString(R.string.face_detect_dialog_quality_not_enough_error);
                errorConfirmContent = getResources().getString(R.string.face_detect_dialog_btn_retry);
                break;
            case 1009:
                errorCode = 10010;
                errorContent = getResources().getString(R.string.face_detect_dialog_algorithm_init_error);
                errorConfirmContent = getResources().getString(R.string.face_detect_dialog_btn_ok);
                forceUserDoIt = false;
                break;
            case 1012:
                errorCode = 10004;
                errorContent = getResources().getString(R.string.face_liveness_action_fail);
                errorMessage = getResources().getString(R.string.face_liveness_action_fail_msg);
                // Debug builds append the failure code and type to the title.
                if (Setting.DEBUG && Setting.SHOW_ERROR_ONDIALOG) {
                    if (FaceContext.getInstance().getFailedType() == LivenessDetector.DetectFailedType.ACTIONBLEND.getValue()) {
                        errorContent = errorContent + "(" + FaceContext.getInstance().getFailedCode() + ":动作错误)";
                    } else if (FaceContext.getInstance().getFailedType() == LivenessDetector.DetectFailedType.NOTVIDEO.getValue()) {
                        errorContent = errorContent + "(" + FaceContext.getInstance().getFailedCode() + ":连续性错误)";
                    } else if (FaceContext.getInstance().getFailedType() == LivenessDetector.DetectFailedType.NOTLIVE.getValue()) {
                        errorContent = errorContent + "(" + FaceContext.getInstance().getFailedCode() + ":非活体错误)";
                    } else if (FaceContext.getInstance().getFailedType() == LivenessDetector.DetectFailedType.TIMEOUT.getValue()) {
                        errorContent = errorContent + "(" + FaceContext.getInstance().getFailedCode() + ":超时)";
                    } else if (FaceContext.getInstance().getFailedType() == LivenessDetector.DetectFailedType.BAD3D.getValue()) {
                        errorContent = errorContent + "(" + FaceContext.getInstance().getFailedCode() + ":3D错误)";
                    } else {
                        errorContent = errorContent + "(" + FaceContext.getInstance().getFailedCode() + ":"
                                + FaceContext.getInstance().getFailedCode() + ")";
                    }
                }
                break;
            case 1024:
                errorCode = 1024;
                errorContent = getResources().getString(R.string.face_liveness_reach_retry_threshold);
                errorConfirmContent = getResources().getString(R.string.face_liveness_ok);
                break;
            case 1051:
            case 10004:
                errorCode = 10004;
                errorContent = getResources().getString(R.string.face_detect_dialog_interrupt_error);
                forceUserDoIt = false;
                break;
            case 1056:
                errorCode = 1056;
                errorContent = getResources().getString(R.string.face_liveness_upload_fail);
                errorMessage = getResources().getString(R.string.face_liveness_upload_fail_msg);
                break;
            case 1057:
                errorCode = 1057;
                errorContent = getResources().getString(R.string.face_liveness_recognize_fail);
                errorMessage = getResources().getString(R.string.face_liveness_recognize_fail_msg);
                forceUserDoIt = false;
                break;
            case 1058:
                errorCode = 10002;
                errorContent = getResources().getString(R.string.face_liveness_adjust_fail);
                errorMessage = getResources().getString(R.string.face_liveness_adjust_fail_msg);
                break;
            case 1059:
                errorCode = 10002;
                errorContent = getResources().getString(R.string.face_liveness_action_fail);
                errorMessage = getResources().getString(R.string.face_liveness_action_fail_msg);
                break;
            case 1070:
                errorCode = 162;
                errorContent = getResources().getString(R.string.face_liveness_business_reach_retry_threshold_first);
                errorConfirmContent = getResources().getString(R.string.face_liveness_ok);
                break;
            case 1071:
                errorCode = 162;
                errorContent = getResources().getString(R.string.face_liveness_business_reach_retry_threshold_1);
                errorConfirmContent = getResources().getString(R.string.face_liveness_ok);
                break;
            case 1072:
                errorCode = 162;
                errorContent = getResources().getString(R.string.face_liveness_business_reach_retry_threshold_2);
                errorConfirmContent = getResources().getString(R.string.face_liveness_ok);
                break;
            case 10007:
                errorCode = 10007;
                errorContent = getResources().getString(R.string.face_detect_dialog_network_error);
                errorExitContent = getResources().getString(R.string.face_detect_dialog_btn_cancel);
                errorConfirmContent = getResources().getString(R.string.face_detect_dialog_btn_reupload);
                forceUserDoIt = false;
                break;
            case 10020:
                errorCode = 10020;
                errorContent = getResources().getString(R.string.face_detect_windows_close);
                errorExitContent = getResources().getString(R.string.face_detect_dialog_btn_cancel);
                errorConfirmContent = getResources().getString(R.string.face_detect_dialog_btn_sure);
                forceUserDoIt = false;
                break;
            // Unknown types get code 0 and no text, so no prompt is shown.
            default:
                errorCode = 0;
                forceUserDoIt = false;
                break;
        }
        // The result view is switched to failure before the prompt appears. This activity handles
        // both buttons.
        if (!CodecUtil.isEmpty(errorContent)) {
            actionLayout.showProcessingResult(false);
            actionLayout.showErrorPrompt(errorCode, errorContent, errorMessage, errorConfirmContent, this,
                    errorExitContent, this, forceUserDoIt);
        }

    }

    @Override
    public void onCloseClicked() {
        // Records upload 10026, stops detection and reports 159. Finishing is left to the caller
        // of sendResult.
        ErrorReporter.getInstance().upload("10026", null);
        if (livenessController != null) {
            getLivenessController().stopDetect();
        }
        sendResult(159);
    }

    /**
     * 弹出框的按钮点击响应
     *
     * @param dialogIndex 弹出框编号
     * @param positive 是否点击了确认按钮
     */
    private void handleDialogButton(int dialogIndex, boolean positive) {
        // Each prompt code decides what its buttons do. Codes that finish the activity call
        // sendResult first, so the result is reported before the activity closes.
        LogUtil.d("pressAlertButton , dialogIndex=" + dialogIndex + ", positive=" + positive);
        alertDialogShowing = false;
        Bundle b = null;
        switch (dialogIndex) {
            // Same reporting as the 1024 error in onEvent: the retry count is uploaded and 162 is
            // sent.
            case 162:
            case 1024:
                b = new Bundle();
                b.putInt("retry_tt", FaceContext.getInstance().getRetryCount());
                ErrorReporter.getInstance().upload("10012", b);
                sendResult(162);
                break;
            case 170:
                sendResult(170);
                finish();
                break;
            // The positive button restarts at once, without restartDetect's 500 ms delay, and logs
            // 10000 again as for a fresh start. The negative button only logs and closes the
            // prompt.
            case 1056:
            case 1057:
                b = new Bundle();
                b.putInt("confirm", positive ? 1 : 0);
                ErrorReporter.getInstance().upload("10033", b);
                if (positive) {
                    Bundle navBundle = new Bundle();
                    navBundle.putString("nav", paramsHelper.getParams().getBoolean("STEP_NAV", false) ? "1" : "0");
                    ErrorReporter.getInstance().upload("10000", navBundle);
                    if (getLivenessController() != null) {
                        getLivenessController().startDetect();
                    }
                }
                break;
            // Retry restarts after a delay. Exit logs confirm=0, reports 150 and finishes. The
            // 10004 and 10009 cases differ only in the code they report, 163 and 158.
            case 10002: {
                if (positive) {
                    restartDetect();
                } else {
                    b = new Bundle();
                    b.putInt("confirm", 0);
                    ErrorReporter.getInstance().upload("10013", b);
                    sendResult(150);
                    finish();
                }
                break;
            }
            case 10004: {
                if (positive) {
                    restartDetect();
                } else {
                    b = new Bundle();
                    b.putInt("confirm", 0);
                    ErrorReporter.getInstance().upload("10013", b);
                    sendResult(163);
                    finish();
                }
                break;
            }
            case 10009: {
                if (positive) {
                    restartDetect();
                } else {
                    b = new Bundle();
                    b.putInt("confirm", 0);
                    ErrorReporter.getInstance().upload("10013", b);
                    sendResult(158);
                    finish();
                }
                break;
            }
            // A business error code stored in FaceContext wins. Otherwise 152 is reported.
            case 10010:
                if (FaceContext.getInstance().getBusinessErrorCode() != 0) {
                    sendResult(FaceContext.getInstance().getBusinessErrorCode());
                } else {
                    sendResult(152);
                }
                finish();
                break;
            // The positive button also opens this app's settings page. Both buttons report 102 and
            // finish.
            case 10011:
            case 10012:
                if (positive) {
                    openAppSettings();
                }
                sendResult(102);
                finish();
                break;
            case 10013:
                sendResult(103);
                finish();
                break;
            case 10014:
                sendResult(154);
                finish();
                break;
            // Here positive means leaving: it reports 159 without finishing. Negative resumes
            // detection.
            case 10020:
                if (positive) {
                    b = new Bundle();
                    b.putInt("confirm", 1);
                    ErrorReporter.getInstance().upload("10027", b);
                    sendResult(159);
                } else {
                    b = new Bundle();
                    b.putInt("confirm", 0);
                    ErrorReporter.getInstance().upload("10027", b);
                    restartDetect();
                }
                break;
            case 10021:
                sendResult(200);
                finish();
                break;
            case 10022:
                sendResult(151);
                finish();
                break;
            default: {
                break;
            }
        }
    }

    /**
     * 跳到系统的APP设置界面
     */
    private void openAppSettings() {
        // Opens the system details page for this package. NEW_TASK lets it start in its own task.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("FaceLivnessActivity onDestroy");
        // Each teardown step swallows its exception, because setup may have stopped early (for
        // example on the NEON path) and unregistering a receiver that was never registered throws.
        if (screenOffReceiver != null) {
            try {
                this.unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
            }
        }
        if (soundReceiver != null) {
            try {
                this.unregisterReceiver(soundReceiver);
            } catch (Throwable e) {
            }
        }
        if (broadcastHelper != null) {
            try {
                broadcastHelper.unregisterReceiver(sampleReceiver);
            } catch (Exception e) {
            }
        }
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(sensorListener);
            } catch (Exception e) {
            }
        }

        // Dropping the listener and manager stops any late sensor event from reaching this
        // activity through them.
        sensorListener = null;
        sensorManager = null;

        if (navTimer != null) {
            navTimer.cancel();
            navTimer = null;
        }

        if (livenessController != null) {
            try {
                // The processor is stopped and released only on NEON devices, matching onCreate,
                // which skips setup without NEON.
                if (CpuUtil.supportsNeon()) {
                    getLivenessController().stopDetect();
                    getLivenessController().release();
                }
            } catch (Exception e) {
            }
        }

        if (cameraController != null) {
            try {
                cameraController.release();
            } catch (Exception e) {
            }
        }
        // Clears the shared singletons so that the next session starts empty. The reporter loses
        // its AuthContext first.
        FaceContext.releaseInstance();
        ErrorReporter.getInstance().setAuthContext((AuthContext) null);
        ErrorReporter.reset();
        super.onDestroy();
    }

    public class SoundBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any volume change resets mute from the new volume alone, overriding the sound
            // switch: a volume of 0 mutes, and anything higher unmutes.
            int vol = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            FaceContext.getInstance().getExtras().putString("vol_s", String.valueOf(vol));
            soundMuted = vol == 0 ? true : false;
            actionLayout.setSoundEnable(!soundMuted);
            cameraController.setMute(soundMuted);
        }
    }

    public class SampleBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the received action.
            LogUtil.i("rev close action" + intent.getAction());
        }
    }

    protected AudioManager getAudioManager() {
        // Looked up once and cached. onCreate already checks it for null, but the other callers
        // use it directly.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    protected LivenessProcessor getLivenessController() {
        // Builds the processor on first call. cameraController must already be set, because it is
        // handed over here. If building fails, the error is reported, 152 is sent and the field is
        // returned as it stands, so callers check for null.
        try {
            if (livenessController == null) {
                livenessController = new LivenessProcessor(this.getApplicationContext(), authContext, this);
                livenessController.setDetectListener(this);
                livenessController.setCameraController(cameraController);
                livenessController.init();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportError(e);
            sendResult(152);
        }
        return livenessController;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        LogUtil.i("KEYCODE" + keyCode);
        // Back stops detection and reports 159 before phase 7, then falls through into the Home
        // handling below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogUtil.i("KeyEvent.KEYCODE_BACK");
                if (livenessController != null) {
                    getLivenessController().stopDetect();
                }
                if (FaceContext.getInstance().getTracker().getPhase() < 7) {
                    sendResult(159);
                }
                // 继续执行 HOME 键的处理
            case KeyEvent.KEYCODE_HOME:
                // Stops detection again, records upload 10028 and reports 159 before phase 7.
                if (livenessController != null) {
                    getLivenessController().stopDetect();
                }
                ErrorReporter.getInstance().upload("10028", null);
                if (FaceContext.getInstance().getTracker().getPhase() < 7) {
                    sendResult(159);
                }
                break;
            default:
                break;
        }
        // At phase 7, Back is consumed so that the activity stays open. Every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && FaceContext.getInstance().getTracker().getPhase() == 7) {
            // 直接消费掉
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("onStop");
    }
}
