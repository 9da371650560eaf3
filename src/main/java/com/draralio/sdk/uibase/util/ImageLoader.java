/*
 * Static helpers that issue image requests through the imported Glide entry point. Each loader
 * that takes an ImageView first asks isAllowLoad whether the view's context can still take a
 * request. Several of them send URLs ending in .gif or .GIF down a GIF path and build
 * RequestOptions at low priority with animation off before applying transformations. Results go
 * either straight into the ImageView or into a SimpleTarget that reports the drawable and its
 * intrinsic size through Callback. Pause and resume calls and a URL resize helper complete the
 * set.
 */
package com.draralio.sdk.uibase.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draralio.sdk.uibase.R;
import com.draralio.sdk.uibase.ylglide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {

    /**
     * A null context refuses the load. An activity is refused once destroyed, a check made only
     * from API 17, where isDestroyed exists. Older activities and any non-activity context always
     * pass. A FragmentActivity is also an Activity, so the cast holds.
     */
    private static boolean isAllowLoad(Context context) {
        if (context == null)
            return false;
        if (context instanceof FragmentActivity || context instanceof Activity) {
            return Build.VERSION.SDK_INT < 17 || !((Activity) context).isDestroyed();
        } else {
            return true;
        }
    }

    public interface BitmapCallback {
        void ready(Bitmap bitmap);
    }

    /**
     * Receives the delivered drawable together with its intrinsic width and height.
     */
    public interface Callback {
        void ready(Drawable drawable, int width, int height);
    }

    public static void loadWithDefault(ImageView iv, String url, int place_holder) {
        if (isAllowLoad(iv.getContext())) {
            // Only the exact suffixes .gif and .GIF pick the GIF path, so "a.Gif" or "a.gif?x=1"
            // load as still images. The GIF path ignores place_holder, and here the placeholder
            // doubles as the error image.
            if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
                loadGif(iv, url);
            } else {
                RequestOptions options = new RequestOptions()
                        .priority(Priority.LOW)
                        .error(place_holder)
                        .placeholder(place_holder)
                        .dontAnimate();
                Glide.with(iv.getContext()).load(url).apply(options).into(iv);
            }
        }
    }


    public static void load(ImageView iv, String url) {
        if (isAllowLoad(iv.getContext())) {
            if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
                loadGif(iv, url);
            } else {
                RequestOptions options = new RequestOptions()
                        .priority(Priority.LOW)
                        .dontAnimate();
                Glide.with(iv.getContext()).load(url).apply(options).into(iv);
            }
        }
    }

    public static void loadGif(ImageView iv, String url) {
        if (isAllowLoad(iv.getContext())) {
            // A null url starts no request and leaves the view unchanged.
            if (url != null) {
                Glide.with(iv.getContext()).asGif().load(url).into(iv);
            }
        }
    }

    public static void loadGif(ImageView iv, String url, Callback callback) {
        if (isAllowLoad(iv.getContext())) {
            if (url != null) {
                // The GIF is delivered to this target and not set on iv, which only supplies the
                // context. The callback sees it before start() begins playback, and the caller
                // must attach it to a view to show it.
                Glide.with(iv.getContext()).asGif().load(url).into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        if (resource != null) {
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            if (callback != null) {
                                callback.ready(resource, width, height);
                            }
                            resource.start();
                        }
                    }

                });
            }
        }
    }

    public static void loadGifRound(ImageView iv, String url, Callback callback, int radius) {
        if (isAllowLoad(iv.getContext())) {
            if (url != null) {
                // Rounds the corners without cropping first. The three-argument overload applies
                // CenterCrop before rounding.
                Glide.with(iv.getContext()).asGif().load(url).transform(new RoundedCornersTransformation(radius, 0)).into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        if (resource != null) {
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            if (callback != null) {
                                callback.ready(resource, width, height);
                            }
                            resource.start();
                        }
                    }

                });
            }
        }
    }

    public static void loadGifRound(ImageView iv, String url, int radius) {
        if (isAllowLoad(iv.getContext())) {
            if (url != null) {
                Glide.with(iv.getContext()).asGif().load(url)
                        .transform(new CenterCrop(),new RoundedCornersTransformation(radius, 0))
                        .into(iv);
            }
        }
    }

    public static void load(ImageView iv, String url, final Callback callback) {
        if (isAllowLoad(iv.getContext())) {
            // A null or empty url starts no request, so the callback is never called.
            if (!TextUtils.isEmpty(url)) {
                if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
                    loadGif(iv, url, callback);
                } else {
                    RequestOptions options = new RequestOptions()
                            .priority(Priority.LOW)
                            .dontAnimate();
                    // The drawable goes only to the callback; nothing is set on iv.
                    Glide.with(iv.getContext()).load(url).apply(options).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (resource != null) {
                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();
                                if (callback != null) {
                                    callback.ready(resource, width, height);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Skips the isAllowLoad check, requests a 100x100 target size and hands the bitmap to the
     * callback.
     */
    public static void loadBitmap(Context context, String url, final BitmapCallback callback) {
        RequestOptions options = new RequestOptions()
                .priority(Priority.LOW)
                .override(100, 100)
                .dontAnimate();
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.ready(resource);
                }
            }
        });
    }

    /**
     * Circle-crops any url, GIFs included, with a fixed round placeholder that is also used on
     * error. Null and empty urls are not filtered out.
     */
    public static void loadCpRound(ImageView iv, String url) {
        if (isAllowLoad(iv.getContext())) {
            RequestOptions headerRoundOption = new RequestOptions()
                    .placeholder(R.drawable.yl_ub_ic_cp_header_round)
                    .error(R.drawable.yl_ub_ic_cp_header_round)
                    .transform(new CropCircleTransformation())
                    .priority(Priority.LOW)
                    .dontAnimate();
            Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
        }
    }

    public static void loadRound(ImageView iv, String url, int radius, int placeHolder) {
        if (isAllowLoad(iv.getContext())) {
            if (!TextUtils.isEmpty(url)) {
                if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
                    loadGifRound(iv, url, radius);
                } else {
                    // CenterCrop runs first, so the corners are rounded on the cropped image that
                    // fills the view. The radius is in pixels with no margin, and placeHolder also
                    // serves as the error image.
                    RequestOptions headerRoundOption = new RequestOptions()
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .transforms(new CenterCrop(),new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
                            .priority(Priority.LOW)
                            .dontAnimate();
                    Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
                }
            }
        }
    }

    public static void loadRound(ImageView iv, String url, int radius) {
        if (isAllowLoad(iv.getContext())) {
            if (!TextUtils.isEmpty(url)) {
                if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
                    loadGifRound(iv, url, radius);
                } else {
                    // Same request as the placeholder overload, but without a placeholder or error
                    // image.
                    RequestOptions headerRoundOption = new RequestOptions()
                            .transforms(new CenterCrop(),new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
                            .priority(Priority.LOW)
                            .dontAnimate();
                    Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
                }
            }
        }
    }
    public static void loadRoundLeft(ImageView iv, String url, int radius) {
        if (isAllowLoad(iv.getContext())) {
            if (!TextUtils.isEmpty(url)) {
                if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
                    // Two single-corner transformations round only the top-left and bottom-left
                    // corners. The GIF branch skips CenterCrop and the low priority.
                    Glide.with(iv.getContext()).asGif().load(url).transform(
                            new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP_LEFT),
                            new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT))
                            .into(iv );

                } else {
                    RequestOptions headerRoundOption = new RequestOptions()
                            .transforms(new CenterCrop(),new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP_LEFT)
                                    ,new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT))
                            .priority(Priority.LOW)
                            .dontAnimate();
                    Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
                }
            }
        }
    }

    public static void loadRound(ImageView iv, String url, int radius, final Callback callback) {
        if (isAllowLoad(iv.getContext())) {
            if (!TextUtils.isEmpty(url)) {
                // Non-GIF urls are handled here. GIFs go to the rounded GIF loader, which also
                // reports through the callback.
                if (!url.endsWith(".gif") && !url.endsWith(".GIF")) {
                    RequestOptions options = new RequestOptions()
                            .transforms(new CenterCrop(),new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
                            .priority(Priority.LOW)
                            .dontAnimate();
                    Glide.with(iv.getContext()).load(url).apply(options).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (resource != null) {
                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();
                                if (callback != null) {
                                    callback.ready(resource, width, height);
                                }
                            }
                        }
                    });
                } else {
                    loadGifRound(iv, url, callback, radius);
                }
            }
        }
    }

    public static void loadBlur(ImageView iv, String url, int radius, int sample) {
        if (isAllowLoad(iv.getContext())) {
            // The 200x300 target size limits how large an image is blurred. BlurTransformation
            // takes the blur radius and a sampling factor that shrinks the image before blurring.
            // Glide.with(iv) ties the request to the view.
            RequestOptions requestOptions = new RequestOptions()
                    .override(200,300)
                    .priority(Priority.LOW)
                    .transforms(new BlurTransformation(radius, sample));
            Glide.with(iv).load(url).apply(requestOptions).into(iv);
        }
    }

    public static void loadBlurRound(ImageView iv, String url, int radius, int sample, int radiu) {
        if (isAllowLoad(iv.getContext())) {
            // radius is the blur radius and radiu is the corner radius. The image is cropped,
            // rounded and then blurred, in that order.
            RequestOptions requestOptions = new RequestOptions()
                    .override(200,300)
                    .priority(Priority.LOW)
                    .transforms(new CenterCrop(),new RoundedCornersTransformation(radiu, 0, RoundedCornersTransformation.CornerType.ALL),new BlurTransformation(radius, sample));
            Glide.with(iv).load(url).apply(requestOptions).into(iv);
        }
    }

    /**
     * Pauses the requests of this context's request manager, and resume restarts them. Neither
     * method checks isAllowLoad.
     */
    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resume(Context context) {
        Glide.with(context).resumeRequests();
    }

    public static String getFixImageUrl(String url, int width, int height) {
        // Appends a resize query only when the url has none: "a.jpg" with width 200 and height 100
        // becomes "a.jpg?x-oss-process=image/resize,m_mfit,h_100,w_200". Null, empty and
        // already-queried urls come back unchanged.
        if (!TextUtils.isEmpty(url) && !url.contains("?")) {
            return url + "?x-oss-process=image/resize,m_mfit,h_" + height + ",w_" + width;
        }
        return url;
    }

    public static void blur(ImageView iv,int place_holder, String url) {
        if (isAllowLoad(iv.getContext())) {
            // Uses a fixed blur radius of 80, and the placeholder doubles as the error image.
            RequestOptions options = new RequestOptions()
                    .placeholder(place_holder)
                    .error(place_holder)
                    .transform(new BlurTransformation(80))
                    .priority(Priority.LOW)
                    .dontAnimate();
            Glide.with(iv.getContext()).load(url).apply(options).into(iv);
        }
    }
}
