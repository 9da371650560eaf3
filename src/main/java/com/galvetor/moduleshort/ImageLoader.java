/*
 * Loads images from a URL through Glide, either into an ImageView or into a callback, with options
 * such as placeholders, circle or rounded-corner crops and blur. Each view-based entry point first
 * asks isAllowLoad whether the view's context can still take a load. Most of them then send URLs
 * ending in ".gif" or ".GIF" to a GIF path before building RequestOptions. Most requests run at
 * Priority.LOW without Glide's transition animation. Callback variants load into a SimpleTarget,
 * so the result goes to the caller rather than the view, and pauseRequests and resume act on
 * Glide's requests for one context.
 */
package com.galvetor.moduleshort;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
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
     * Returns false for a null context or for an Activity already destroyed, since Glide.with
     * rejects a destroyed Activity.
     */
    private static boolean isAllowLoad(Context context) {
        if (context == null) {
            return false;
        }
        // FragmentActivity extends Activity, so the second test alone covers both cases and the
        // cast below cannot fail.
        if ((context instanceof FragmentActivity) || (context instanceof Activity)) {
            // Activity.isDestroyed exists only from API 17, so older devices cannot check and are
            // allowed to load; any non-Activity context, such as an Application, is always
            // allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Same as load(iv, url), but the given drawable shows both while loading and on failure. A
     * null url skips the GIF check and goes straight to Glide. Only an all-lowercase ".gif" or
     * all-uppercase ".GIF" ending counts, so "a.Gif" takes the static-image path.
     */
    public static void loadWithDefault(final ImageView iv, final String url, @DrawableRes int placeHolderAndError) {

        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
            loadGif(iv, url);
            return;
        }

        RequestOptions options = new RequestOptions()
                .priority(Priority.LOW)
                .error(placeHolderAndError)
                .placeholder(placeHolderAndError)
                .dontAnimate();
        Glide.with(iv.getContext()).load(url).apply(options).into(iv);
    }

    public static void load(final ImageView iv, final String url) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        if (url != null && (url.endsWith(".gif") || url.endsWith(".GIF"))) {
            loadGif(iv, url);
            return;
        }

        RequestOptions options = new RequestOptions()
                .priority(Priority.LOW)
                .dontAnimate();
        Glide.with(iv.getContext()).load(url).apply(options).into(iv);
    }

    /**
     * Loads an animated GIF straight into the view; a null url returns without a request, unlike
     * load, which passes null on to Glide.
     */
    public static void loadGif(final ImageView iv, final String url) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }
        if (url == null) return;

        Glide.with(iv.getContext()).asGif().load(url).into(iv);
    }

    /**
     * The GIF is decoded into a SimpleTarget, so this method sets nothing on iv, which only
     * supplies the context. The callback gets the drawable and its intrinsic size before start()
     * begins playback, so it can attach or size the view first.
     */
    public static void loadGif(final ImageView iv, final String url, final Callback callback) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }
        if (url == null) return;

        Glide.with(iv.getContext()).asGif()
                .load(url)
                .into(new SimpleTarget<GifDrawable>() {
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


    public static void loadGifRound(final ImageView iv, final String url,
                                    final Callback callback, int radius) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }
        if (url == null) return;
    }

    public static void loadGifRound(final ImageView iv, final String url, int radius) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }
        if (url == null) return;
    }

    /**
     * A null or empty url returns before any request, and GIF URLs go to the callback form of
     * loadGif. Otherwise the decoded Drawable goes only to callback, with its intrinsic width and
     * height; the view itself is not touched here.
     */
    public static void load(final ImageView iv, final String url, final Callback callback) {

        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            loadGif(iv, url, callback);
            return;
        }

        RequestOptions options = new RequestOptions()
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

    }

    /**
     * Decodes the URL to a Bitmap at the size set by override(100, 100) and hands it to callback.
     * There is no isAllowLoad or url check here, so the context must still be one Glide accepts.
     */
    public static void loadBitmap(Context context, final String url, final BitmapCallback callback) {
        RequestOptions options = new RequestOptions()
                .priority(Priority.LOW)
                .override(100, 100)
                .dontAnimate();
        Glide.with(context).asBitmap().apply(options)
                .load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.ready(resource);
                }
            }
        });
    }

    public interface BitmapCallback {
        void ready(Bitmap bitmap);
    }

    /**
     * width and height are the Drawable's intrinsic sizes, which are -1 when the drawable has
     * none.
     */
    public interface Callback {
        void ready(Drawable drawable, int width, int height);
    }

    /**
     * Crops to a circle and uses one fixed drawable from the uibase SDK resources as both
     * placeholder and error image. With no GIF or empty-url check, every URL takes this static
     * path.
     */
    public static void loadCpRound(final ImageView iv, final String url) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        RequestOptions headerRoundOption = new RequestOptions()
                .placeholder(com.draralio.sdk.uibase.R.drawable.yl_ub_ic_cp_header_round)
                .error(com.draralio.sdk.uibase.R.drawable.yl_ub_ic_cp_header_round)
                .transform(new CropCircleTransformation())
                .priority(Priority.LOW)
                .dontAnimate();
        Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
    }

    /**
     * CenterCrop runs first, so the corners are rounded on the already cropped image; the margin
     * of 0 rounds the image edge itself. placeResId serves as both placeholder and error image.
     */
    public static void loadRound(final ImageView iv, final String url, final int radius, @DrawableRes final int placeResId) {

        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            loadGifRound(iv, url, radius);
            return;
        }

        RequestOptions headerRoundOption = new RequestOptions()
                .placeholder(placeResId)
                .error(placeResId)
                .transforms(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
                .priority(Priority.LOW)
                .dontAnimate();
        Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
    }

    /**
     * Same as the four-argument loadRound, but with no placeholder or error drawable.
     */
    public static void loadRound(final ImageView iv, final String url, final int radius) {

        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            loadGifRound(iv, url, radius);
            return;
        }

        RequestOptions headerRoundOption = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
                .priority(Priority.LOW)
                .dontAnimate();
        Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
    }

    /**
     * Two RoundedCornersTransformation passes, applied in order, round the top-left and then the
     * bottom-left corner, so the right side stays square. URLs ending in ".gif" or ".GIF" return
     * without any request.
     */
    public static void loadRoundLeft(final ImageView iv, final String url, final int radius) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            return;
        }

        RequestOptions headerRoundOption = new RequestOptions()
                .transforms(new CenterCrop(),
                        new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP_LEFT),
                        new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT))
                .priority(Priority.LOW)
                .dontAnimate();

        Glide.with(iv.getContext()).load(url).apply(headerRoundOption).into(iv);
    }

    /**
     * Delivers the center-cropped, rounded image to callback with its intrinsic size instead of
     * setting it on the view.
     */
    public static void loadRound(final ImageView iv, final String url, final int radius, final Callback callback) {

        if (!isAllowLoad(iv.getContext())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            loadGifRound(iv, url, callback, radius);
            return;
        }

        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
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
    }

    /**
     * decodeWidth and decodeHeight go to BlurTransformation's two-int constructor, which takes
     * them as blur radius and sampling factor, not as sizes. override(200, 300) fixes the decoded
     * size at 200 wide by 300 high whatever the view's size. Glide.with(imageView) ties the
     * request to the fragment or activity holding the view.
     */
    public static void loadBlur(ImageView imageView, String imageUrl, int decodeWidth, int decodeHeight) {
        if (!isAllowLoad(imageView.getContext())) {
            return;
        }

        BlurTransformation blurTransformation = new BlurTransformation(decodeWidth, decodeHeight);

        RequestOptions requestOptions = new RequestOptions()
                .override(200, 300)
                .priority(Priority.LOW)
                .transforms(blurTransformation);

        Glide.with(imageView)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * The transforms run in the listed order: center crop, rounded corners, then blur over the
     * rounded result.
     */
    public static void loadBlurRound(ImageView imageView, String imageUrl, int decodeWidth, int decodeHeight, int radius) {
        if (!isAllowLoad(imageView.getContext())) {
            return;
        }

        BlurTransformation blurTransformation = new BlurTransformation(decodeWidth, decodeHeight);

        RequestOptions requestOptions = new RequestOptions()
                .override(200, 300)
                .priority(Priority.LOW)
                .transforms(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL), blurTransformation);

        Glide.with(imageView)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Pauses requests of the RequestManager that Glide.with returns for this context; they stay
     * paused until resume is called with the same context.
     */
    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resume(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * Appends a resize query only to URLs with no query string yet. For "a.jpg" with width 100 and
     * height 200 the result is "a.jpg?x-oss-process=image/resize,m_mfit,h_200,w_100". A null or
     * empty URL, or one already containing "?", comes back unchanged.
     */
    public static String getFixImageUrl(String url, int width, int height) {
        if (!TextUtils.isEmpty(url) && !url.contains("?")) {
            return url + "?x-oss-process=" + FIX_IMAGE_URL + height + ",w_" + width;
        }
        return url;
    }

    /**
     * getFixImageUrl appends the height directly after this prefix, so "h_" has to stay at its
     * end.
     */
    private static final String FIX_IMAGE_URL = "image/resize,m_mfit,h_";

    /**
     * BlurTransformation(80) blurs with radius 80, and the one drawable serves as both placeholder
     * and error image; no GIF or empty-url check is made.
     */
    public static void blur(final ImageView iv, @DrawableRes int placeHolderAndError, final String url) {
        if (!isAllowLoad(iv.getContext())) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(placeHolderAndError)
                .error(placeHolderAndError)
                .transform(new BlurTransformation(80))
                .priority(Priority.LOW)
                .dontAnimate();
        Glide.with(iv.getContext()).load(url).apply(options).into(iv);
    }
}
