/*
 * Draws its drawable clipped to a rectangle with 20-pixel corners. onDraw paints the rounded
 * rectangle as a mask into an offscreen layer, then draws the image as a bitmap with SRC_IN so
 * only pixels inside the mask remain. The image is scaled to cover the view and anchored at the
 * top-left, and a new bitmap is built on every draw.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角imageview
 */

public class RoundCornerImageView extends AppCompatImageView {
    private Paint mPaint = new Paint();
    private Xfermode mXfermode;
    private final RectF mRect;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setAntiAlias(true);
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        mRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null)
            return;
        int w = getWidth();
        int h = getHeight();

        // The separate layer makes SRC_IN combine with the mask only, not with whatever lies
        // behind the view. restoreToCount composites the result back.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, 20, 20, mPaint);

        // The shared paint gets the transfer mode only for the bitmap and loses it again
        // afterwards, so the next onDraw draws the mask normally.
        mPaint.setXfermode(mXfermode);
        canvas.drawBitmap(drawableToBitamp(exChangeSize(getDrawable())), 0, 0, mPaint);
        mPaint.setXfermode(null);

        canvas.restoreToCount(sc);
    }

    private Drawable exChangeSize(Drawable drawable) {
        //图片缩放比例
        float scale;
        // The larger ratio makes the image cover both sides. A 200x100 view with a 100x100 image
        // gives scale 2 and bounds of 200x200, whose lower half falls outside the view.
        scale = Math.max(1.0f * getWidth() / drawable.getIntrinsicWidth(),
                1.0f * getHeight() / drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale),
                (int) (drawable.getIntrinsicHeight() * scale));
        return drawable;

    }

    /**
     * Bitmap drawables are rescaled to the bounds set by exChangeSize, with at least 1 pixel per
     * side so createScaledBitmap never gets zero. Other drawables are redrawn at their intrinsic
     * size, or at the view size when they have none, which overrides those bounds.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = Bitmap.createScaledBitmap(bd.getBitmap(),
                    Math.max(1, drawable.getBounds().width()),
                    Math.max(1, drawable.getBounds().height()), true);
        } else {
            int w;
            int h;
            if (drawable.getIntrinsicWidth() <= 0) {
                w = getWidth();
            } else {
                w = drawable.getIntrinsicWidth();
            }
            if (drawable.getIntrinsicHeight() <= 0) {
                h = getHeight();
            } else {
                h = drawable.getIntrinsicHeight();
            }
            bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
