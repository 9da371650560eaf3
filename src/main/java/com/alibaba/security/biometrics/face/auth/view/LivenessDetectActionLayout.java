/*
 * Drives the on-screen face liveness check: a camera preview sized to cover the view, a mask with
 * a face circle, prompt text and looping guide images for each requested action, a result badge,
 * and an error panel. The owner inflates the layout and calls initViews once, then setCallback and
 * setSurfaceListener. The detection flow then calls showFaceDetectedCircle, showActionType,
 * showProcessingView, showProcessingResult or showErrorPrompt. The error panel's visibility is
 * shared state: while it shows, prompt text stays hidden and camera frames are not passed on, and
 * resetLayout brings circles, icons, mask, prompt and tips back to their idle look.
 */
package com.alibaba.security.biometrics.face.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.security.biometrics.face.auth.FaceTheme;
import com.alibaba.security.biometrics.face.auth.camera.CameraMgr;
import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.face.auth.util.AnimationUtil;
import com.alibaba.security.biometrics.face.auth.util.CodecUtil;
import com.alibaba.security.biometrics.face.auth.util.ViewUtil;
import com.alibaba.security.biometrics.face.auth.widget.CameraSurfaceView;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.util.LogUtil;

/**
 *
 * 活体检测动作pitch显示view
 *
 */
public class LivenessDetectActionLayout extends RelativeLayout {

    /**
     * Set true on entry to showActionPrompt, and back to false when the prompt's slide-in
     * animation ends or clearPromptText runs.
     */
    boolean promptShowing;

    protected TextView promptText;

    protected ImageView actionImage;

    protected ImageView actionImageBg;

    protected TextView faceTipsText;

    /**
     * Camera preview. adjustCameraSurface sets its size, and it holds the wrapping listener
     * installed by setSurfaceListener.
     */
    CameraSurfaceView cameraSurfaceView;

    protected TextView frameInfoText;

    /**
     * 遮罩view
     */
    protected ImageView maskView;

    /**
     * 遮罩顶部
     */
    protected View maskTop;

    /**
     * 遮罩底部
     */
    protected View maskBottom;

    /**
     * 人脸框内圆背景
     */
    protected ImageView circleInnerBg;

    /**
     * 人脸框内圆前景色
     */
    protected ImageView circleInnerFg;

    /**
     * 人脸框外圆背景
     */
    protected ImageView circleOuterBg;

    /**
     * 人脸框外圆前景色
     */
    protected ImageView circleOuterFg;

    /**
     * Runs on the outer circle background, which starts with the inner circle's LayoutParams. When
     * it ends, the outer params are applied again.
     */
    protected Animation circleScaleAnim;

    /**
     * Played on the inner circle foreground together with a one-second fade-in. initViews gives it
     * a LinearInterpolator so its pace stays even instead of easing in and out.
     */
    protected Animation rotateClockAnim;

    /**
     * Started on the outer circle foreground at the end of the scale in showFaceDetectedCircle.
     */
    protected Animation rotateAntiClockAnim;

    protected ImageView resultIconBg;

    protected ImageView resultIconOk;

    protected ImageView resultIconFail;

    protected Animation resultShowAnim;

    /**
     * Shared by switchPromptText and fadePromptOut. Each replaces the listener, so the listener
     * from the latest call is the one that runs when the slide-out ends.
     */
    Animation promptOutAnim;

    /**
     * Its listener, set by setPromptInListener, clears promptShowing when the slide-in finishes.
     */
    Animation promptInAnim;

    Animation shortcutAnim;

    /**
     * Played on the tips icon by showFaceTips. It is cleared whenever the tips layout is hidden.
     */
    Animation alphaRepeatAnim;

    protected TextView announceText;

    /**
     * Its visibility works as a gate: while VISIBLE, prompt text is not shown and preview frames
     * are not forwarded to the surface listener.
     */
    protected RelativeLayout errorPromptLayout;

    /**
     * 出错提示框标题
     */
    protected TextView errorTitleText;

    /**
     * 出错提示框内容
     */
    protected TextView errorContentText;

    /**
     * 出错提示框按钮
     */
    protected Button errorButton;

    /**
     * 出错提示框返回键
     */
    protected ImageView errorBackButton;

    /**
     * Made visible by resetLayout and showDetectView.
     */
    View detectActionView;

    /**
     * 标题栏
     */
    protected RelativeLayout titleBar;

    protected ImageView closeButton;

    protected ImageView coverImage;

    protected View closeArea;

    protected ImageView soundSwitchIcon;

    protected View soundSwitchArea;

    RelativeLayout faceTipsLayout;

    ImageView faceTipsImage;

    /**
     * Read by fitLayoutsToScreen to get the display size in pixels.
     */
    WindowManager windowManager;

    /**
     * Filled and shown by showMine; resetLayout hides it with GONE.
     */
    TextView mineText;

    TextView timeText;

    /**
     * May stay null, since the close and sound taps check for null before calling it. The error
     * button calls the callback passed to showErrorPrompt, not this one.
     */
    protected ActionCallback callback;

    /**
     * Set once by fitLayoutsToScreen and shared as one object by the inner background and
     * foreground circles. showFaceDetectedCircle also lends it to the outer background as that
     * ring's starting size.
     */
    private RelativeLayout.LayoutParams innerCircleParams;

    /**
     * Set by fitLayoutsToScreen and shared by both outer circle views. getCircleBottom, the prompt
     * position and the error title position derive from it, so it is null until that method has
     * run.
     */
    private RelativeLayout.LayoutParams outerCircleParams;

    /**
     * Lets showProcessingView start its animation only once. resetCircles sets it back to false so
     * the next processing phase can start again.
     */
    private boolean processingShowing;

    /**
     * 是否开启语音
     */
    private boolean soundEnabled;

    /**
     * The caller's listener. The wrapper installed by setSurfaceListener forwards events to it.
     */
    CameraSurfaceView.SurfaceViewListener surfaceListener;

    private int retryCount = 0;

    /**
     * Bound to the looper of the thread that constructs the view. showFaceTips posts its delayed
     * hide here.
     */
    private Handler handler = new Handler();

    /**
     * The constructors only call super and look up no child view. initViews must run after the
     * children are inflated and before any other method touches a view field.
     */
    public LivenessDetectActionLayout(Context context) {
        super(context);
    }

    public LivenessDetectActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivenessDetectActionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Maps each action kind to its guide animation drawable, grouping a movement with its still
     * variant. Returns -1 for null or any unlisted kind, and showActionType treats any value of 0
     * or less as "no image".
     */
    private int getActionImageRes(LivenessDetector.DetectType type) {
        if (type == null) {
            return -1;
        }

        switch (type) {
            case POS_PITCH_DOWN:
            case POS_PITCH_UP:
            case PITCH_STILL:
                return R.drawable.face_guide_pitch_anim;
            case MOUTH:
            case MOUTH_STILL:
                return R.drawable.face_guide_mouth_anim;
            case POS_YAW_LEFT:
            case POS_YAW_RIGHT:
            case POS_YAW:
            case YAW_STILL:
                return R.drawable.face_guide_yaw_anim;
            case BLINK:
            case BLINK_STILL:
                return R.drawable.face_guide_blink_anim;
            default:
                return -1;
        }
    }

    /**
     * Returns the localized instruction for a kind. Pitch up and still pitch share the raise-head
     * text, left and right yaw each have their own, and plain or still yaw ask for either side.
     * Null, NONE and unlisted kinds give an empty string, which showActionPrompt turns into a
     * fade-out.
     */
    private String getActionText(LivenessDetector.DetectType type) {
        if (type == null) {
            return "";
        }

        switch (type) {
            case NONE:
                return "";
            case BLINK:
            case BLINK_STILL:
                return getResources().getString(R.string.face_detect_action_blink);
            case MOUTH:
            case MOUTH_STILL:
                return getResources().getString(R.string.face_detect_action_mounth);
            case POS_PITCH_DOWN:
                return getResources().getString(R.string.face_detect_action_pitch_down_head);
            case POS_PITCH_UP:
            case PITCH_STILL:
                return getResources().getString(R.string.face_detect_action_raise_head);
            case POS_YAW_LEFT:
                return getResources().getString(R.string.face_detect_action_turn_left);
            case POS_YAW_RIGHT:
                return getResources().getString(R.string.face_detect_action_turn_right);
            case POS_YAW:
            case YAW_STILL:
                return getResources().getString(R.string.face_detect_action_turn_right_or_left);
            default:
                break;
        }
        return "";
    }

    /**
     * Binds the child views by id and loads the animations, then wires taps, applies theme images
     * and colors, scales sizes to the screen and resets to the idle look. The order matters:
     * fitLayoutsToScreen reads the views and windowManager found above, and resetLayout uses all
     * of them. Scaling multiplies the inflated sizes in place, so this must run only once per
     * inflated layout.
     */
    public void initViews() {
        LogUtil.d("initViews");

        cameraSurfaceView = ViewUtil.findView(this, R.id.abface_camera_surfaceview,CameraSurfaceView.class);
        cameraSurfaceView.setVisibility(View.VISIBLE);

        coverImage = ViewUtil.findView(this, R.id.abface_coverimage, ImageView.class);

        promptText = ViewUtil.findView(this, R.id.liveness_action_prompt, TextView.class);

        actionImage = ViewUtil.findView(this, R.id.liveness_action_prompt_image, ImageView.class);

        actionImageBg = ViewUtil.findView(this, R.id.liveness_action_prompt_image_bg, ImageView.class);

        faceTipsLayout = ViewUtil.findView(this, R.id.face_action_tips_layout, RelativeLayout.class);
        faceTipsText = ViewUtil.findView(this, R.id.face_action_tips_textview, TextView.class);
        faceTipsImage = ViewUtil.findView(this, R.id.face_action_tips_imageview, ImageView.class);

        maskView = ViewUtil.findView(this, R.id.face_action_mask, ImageView.class);
        maskTop = ViewUtil.findView(this, R.id.face_action_mask_top, View.class);
        maskBottom = ViewUtil.findView(this, R.id.face_action_mask_bottom, View.class);

        circleInnerBg = ViewUtil.findView(this, R.id.face_circle_inner_background, ImageView.class);

        circleInnerFg = ViewUtil.findView(this, R.id.face_circle_inner_foreground, ImageView.class);

        circleOuterBg = ViewUtil.findView(this, R.id.face_circle_outer_background, ImageView.class);

        circleOuterFg = ViewUtil.findView(this, R.id.face_circle_outer_foreground, ImageView.class);

        circleScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_circle_scale);

        rotateClockAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_rotate_clock);
        // A linear interpolator keeps the animation's pace constant over each cycle instead of
        // easing at its ends.
        rotateClockAnim.setInterpolator(new LinearInterpolator());

        rotateAntiClockAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_rotate_anti_clock);
        rotateAntiClockAnim.setInterpolator(new LinearInterpolator());

        resultIconBg = ViewUtil.findView(this, R.id.face_result_icon_backgroud, ImageView.class);
        resultIconOk = ViewUtil.findView(this, R.id.face_result_icon_ok, ImageView.class);
        resultIconFail = ViewUtil.findView(this, R.id.face_result_icon_fail, ImageView.class);

        resultShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_result_icon_show);
        // Same linear pacing for the result icon's show animation.
        resultShowAnim.setInterpolator(new LinearInterpolator());

        errorPromptLayout = ViewUtil.findView(this, R.id.face_error_prompt, RelativeLayout.class);
        errorTitleText = ViewUtil.findView(this, R.id.face_error_prompt_title_text, TextView.class);
        errorContentText = ViewUtil.findView(this, R.id.face_error_prompt_content_text, TextView.class);
        errorButton = ViewUtil.findView(this, R.id.face_error_prompt_button, Button.class);
        errorBackButton = ViewUtil.findView(this, R.id.face_error_prompt_button_back, ImageView.class);

        titleBar = ViewUtil.findView(this, R.id.face_liveness_title_bar, RelativeLayout.class);

        closeButton = ViewUtil.findView(this, R.id.face_action_close, ImageView.class);
        closeArea = ViewUtil.findView(this, R.id.simple_close_area, View.class);

        soundSwitchIcon = ViewUtil.findView(this, R.id.face_action_sound_switch, ImageView.class);
        soundSwitchArea = ViewUtil.findView(this, R.id.simple_sound_switch_area, View.class);

        promptOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_steptext_trans_out);

        promptInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_steptext_trans_in);

        alphaRepeatAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_alpha_repeater);

        detectActionView = ViewUtil.findView(this, R.id.face_detect_action, View.class);

        shortcutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_face_alpha_shotcut);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        mineText = ViewUtil.findView(this, R.id.simple_mine, TextView.class);

        timeText = ViewUtil.findView(this, R.id.simple_time, TextView.class);

        frameInfoText = ViewUtil.findView(this, R.id.face_frameinfo_textview, TextView.class);
        announceText = ViewUtil.findView(this, R.id.face_auth_announce_text, TextView.class);

        // The listeners go on before scaling and resetting, so taps work as soon as the layout is
        // shown.
        initClickListeners();

        initResourceIcons();

        fitLayoutsToScreen();

        resetLayout();
    }

    /**
     * Sizes the preview to cover the whole view while keeping the camera's aspect ratio, letting
     * one side overflow. The cover image then gets the same size. Zero or negative camera sizes
     * are ignored, so a preview that has not started changes nothing.
     */
    public void adjustCameraSurface(int cameraImageWidth, int cameraImageHeight) {
        if(cameraImageWidth <= 0 || cameraImageHeight <= 0) {
            return;
        }

        int previewWidth;
        int previewHeight;
        FrameLayout.LayoutParams cameraSurfaceViewParam;
        FrameLayout.LayoutParams coverImageParam;
        // Camera sizes are turned to portrait by taking the smaller side as width. For example,
        // 640x480 becomes width 480 and height 640.
        if(cameraImageWidth < cameraImageHeight) {
            previewWidth = cameraImageWidth;
            previewHeight = cameraImageHeight;
        } else {
            previewWidth = cameraImageHeight;
            previewHeight = cameraImageWidth;
        }

        int preW = getWidth();
        int preH = getHeight();
        cameraSurfaceViewParam = (FrameLayout.LayoutParams)cameraSurfaceView.getLayoutParams();
        // On this one device model the centering gravity is removed, so the margins set below
        // center the preview by hand.
        if(Build.MODEL.equals("2013022")) {//此机型取消了居中对齐
            cameraSurfaceViewParam.gravity = Gravity.NO_GRAVITY;
        } else if (Build.MODEL.equals("HONOR H30-L01")) {
        }

        // Compares the two aspect ratios by cross-multiplying, which avoids division. For a
        // 1080x1350 view and a 480x640 preview, 1080*640=691200 is more than 1350*480=648000, so
        // width becomes 1080 and height 1080*640/480=1440, overflowing vertically.
        if(preW * previewHeight > preH * previewWidth) {
            cameraSurfaceViewParam.width = preW;
            cameraSurfaceViewParam.height = preW * previewHeight / previewWidth;
            if(Build.MODEL.equals("2013022")) {//此机型取消了居中对齐
                // Height exceeds preH here, so the margin is negative. For example,
                // (1350-1440)/2=-45 pulls the surface up by 45 to center it.
                cameraSurfaceViewParam.topMargin = (preH - cameraSurfaceViewParam.height) / 2;
                cameraSurfaceViewParam.bottomMargin = (preH - cameraSurfaceViewParam.height) / 2;
            } else if (Build.MODEL.equals("HONOR H30-L01")) {
            }
        } else {
            // For a 1080x1920 view and a 480x640 preview, 691200 is not more than 921600. Height
            // becomes 1920 and width 1920*480/640=1440, so the surface overflows sideways by 360.
            cameraSurfaceViewParam.height = preH;
            cameraSurfaceViewParam.width = preH * previewWidth / previewHeight;
            if(Build.MODEL.equals("2013022")) {//此机型取消了居中对齐
                // A negative margin such as (1080-1440)/2=-180 centers the wider surface on that
                // model.
                cameraSurfaceViewParam.leftMargin = (preW - cameraSurfaceViewParam.width) / 2;
                cameraSurfaceViewParam.rightMargin = (preW - cameraSurfaceViewParam.width) / 2;
            } else if (Build.MODEL.equals("HONOR H30-L01")) {
            }
        }
        LogUtil.d("mCameraSurfaceView.setLayoutParams"
                + " W=" + preW
                + ", H=" + preH
                + ", cameraImageWidth= " + previewWidth
                + ", cameraImageHeight=" + previewHeight
                + ",cameraSurfaceViewParam.width=" + cameraSurfaceViewParam.width
                + ",cameraSurfaceViewParam.height = " + cameraSurfaceViewParam.height
                + ",cameraSurfaceViewParam.leftMargin = " + cameraSurfaceViewParam.leftMargin
                + ",cameraSurfaceViewParam.topMargin = " + cameraSurfaceViewParam.topMargin
                + ",cameraSurfaceViewParam.gravity = " + cameraSurfaceViewParam.gravity);

        cameraSurfaceView.setLayoutParams(cameraSurfaceViewParam);

        // The cover image takes the surface's size, and on that model its margins too, so it lies
        // exactly over the preview.
        coverImageParam = (FrameLayout.LayoutParams)coverImage.getLayoutParams();
        if(Build.MODEL.equals("2013022")) {//此机型取消了居中对齐
            coverImageParam.leftMargin = cameraSurfaceViewParam.leftMargin;
            coverImageParam.rightMargin = cameraSurfaceViewParam.rightMargin;
            coverImageParam.topMargin = cameraSurfaceViewParam.topMargin;
            coverImageParam.bottomMargin = cameraSurfaceViewParam.bottomMargin;
        }
        coverImageParam.width = cameraSurfaceViewParam.width;
        coverImageParam.height = cameraSurfaceViewParam.height;

        coverImage.setLayoutParams(coverImageParam);
    }

    /**
     * Applies theme images to the back buttons, the four circle layers, the result badge and the
     * guide background, then theme text colors to the prompt, tips and error panel. The badge
     * starts with its OK background, and showProcessingResult swaps it for each outcome.
     */
    protected void initResourceIcons() {
        FaceTheme.getInstance().showThemeImage(closeButton, FaceTheme.topBack);
        FaceTheme.getInstance().showThemeImage(errorBackButton, FaceTheme.topBack);
        FaceTheme.getInstance().showThemeImage(circleInnerBg, FaceTheme.circleInnerBg);
        FaceTheme.getInstance().showThemeImage(circleInnerFg, FaceTheme.circleInnerDetected);
        FaceTheme.getInstance().showThemeImage(circleOuterBg, FaceTheme.circleOuterBg);
        FaceTheme.getInstance().showThemeImage(circleOuterFg, FaceTheme.circleOuterDetected);
        FaceTheme.getInstance().showThemeImage(resultIconBg, FaceTheme.resultIconOkBg);
        FaceTheme.getInstance().showThemeImage(actionImageBg, FaceTheme.guideBg);

        FaceTheme.getInstance().getThemeJson();
        FaceTheme.getInstance().applyTextColorByName(promptText, FaceTheme.colorPromptText);
        FaceTheme.getInstance().applyTextColorByName(faceTipsText, FaceTheme.colorTipText);
        FaceTheme.getInstance().applyTextColorByName(errorTitleText, FaceTheme.colorErrorText);
        FaceTheme.getInstance().applyTextColorByName(errorContentText, FaceTheme.colorErrorText);
        FaceTheme.getInstance().applyTextColorByName(errorButton, FaceTheme.colorButtonText);
    }

    /**
     * Taps are taken on the area views rather than the icons themselves. Both handlers work with a
     * null callback.
     */
    private void initClickListeners() {
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.onCloseClicked();
                }
            }
        });

        soundSwitchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is flipped first, so the callback and the icon both get the new state.
                // setSoundEnable then stores the same value and swaps the icon.
                soundEnabled = !soundEnabled;
                if(callback != null) {
                    callback.onSoundSwitched(soundEnabled);
                }

                setSoundEnable(soundEnabled);
            }
        });
    }

    /**
     * Rescales sizes and margins read from the inflated layout as if they were drawn on a 750x1334
     * canvas. Horizontal sizes are multiplied by W/750 and vertical ones by H/1334, with integer
     * truncation. For example, on a 1080x1920 display a 500-wide circle becomes 500*1080/750=720.
     * Values are changed in place, so a second call would scale them again.
     */
    private void fitLayoutsToScreen() {
        LogUtil.d("fitInScreen");
        Display display = windowManager.getDefaultDisplay();

        int W = display.getWidth();
        int H = display.getHeight();

        RelativeLayout.LayoutParams maskTopParam = (RelativeLayout.LayoutParams)maskTop.getLayoutParams();
        // Integer math multiplies before it divides, so precision is kept until the final
        // truncation.
        maskTopParam.height = maskTopParam.height * H / 1334;
        maskTop.setLayoutParams(maskTopParam);

        RelativeLayout.LayoutParams faceMaskezParam = (RelativeLayout.LayoutParams)maskView.getLayoutParams();
        faceMaskezParam.width = W;
        faceMaskezParam.height = faceMaskezParam.height * W / 750;
        // The face mask sits right under the top band, so its top margin is the band's height.
        // That is why the band is scaled before this line.
        faceMaskezParam.topMargin = maskTopParam.height;
        maskView.setLayoutParams(faceMaskezParam);

        innerCircleParams = (RelativeLayout.LayoutParams)circleInnerBg.getLayoutParams();
        innerCircleParams.width = innerCircleParams.width * W / 750;
        // Height copies the scaled width, so the circle stays round whatever the screen's aspect
        // ratio.
        innerCircleParams.height = innerCircleParams.width;
        innerCircleParams.topMargin = innerCircleParams.topMargin * H / 1334;
        circleInnerBg.setLayoutParams(innerCircleParams);
        // Both views get the same params object, so a later change to it affects both.
        circleInnerFg.setLayoutParams(innerCircleParams);

        LogUtil.d("==temp== W=" + W + "H=" + H
                + " circleInnerParam.width=" + innerCircleParams.width
                + "circleInnerParam.height=" + innerCircleParams.height
                + ",circleInnerParam.topMargin" + innerCircleParams.topMargin);

        outerCircleParams = (RelativeLayout.LayoutParams)circleOuterBg.getLayoutParams();
        outerCircleParams.width = outerCircleParams.width * W / 750;
        // Same square rule for the outer ring, whose params are later read by getCircleBottom and
        // the prompt placement.
        outerCircleParams.height = outerCircleParams.width;
        outerCircleParams.topMargin = outerCircleParams.topMargin * H / 1334;
        circleOuterBg.setLayoutParams(outerCircleParams);
        circleOuterFg.setLayoutParams(outerCircleParams);

        RelativeLayout.LayoutParams resultIconBackgroundParam = (RelativeLayout.LayoutParams)resultIconBg.getLayoutParams();
        resultIconBackgroundParam.width = resultIconBackgroundParam.width * W / 750;
        resultIconBackgroundParam.height = resultIconBackgroundParam.width;
        // The badge's top is placed 439/630 of the inner circle's height below that circle's top,
        // and its left edge at 554/750 of the screen width. For example, with an inner top of 300
        // and a height of 720: 300+720*439/630 = 300+501 = 801.
        resultIconBackgroundParam.topMargin = innerCircleParams.topMargin + innerCircleParams.height * 439 / 630;
        resultIconBackgroundParam.leftMargin = W * 554 / 750;
        resultIconBg.setLayoutParams(resultIconBackgroundParam);

        LogUtil.d("==temp==  resultIconBackgroundParam.width=" + resultIconBackgroundParam.width
                + "resultIconBackgroundParam.height=" + resultIconBackgroundParam.height
                + ",resultIconBackgroundParam.topMargin=" + resultIconBackgroundParam.topMargin);
        RelativeLayout.LayoutParams resultIconOkParam = (RelativeLayout.LayoutParams)resultIconOk.getLayoutParams();
        resultIconOkParam.width = resultIconOkParam.width * W / 750;
        resultIconOkParam.height = resultIconOkParam.height * W / 750;
        // The OK and fail icons are centered on the badge by offsetting them half the size
        // difference. For example, a 120 badge and an 80 icon give +20 on each axis.
        resultIconOkParam.topMargin = resultIconBackgroundParam.topMargin + (resultIconBackgroundParam.height - resultIconOkParam.height)/2;
        resultIconOkParam.leftMargin = resultIconBackgroundParam.leftMargin + (resultIconBackgroundParam.width - resultIconOkParam.width)/ 2;
        resultIconOk.setLayoutParams(resultIconOkParam);

        RelativeLayout.LayoutParams resultIconFailParam = (RelativeLayout.LayoutParams)resultIconFail.getLayoutParams();
        resultIconFailParam.width = resultIconFailParam.width * W / 750;
        resultIconFailParam.height = resultIconFailParam.height * W / 750;
        resultIconFailParam.topMargin = resultIconBackgroundParam.topMargin + (resultIconBackgroundParam.height - resultIconFailParam.height)/2;
        resultIconFailParam.leftMargin = resultIconBackgroundParam.leftMargin + (resultIconBackgroundParam.width - resultIconFailParam.width)/ 2;
        resultIconFail.setLayoutParams(resultIconFailParam);

        RelativeLayout.LayoutParams errorTitleParam = (RelativeLayout.LayoutParams)errorTitleText.getLayoutParams();
        errorTitleParam.topMargin = errorTitleParam.topMargin * H / 1334;
        // Keeps the error title below the outer circle. If its scaled top is above
        // getCircleBottom, it is pushed down to the circle bottom plus H*5/1334. For example, with
        // H=1920, top 400 and circle bottom 900: 400+(900-400+7)=907.
        errorTitleParam.topMargin += (errorTitleParam.topMargin < getCircleBottom() ? getCircleBottom() - errorTitleParam.topMargin + H * 5/1334 : 0);
        // The height is 1.5 times the title's text size, read before that size is rescaled a few
        // lines below.
        errorTitleParam.height = (int)(errorTitleText.getTextSize() * 1.5 * H/ 1334);
        errorTitleParam.width = W * 610 /750;
        errorTitleText.setLayoutParams(errorTitleParam);
        // COMPLEX_UNIT_PX takes the value as raw pixels. The current pixel size times H/1334 is
        // applied as is, with no second density conversion.
        errorTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTitleText.getTextSize() * H / 1334);

        RelativeLayout.LayoutParams errorContentParam = (RelativeLayout.LayoutParams)errorContentText.getLayoutParams();
        errorContentParam.topMargin = 0;
        // The content height comes from the title's text size, which at this point has already
        // been rescaled.
        errorContentParam.height = (int)(errorTitleText.getTextSize() * 2.1 * H/ 1334);
        errorContentParam.width = W * 730 /750;
        errorContentText.setLayoutParams(errorContentParam);
        errorContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorContentText.getTextSize() * H / 1334);

        RelativeLayout.LayoutParams errorBackParam = (RelativeLayout.LayoutParams)errorBackButton.getLayoutParams();
        errorBackParam.topMargin = errorBackParam.topMargin * H / 1334;
        errorBackParam.height = errorBackParam.height * H / 1334;
        errorBackButton.setLayoutParams(errorBackParam);

        RelativeLayout.LayoutParams errorButtonParam = (RelativeLayout.LayoutParams)errorButton.getLayoutParams();
        errorButtonParam.height = errorButtonParam.height * H / 1334;
        errorButton.setLayoutParams(errorButtonParam);
        errorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorButton.getTextSize() * H / 1334);

        RelativeLayout.LayoutParams promptTextParam = (RelativeLayout.LayoutParams)promptText.getLayoutParams();
        // The prompt sits 21 design units below the outer circle's bottom, so this needs
        // outerCircleParams to be scaled first.
        promptTextParam.topMargin = 21 * H / 1334 + outerCircleParams.topMargin + outerCircleParams.height;
        promptText.setLayoutParams(promptTextParam);
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promptText.getTextSize() * H/ 1334);

        RelativeLayout.LayoutParams actionImageParam = (RelativeLayout.LayoutParams)actionImage.getLayoutParams();
        actionImageParam.height = actionImageParam.height * H / 1334;
        // The guide image width copies its scaled height so it stays square. The image is then
        // centered on the result badge, which takes the same spot.
        actionImageParam.width = actionImageParam.height;
        actionImageParam.topMargin = resultIconBackgroundParam.topMargin + (resultIconBackgroundParam.height - actionImageParam.height)/2;
        actionImageParam.leftMargin = resultIconBackgroundParam.leftMargin + (resultIconBackgroundParam.width - actionImageParam.width)/ 2;
        actionImage.setLayoutParams(actionImageParam);

        RelativeLayout.LayoutParams actionImageBgParam = (RelativeLayout.LayoutParams)actionImageBg.getLayoutParams();
        actionImageBgParam.height = actionImageBgParam.height * H / 1334;
        // The guide background is squared and centered on the badge the same way, so it frames the
        // guide image.
        actionImageBgParam.width = actionImageBgParam.height;
        actionImageBgParam.topMargin = resultIconBackgroundParam.topMargin + (resultIconBackgroundParam.height - actionImageBgParam.height)/2;
        actionImageBgParam.leftMargin = resultIconBackgroundParam.leftMargin + (resultIconBackgroundParam.width - actionImageBgParam.width)/ 2;
        actionImageBg.setLayoutParams(actionImageBgParam);

        RelativeLayout.LayoutParams tipslayoutParam = (RelativeLayout.LayoutParams)faceTipsLayout.getLayoutParams();
        tipslayoutParam.topMargin = tipslayoutParam.topMargin * H / 1334;
        faceTipsLayout.setLayoutParams(tipslayoutParam);

        RelativeLayout.LayoutParams announceTextParam = (RelativeLayout.LayoutParams)announceText.getLayoutParams();
        // The announce text is anchored by its bottom margin, so only that margin and its text
        // size are scaled.
        announceTextParam.bottomMargin = announceTextParam.bottomMargin * H / 1334;
        announceText.setLayoutParams(announceTextParam);
        announceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, announceText.getTextSize() * H / 1334);
    }

    /**
     * Slides the current prompt out and, when that ends, slides the new text in. The in-animation
     * listener is set first so promptShowing clears at its end. Both steps are posted to the
     * prompt's queue and each checks the error panel again, since it may have appeared in between.
     * An empty text stops after the slide-out.
     */
    private void switchPromptText(final String text) {
        setPromptInListener();
        promptOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                promptText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!CodecUtil.isEmpty(text)) {
                            if(errorPromptLayout.getVisibility() != View.VISIBLE) {       // 出现错误时候不显示
                                promptText.setVisibility(View.VISIBLE);
                                promptText.setText(text);
                                promptText.startAnimation(promptInAnim);
                            }
                        }
                    }
                });
            }
        });

        // Clearing any running animation lets the slide-out start from its beginning.
        promptText.clearAnimation();
        promptText.post(new Runnable() {
            @Override
            public void run() {
                if(errorPromptLayout.getVisibility() != View.VISIBLE) {       // 出现错误时候不显示
                    promptText.setVisibility(View.VISIBLE);
                    promptText.startAnimation(promptOutAnim);
                }
            }
        });
    }

    /**
     * Shows an icon with a repeating fade and a line of text, then hides both through handler
     * time+1000 ms later. For example, time 2000 hides after 3000 ms. icon must be a valid
     * drawable id.
     */
    public void showFaceTips(int icon, String text, int time) {
        faceTipsImage.setBackgroundDrawable(getResources().getDrawable(icon));
        faceTipsImage.startAnimation(alphaRepeatAnim);
        faceTipsText.setText(text);

        faceTipsLayout.setVisibility(View.VISIBLE);

        //faceTipsLayout自动消失
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                faceTipsImage.clearAnimation();
                faceTipsLayout.setVisibility(View.GONE);
            }
        }, time + 1000);
    }

    /**
     * Sets the instruction text, then swaps the guide image. The old image fades out, and on its
     * end the new frame animation starts while fading back in. When the kind has no image, both
     * guide views are hidden and nothing animates.
     */
    public void showActionType(LivenessDetector.DetectType type) {
        showActionPrompt(getActionText(type));
        final int actionRes = getActionImageRes(type);
        // Gives 200 when a guide background is already showing and 0 for the first action. It is
        // passed as the fade-out's timing argument to AnimationUtil.
        final int visibleDelay = actionImageBg.getVisibility() == View.VISIBLE ? 200 : 0;
        actionImageBg.setVisibility(View.VISIBLE);

        if (actionRes <= 0) {//隐藏动作图片
            actionImage.setVisibility(INVISIBLE);
            actionImageBg.setVisibility(INVISIBLE);
            return;
        }

        //切换动作图片
        AnimationUtil.startAlphaAnimation(actionImage,  1.0f, 0.0f, visibleDelay, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationUtil.startAlphaAnimation(actionImage,  0.0f, 1.0f, 500, null);
                // Runs after the fade-out has ended, so the drawable is replaced while the old one
                // is no longer visible.
                showActionImage(actionRes);
            }
        });
    }

    /**
     * Stops the current frame animation before setting the new resource and then restarts it, so
     * the new drawable is the one that plays.
     */
    public void showActionImage(final int res) {
        if(actionImage != null) {
            actionImage.setVisibility(View.VISIBLE);
            actionImageBg.setVisibility(View.VISIBLE);
            AnimationUtil.stopFrameAnimation(actionImage);
            actionImage.setImageResource(res);
            AnimationUtil.startFrameAnimation(actionImage);
        }
    }

    /**
     * Picks how to change the prompt. With no current text, the new one is shown at once. With
     * current text, it slides out and the new one slides in. An empty new text slides the current
     * one out and leaves it blank. Nothing changes when both texts are empty or the error panel is
     * showing, and every change is reported as an event carrying the new text.
     */
    public void showActionPrompt(final String text) {
        LogUtil.d("showActionPrompt:" + text);
        promptShowing = true;
        String tempText = this.promptText.getText().toString();
        // 出现错误时候不显示
        if ((CodecUtil.isEmpty(tempText) && CodecUtil.isEmpty(text)) || errorPromptLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("hint_c",text);
        ErrorReporter.getInstance().reportEvent("10007",bundle);

        if (!CodecUtil.isEmpty(text)) {
            if (CodecUtil.isEmpty(tempText)) {
                LogUtil.i("translateIn");
                // 出现错误时候不显示
                if (CodecUtil.isEmpty(text) || errorPromptLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                promptText.setVisibility(View.VISIBLE);
                promptText.setText(text);
            } else {
                LogUtil.i("translateOutAndIn");
                switchPromptText(text);
            }
        } else {
            LogUtil.i("translateOut");
            fadePromptOut(text);
        }
    }

    /**
     * Drops the guide image's view animation and hides both the image and its background.
     */
    public void hideActionPromptImage() {
        LogUtil.d("hideActionPromptImage");
        if(actionImage != null) {
            actionImage.clearAnimation();
            actionImage.setVisibility(INVISIBLE);
            actionImageBg.setVisibility(INVISIBLE);
        }
    }

    /**
     * 正在检测结果
     */
    public void showProcessingView(Bitmap bitmap) {
        // Switches the inner circle to its processing image and starts a turning fade-in, hides
        // the guide image and empties the prompt. This happens only until resetCircles clears
        // processingShowing, and later calls just log. Any failure is reported rather than thrown.
        LogUtil.d("showProcessingView");
        if(!processingShowing) {
            processingShowing = true;
            try {
                hideActionPromptImage();

                this.circleInnerFg.clearAnimation();
                this.circleInnerFg.setVisibility(VISIBLE);

                FaceTheme.getInstance().showThemeImage(circleInnerFg, FaceTheme.circleInnerProcessing);

                // AnimationSet(true) gives both parts one interpolator. The alpha part fills
                // before and after, so the circle starts transparent and stays fully shown after
                // one second.
                AnimationSet animationSet = new AnimationSet( true);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(rotateClockAnim);

                Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setFillBefore(true);
                alphaAnim.setFillAfter(true);
                alphaAnim.setInterpolator(new LinearInterpolator());
                alphaAnim.setDuration(1000);
                animationSet.addAnimation(alphaAnim);

                circleInnerFg.startAnimation(animationSet);

                // A non-null tag marks the circle as being in processing, and resetCircles sets it
                // back to null.
                circleInnerFg.setTag(new Object());

                promptText.setText("");
            } catch (Throwable e) {
                ErrorReporter.getInstance().reportError(e);
            }
            return;
        }
        LogUtil.d("processingShowing");
    }

    /**
     * Does the same hide as the timed one in showFaceTips and can be called at any time. Failures
     * are reported, not thrown.
     */
    public void hideFaceTipsLayout() {
        try {
            faceTipsImage.clearAnimation();
            faceTipsLayout.setVisibility(View.GONE);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /**
     * Replaces any earlier listener on the shared slide-in animation.
     */
    public void setPromptInListener() {
        promptInAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                promptShowing = false;
            }
        });
    }

    /**
     * Empties and hides the prompt at once, cancels any slide and clears promptShowing.
     * showErrorPrompt uses it so no text stays under the panel.
     */
    protected void clearPromptText() {
        promptText.setText("");
        promptText.setVisibility(INVISIBLE);
        promptText.clearAnimation();
        promptShowing = false;
    }

    /**
     * 提示框动画。
     */
    private void fadePromptOut(final String text) {
        // Slides the current text out and sets text when the slide ends. showActionPrompt calls it
        // with an empty text, so the prompt ends blank. The listener replaces whatever
        // switchPromptText set on the shared slide-out.
        promptOutAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                promptText.setText(text);
            }
        });

        // 出现错误时候不显示
        if(errorPromptLayout.getVisibility() != View.VISIBLE) {
            promptText.setVisibility(View.VISIBLE);
            promptText.startAnimation(promptOutAnim);
        }
    }

    public void showProcessingResult(boolean success) {
        // Shows the outcome. The inner circle takes the OK or fail image, the badge background
        // fades in over 100, and then the matching icon appears while the other is hidden. success
        // is read inside the listener, so it must stay effectively final.
        LogUtil.d("showProcesssingResultView:" + success);
        // Stops the processing animation before the circle image changes.
        circleInnerFg.clearAnimation();

        hideActionPromptImage();

        if(success) {
            FaceTheme.getInstance().showThemeImage(circleInnerFg, FaceTheme.circleInnerOk);
        } else {
            FaceTheme.getInstance().showThemeImage(circleInnerFg, FaceTheme.circleInnerFail);
        }
        AnimationUtil.showView(circleInnerFg, 200);

        if(success) {
            FaceTheme.getInstance().showThemeImage(resultIconBg, FaceTheme.resultIconOkBg);
        } else {
            FaceTheme.getInstance().showThemeImage(resultIconBg, FaceTheme.resultIconFailBg);
        }
        AnimationUtil.startAlphaAnimation(resultIconBg, 0.0f, 1.0f, 100, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(success) {
                    resultIconFail.setVisibility(INVISIBLE);
                    AnimationUtil.showView(resultIconOk, 100);
                } else {
                    resultIconOk.setVisibility(INVISIBLE);
                    AnimationUtil.showView(resultIconFail, 100);
                }

                // Clearing the fade leaves the badge fully shown.
                resultIconBg.clearAnimation();
                resultIconBg.setVisibility(VISIBLE);
            }
        });
    }

    public void showFaceDetectedCircle() {
        // Plays the face-found sequence. The outer ring starts at the inner circle's size and runs
        // circleScaleAnim. When that ends, the ring takes its own size, its foreground starts
        // rotateAntiClockAnim, and the inner foreground fades in with rotateClockAnim.
        LogUtil.d("showFaceDetectedCircleAnimation");

        // A non-null animation means an earlier scale is still attached, so calls made while it
        // runs are ignored. The end listener clears it so later calls can proceed.
        if(circleOuterBg.getAnimation() != null) {
            LogUtil.e("circleOuterBackground.getAnimation() != null");
            return;
        }

        resetCircles();

        circleOuterBg.clearAnimation();
        // Gives the outer background the inner circle's size, so the scale starts from there.
        circleOuterBg.setLayoutParams(innerCircleParams);
        circleOuterBg.setVisibility(View.VISIBLE);

        circleScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleOuterBg.clearAnimation();
                // Puts back the ring's own size once the scale has finished.
                circleOuterBg.setLayoutParams(outerCircleParams);
                circleOuterFg.setLayoutParams(outerCircleParams);
                circleOuterBg.setVisibility(View.VISIBLE);

                FaceTheme.getInstance().showThemeImage(circleOuterFg, FaceTheme.circleOuterDetected);
                circleOuterFg.startAnimation(rotateAntiClockAnim);

                circleInnerFg.setVisibility(View.VISIBLE);

                FaceTheme.getInstance().showThemeImage(circleInnerFg, FaceTheme.circleInnerDetected);
                AnimationSet animationSet = new AnimationSet( true);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(rotateClockAnim);

                Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setFillBefore(true);
                alphaAnim.setFillAfter(true);
                alphaAnim.setInterpolator(new LinearInterpolator());
                alphaAnim.setDuration(1000);

                animationSet.addAnimation(alphaAnim);

                circleInnerFg.startAnimation(animationSet);
            }
        });

        circleOuterBg.startAnimation(circleScaleAnim);
    }

    public void showTitleBar() {
        titleBar.setVisibility(VISIBLE);
    }

    public void showCameraView() {
        cameraSurfaceView.setVisibility(VISIBLE);
    }

    public void hideCameraView() {
        cameraSurfaceView.setVisibility(GONE);
    }

    /**
     * Brings the layout back to idle: empty prompt, stopped and hidden guide image, tips and cover
     * hidden, title bar shown, circles and result icons hidden except the inner background, and
     * mask at alpha 1. The camera and detect area are made visible, and onResetExtra runs in
     * between for subclasses.
     */
    public void resetLayout() {
        LogUtil.d("LivenessDetectActionLayout.reset");
        promptText.setText("");

        AnimationUtil.stopFrameAnimation(actionImage);
        actionImage.setVisibility(INVISIBLE);
        actionImageBg.setVisibility(INVISIBLE);

        faceTipsLayout.setVisibility(View.GONE);

        showTitleBar();

        setMineVisible(false);
        onResetExtra();
        resetCircles();
        resetResultIcons();

        resetMask();

        cameraSurfaceView.setVisibility(View.VISIBLE);

        detectActionView.setVisibility(View.VISIBLE);

        hideTipsAndCover();
    }

    /**
     * The null checks let this run even if a view was not found. Each icon is hidden and its
     * animation cleared.
     */
    protected void resetResultIcons() {
        if(resultIconBg != null) {
            resultIconBg.setVisibility(INVISIBLE);
            resultIconBg.clearAnimation();
        }
        if(resultIconOk != null) {
            resultIconOk.setVisibility(INVISIBLE);
            resultIconOk.clearAnimation();
        }
        if(resultIconFail != null) {
            resultIconFail.setVisibility(INVISIBLE);
            resultIconFail.clearAnimation();
        }
    }

    protected void resetMask() {
        LogUtil.d("resetMask");
        //设置mask
        setMaskAlpha(1.0f);
        maskView.setVisibility(VISIBLE);
        maskBottom.setVisibility(VISIBLE);
        maskTop.setVisibility(VISIBLE);
    }

    /**
     * Hides every circle layer except the inner background and drops their animations. Clearing
     * the outer background's animation lets showFaceDetectedCircle start again, and clearing
     * processingShowing lets showProcessingView run again.
     */
    protected void resetCircles() {
        if(circleInnerFg != null) {
            circleInnerFg.setVisibility(INVISIBLE);
            circleInnerFg.clearAnimation();
            circleInnerFg.setTag(null);
        }
        processingShowing = false;
        if(circleInnerBg != null) {
            circleInnerBg.setVisibility(VISIBLE);
        }

        if(circleOuterFg != null) {
            circleOuterFg.setVisibility(INVISIBLE);
            circleOuterFg.clearAnimation();
        }
        if(circleOuterBg != null) {
            circleOuterBg.setVisibility(INVISIBLE);
            circleOuterBg.clearAnimation();
        }
    }

    /**
     * Empty hook that resetLayout calls after hiding the mine text and before resetting the
     * circles.
     */
    protected void onResetExtra() {

    }

    /**
     * Uses INVISIBLE, so both views keep their space in the layout.
     */
    public void hideTipsAndCover() {
        faceTipsLayout.setVisibility(View.INVISIBLE);
        coverImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the detect area, prompt and camera visible, and reports step 1 through onStepChanged.
     */
    public void showDetectView() {
        detectActionView.setVisibility(View.VISIBLE);

        promptText.setVisibility(View.VISIBLE);

        cameraSurfaceView.setVisibility(View.VISIBLE);
        onStepChanged(1);
    }

    /**
     * Events sent out of the layout. onPreviewSizeChanged is also what the error button calls,
     * with the error code as its first argument and 0 as its second.
     */
    public interface ActionCallback {
        void onCloseClicked();

        void onPreviewSizeChanged(int width, int height);

        void onSoundSwitched(boolean enable);
    }

    /**
     * Replaces any earlier callback. Only the close and sound taps use it.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Empty hook; showDetectView calls it with 1.
     */
    public void onStepChanged(int num) {
    }

    /**
     * Stores the state so the next tap toggles from it, and shows the on or off theme icon. It
     * does not notify the callback.
     */
    public void setSoundEnable(boolean enable) {
        soundEnabled = enable;
        if(enable) {
            FaceTheme.getInstance().showThemeImage(soundSwitchIcon, "face_top_sound_on");
        } else {
            FaceTheme.getInstance().showThemeImage(soundSwitchIcon, "face_top_sound_off");
        }
    }

    /**
     * The icon and its tap area are hidden together, so a hidden switch gets no taps.
     */
    public void hideSoundSwitch() {
        soundSwitchIcon.setVisibility(INVISIBLE);
        soundSwitchArea.setVisibility(INVISIBLE);
    }

    public void showSoundSwitch() {
        soundSwitchIcon.setVisibility(VISIBLE);
        soundSwitchArea.setVisibility(VISIBLE);
    }

    public void showMine(String name) {
        mineText.setText(name);
        mineText.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the text takes no space when hidden.
     */
    public void setMineVisible(boolean visible) {
        if(visible) {
            mineText.setVisibility(View.VISIBLE);
        } else {
            mineText.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the y of the outer circle's bottom edge in the parent: scaled top margin plus height.
     * It is valid only after fitLayoutsToScreen has set outerCircleParams.
     */
    public int getCircleBottom() {
        return outerCircleParams.topMargin + outerCircleParams.height;
    }

    /**
     * Hides the guide image and prompt, fills the error panel and fades it in over 500. A null
     * content empties and hides the body text. A button tap calls the given callback's
     * onPreviewSizeChanged with code and 0 after hiding the panel. Errors are reported instead of
     * thrown.
     */
    public void showErrorPrompt(final int code, String title, String content, String buttonText, final ActionCallback callback,
                                String backText, final ActionCallback backCallback, boolean showCancel) {
        try {
            LogUtil.d("showErrorPrompt");

            actionImage.setVisibility(INVISIBLE);
            clearPromptText();

            this.errorTitleText.setText(title);
            this.errorButton.setText(buttonText);

            AnimationUtil.showView(errorPromptLayout, 500);

            if (content != null) {
                this.errorContentText.setText(content);
            } else {
                this.errorContentText.setText("");
            }
            this.errorContentText.setVisibility(content != null ? View.VISIBLE : View.INVISIBLE);

            this.errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The listener is removed before anything else, so rapid taps run the
                        // action only once for each showErrorPrompt.
                        errorButton.setOnClickListener(null);
                        errorPromptLayout.setVisibility(INVISIBLE);

                        callback.onPreviewSizeChanged(code, 0);
                    } catch (Throwable e) {
                        ErrorReporter.getInstance().reportError(e);
                    }
                }
            });
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /**
     * Installs a wrapper around the given listener. Frames are dropped while the error panel is
     * visible, and when the preview starts the surface is resized to CameraMgr's preview size
     * before the listener is told. A null listener or a missing surface view leaves everything
     * unchanged.
     */
    public void setSurfaceListener(final CameraSurfaceView.SurfaceViewListener listener) {
        if(cameraSurfaceView != null && listener != null) {
            cameraSurfaceView.setSurfaceViewListener(listener);

            this.surfaceListener = listener;
            cameraSurfaceView.setSurfaceViewListener(new CameraSurfaceView.SurfaceViewListener() {
                @Override
                public void onSizeChanged(int width, int height) {
                    if (surfaceListener != null) {
                        surfaceListener.onSizeChanged(width, height);
                    }
                }

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Frames reach the listener only when no error panel is showing.
                    if (surfaceListener != null && (errorPromptLayout == null || errorPromptLayout.getVisibility() != View.VISIBLE)) {
                        surfaceListener.onPreviewFrame(data, camera);
                    }
                }

                @Override
                public void onError(int code) {
                    if (surfaceListener != null) {
                        surfaceListener.onError(code);
                    }
                }

                @Override
                public void onSurfaceCreated() {
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceCreated();
                    }
                }

                @Override
                public void onSurfaceDestroyed() {
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceDestroyed();
                    }
                }

                @Override
                public void onPreviewStarted() {
                    // Uses the preview size the camera started with. The layout must already be
                    // measured, since adjustCameraSurface reads getWidth and getHeight.
                    adjustCameraSurface(CameraMgr.getInstance().getPreviewWidth(), CameraMgr.getInstance().getPreviewHeight());
                    if (surfaceListener != null) {
                        surfaceListener.onPreviewStarted();
                    }
                }
            });
        }
    }

    /**
     * Sets the same alpha on the mask and both bands. It is skipped below API 11, where
     * View.setAlpha is not available, and when the mask is already within 0.001 of the target.
     */
    public void setMaskAlpha(float toAlpha) {
        LogUtil.d("setMaskAlpha toAlpha=" + toAlpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Math.abs(maskView.getAlpha() - toAlpha) > 0.001) {
            maskView.setAlpha(toAlpha);
            maskBottom.setAlpha(toAlpha);
            maskTop.setAlpha(toAlpha);
        }
    }

    /**
     * Fades the mask and both bands from the mask's current alpha to toAlpha over duration ms,
     * then sets toAlpha as their real alpha. It does nothing below API 11, when already within
     * 0.001, or while the mask still holds an animation.
     */
    public void setMaskAlphaAnimation(final float toAlpha, int duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            LogUtil.e("setMaskAlphaAnimation Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB");
            return;
        }
        LogUtil.d("setMaskAlphaAnimation from=" + maskView.getAlpha() + ", to=" + toAlpha);
        // 透明度已接近目标值或遮罩正在动画时不再启动
        if (!(Math.abs(maskView.getAlpha() - toAlpha) > 0.001) || maskView.getAnimation() != null) {
            return;
        }

        // The start value is read now, before the reset to 1 below. For example, a mask at 0.4
        // going to 1.0 animates from 0.4 to 1.0.
        AlphaAnimation alphaAnim = new AlphaAnimation(maskView.getAlpha(), toAlpha);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setDuration(duration);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The views become visible only when the animation starts, so they do not flash at
                // full alpha before the first frame.
                maskView.setVisibility(VISIBLE);
                maskBottom.setVisibility(VISIBLE);
                maskTop.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Sets the final alpha on the views themselves, so it stays once the animation
                    // is removed.
                    maskView.setAlpha(toAlpha);
                    maskBottom.setAlpha(toAlpha);
                    maskTop.setAlpha(toAlpha);
                }
                // Clearing makes getAnimation return null again, so the next call is accepted.
                maskView.clearAnimation();
                maskBottom.clearAnimation();
                maskTop.clearAnimation();
            }
        });

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(alphaAnim);

        // The view alpha goes to 1 because the animated alpha multiplies with the view's own. This
        // way the animation values alone decide what is seen.
        setMaskAlpha(1.0f);
        maskView.setVisibility(INVISIBLE);
        maskBottom.setVisibility(INVISIBLE);
        maskTop.setVisibility(INVISIBLE);
        // One AnimationSet drives all three views, so they fade in step.
        maskView.startAnimation(animationSet);
        maskBottom.startAnimation(animationSet);
        maskTop.startAnimation(animationSet);
    }
}
