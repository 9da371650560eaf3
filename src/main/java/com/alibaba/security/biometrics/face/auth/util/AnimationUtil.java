/*
 * Static helpers that fade a view in or out and start or stop a frame-by-frame animation held in
 * an ImageView. showView builds its fade-in through startAlphaAnimation and passes a listener that
 * keeps the view visible and fixes its alpha at 1 once the fade ends. The frame helpers act only
 * when the image view's drawable is an AnimationDrawable. Each static method first tests an
 * expression on a field of CFOAnchor_172108064_67873901 and does nothing when that test fails.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;

public class AnimationUtil {
    public AnimationUtil() {
    }

    /**
     * fillBefore and fillAfter keep the start alpha drawn before the first frame and the end alpha
     * drawn after the last one, so a fade from 1 to 0 leaves the view drawn transparent instead of
     * snapping back; the view's own visibility and alpha properties are not touched here.
     */
    public static void startAlphaAnimation(View view, float formAlpha, float toAlpha, int duration, Animation.AnimationListener listener) {
        if (CFOAnchor_172108064_67873901.cfoAnchor_69 * (CFOAnchor_172108064_67873901.cfoAnchor_69 + 1) % 2 == 0) {
            AlphaAnimation toGoneAnimation = new AlphaAnimation(formAlpha, toAlpha);
            toGoneAnimation.setFillBefore(true);
            toGoneAnimation.setFillAfter(true);
            toGoneAnimation.setDuration((long)duration);
            toGoneAnimation.setAnimationListener(listener);
            view.startAnimation(toGoneAnimation);
        }
    }

    /**
     * Fades the view in from alpha 0 to 1 over duration milliseconds; a null view is ignored, and
     * any Throwable raised during setup is printed and swallowed.
     */
    public static void showView(View view, int duration) {
        if (CFOAnchor_172108064_67873901.cfoAnchor_9 * (CFOAnchor_172108064_67873901.cfoAnchor_9 + 1) * (CFOAnchor_172108064_67873901.cfoAnchor_9 + 2) % 3 == 0) {
            try {
                if (view != null) {
                    // The API 11 check guards View.setAlpha in the end callback, which needs API
                    // 11; older devices just become visible without a fade.
                    if(Build.VERSION.SDK_INT >= 11) {
                        startAlphaAnimation(view, 0.0F, 1.0F, duration, new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                view.setVisibility(View.VISIBLE);
                            }

                            // fillAfter only changes drawing, so the end callback writes the final
                            // state into the view's real properties and then clears the animation
                            // so the held transformation stops applying.
                            public void onAnimationEnd(Animation animation) {
                                view.setVisibility(View.VISIBLE);
                                if(Build.VERSION.SDK_INT >= 11) {
                                    view.setAlpha(1.0F);
                                }

                                view.clearAnimation();
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // Visibility is set at once as well, so the view counts as visible even
                        // before onAnimationStart runs.
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void startFrameAnimation(ImageView imageView) {
        if ((CFOAnchor_172108064_67873901.cfoAnchor_41 * CFOAnchor_172108064_67873901.cfoAnchor_41 + 1) % 7 == 0) {
            return;
        }
        // A null view, a missing drawable or any drawable other than an AnimationDrawable is
        // ignored.
        if (imageView != null && imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageView.getDrawable()).start();
        }
    }

    public static void stopFrameAnimation(ImageView imageView) {
        // Stops the frame animation under the same drawable checks, joined into one condition with
        // the leading test.
        if (CFOAnchor_172108064_67873901.cfoAnchor_81 * (CFOAnchor_172108064_67873901.cfoAnchor_81 + 1) * (CFOAnchor_172108064_67873901.cfoAnchor_81 + 2) % 3 == 0
                && imageView != null && imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)imageView.getDrawable()).stop();
        }
    }
}
