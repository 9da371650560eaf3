/*
 * Touch-handling layout that turns single taps and double taps into callbacks and plays a heart
 * burst at each double-tap point. A GestureDetector receives every touch event. On a double tap,
 * the layout adds an ImageView under the finger and runs one AnimatorSet that grows, tilts, lifts
 * and fades the image. When the set ends, the image is removed. A shared timestamp stops a
 * single-tap callback from firing within 500 ms of a double tap.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draralio.sdk.uibase.R;

import java.util.Random;

public class LikeView extends RelativeLayout {
    private GestureDetector gestureDetector;
    private OnGestureListener onGestureListener;
    /**
     * Candidate tilt angles in degrees. Its eight entries match the nextInt(8) pick in
     * onDoubleTap.
     */
    private float[] num = {-20f,-25f,5f,0,5f,10f,15f,20f};
    /**
     * Time of the last double tap in milliseconds, used to suppress single taps that follow soon
     * after it.
     */
    private long lastDoubleTime = 0;


    public LikeView(Context context) {
        super(context);
        initView();
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        // ObjectAnimator needs API 11, so the detector is built only from that level upward.
        if(Build.VERSION.SDK_INT>=11) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The detector confirms a single tap only after the double-tap timeout passes
                    // without a second tap. The extra 500 ms check also drops a tap that comes
                    // just after a double tap, such as a third tap.
                    if(System.currentTimeMillis() - lastDoubleTime > 500
                            && onGestureListener != null){
                        onGestureListener.onSingleClick();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(final MotionEvent e) {
                    lastDoubleTime = System.currentTimeMillis();
                    if (onGestureListener != null){
                        onGestureListener.onDoubleClick();
                    }
                    final Context context = getContext();
                    if (context == null) return false;
                    final ImageView imageView = new ImageView(context);
                    // The image is 300 × 300 px, centred horizontally on the tap, with its bottom
                    // edge at the tap. For example, a tap at (500, 800) gives a left margin of 350
                    // and a top margin of 500.
                    LayoutParams layoutParams = new LayoutParams(300, 300);
                    layoutParams.leftMargin = (int) (e.getX() - 150);
                    layoutParams.topMargin = (int) (e.getY() - 300);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_double_click_like));
                    addView(imageView, layoutParams);
                    AnimatorSet animatorSet = new AnimatorSet();
                    // All animators start together, and start delays stage them. From 0 to 100 ms
                    // the image shrinks from 2× to 0.9× and fades in. From 150 to 200 ms it
                    // settles at 1×. From 400 ms it rises 600 px over 800 ms, fades out over 300
                    // ms and grows to 3× over 700 ms. The rotation has a duration of 0, so it
                    // jumps straight to one randomly chosen angle.
                    animatorSet.play(scale(imageView, "scaleX", 2f, 0.9f, 100L, 0L))
                            .with(scale(imageView, "scaleY", 2f, 0.9f, 100L, 0L))
                            .with(rotation(imageView, 0L, 0L, num[new Random().nextInt(8)]))
                            .with(alpha(imageView, 0f, 1f, 100L, 0L))
                            .with(scale(imageView, "scaleX", 0.9f, 1f, 50L, 150L))
                            .with(scale(imageView, "scaleY", 0.9f, 1f, 50L, 150L))
                            .with(translationY(imageView, 0f, -600f, 800L, 400L))
                            .with(alpha(imageView, 1f, 0f, 300L, 400L))
                            .with(scale(imageView, "scaleX", 1f, 3f, 700L, 400L))
                            .with(scale(imageView, "scaleY", 1f, 3f, 700L, 400L));
                    // The set ends on a later frame, at 1200 ms for the longest animator, so a
                    // listener added after start still receives onAnimationEnd.
                    animatorSet.start();
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Takes off the image added for this tap, so repeated double taps do
                            // not leave views behind.
                            removeViewInLayout(imageView);
                        }
                    });
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view takes the whole gesture starting from ACTION_DOWN. The
        // detector needs every event to tell single taps from double taps.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public interface OnGestureListener {

        void onDoubleClick();

        void onSingleClick();

    }

    /**
     * A null listener is allowed; each callback site checks for it before calling.
     */
    public void setOnGestureListener(OnGestureListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }


    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private ObjectAnimator scale(View view, String propertyName, Float from, Float to, Long time, Long delayTime) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, propertyName,
                from, to);
        translation.setInterpolator(new LinearInterpolator());
        translation.setStartDelay(delayTime);
        translation.setDuration(time);
        return translation;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private ObjectAnimator rotation(View view, Long time, Long delayTime, float... values) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "rotation",
                values);
        translation.setInterpolator(new LinearInterpolator());
        translation.setStartDelay(delayTime);
        translation.setDuration(time);
        return translation;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private ObjectAnimator alpha(View view, Float from, Float to, Long time, Long delayTime) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "alpha",
                from, to);
        translation.setInterpolator(new LinearInterpolator());
        translation.setStartDelay(delayTime);
        translation.setDuration(time);
        return translation;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private ObjectAnimator translationY(View view, Float from, Float to, Long time, Long delayTime) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY",
                from, to);
        translation.setInterpolator(new LinearInterpolator());
        translation.setStartDelay(delayTime);
        translation.setDuration(time);
        return translation;
    }
}
