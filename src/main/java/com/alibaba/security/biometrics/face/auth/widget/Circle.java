/*
 * Draws a circular progress ring whose paints, stroke width and oval bounds live in the inner
 * ProgressState. While the view is attached, a Handler tick flips the stroke between a thin and a
 * thick width every 300 ms, recomputes the bounds and redraws, giving a pulsing ring. onDraw
 * paints a full background ring and then two arcs in the progress colour, and onMeasure sizes both
 * sides from the width.
 */
package com.alibaba.security.biometrics.face.auth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;
import com.alibaba.security.biometrics.face.auth.util.DisplayUtil;
import com.alibaba.security.biometrics.facelivenesssdk.R;

public class Circle extends View {

    private Drawable background;

    /**
     * Pixel widths from 5dp and 4dp, set only by the attributes constructor. With the one-argument
     * constructor both stay 0.
     */
    private int thickWidth = 0;

    private int thinWidth = 0;

    /**
     * Sweep in degrees of the third arc drawn in onDraw.
     */
    private float angle = 0;

    /**
     * True only between attach and detach, and it gates every pulse tick.
     */
    private boolean running = false;

    private boolean  paused = false;

    private ProgressState progressState;

    /**
     * Created only by the attributes constructor, on the constructing thread's Looper. While it is
     * null, onAttachedToWindow never starts the pulse.
     */
    private Handler handler;

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // The flag is checked on every tick, so a post that fires after detach does nothing.
            if (Circle.this.running) {
                Circle.this.pulseStroke();
            }
        }

    };
    
    public Circle(Context context) {
        super(context);
        initState();
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initState must run first because the styled attributes below are written into
        // progressState.
        initState();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circle);
        thickWidth = DisplayUtil.dip2px(getContext(), 5);
        thinWidth = DisplayUtil.dip2px(getContext(), 4);

        // The default is thinWidth so that pulseStroke can toggle it. An attribute value matching
        // neither width stays fixed while the ticks keep redrawing.
        int strokeWidth = a.getInt(R.styleable.circle_facelivnesssdk_process_width, thinWidth);
        int strokeColor = a.getColor(R.styleable.circle_facelivnesssdk_color, Color.YELLOW);
        int progressColor = a.getColor(R.styleable.circle_facelivnesssdk_process_color, Color.BLUE);
        int interval = a.getInt(R.styleable.circle_facelivnesssdk_interval, 1000);
        progressState.setStrokeWidth(strokeWidth);
        progressState.setProgressColor(progressColor);
        progressState.setBackgroundColor(strokeColor);
        progressState.setInterval(interval);
        a.recycle();
        handler = new Handler();
    }

    private void initState() {
        progressState = new ProgressState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null) {
            running = true;
            pulseStroke();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        super.onDetachedFromWindow();
    }

    // 在粗细两种线宽之间切换，每 300ms 重复一次
    private void pulseStroke() {
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_76;
        if ((anchor + anchor * anchor + 7) % 81 != 0 && running) {
            if (progressState.getStrokeWidth() == thinWidth) {
                progressState.setStrokeWidth(thickWidth);
            } else if (progressState.getStrokeWidth() == thickWidth) {
                progressState.setStrokeWidth(thinWidth);
            }
            // The bounds depend on the stroke width, so they are recomputed after each toggle.
            progressState.updateBounds();
            postInvalidate();
            // Removing before posting keeps a single pending tick even if pulseStroke runs again,
            // for example on reattach.
            handler.removeCallbacks(tickRunnable);
            handler.postDelayed(tickRunnable, 300);
        }
    }

    float progressStart = 0;

    float sweepLength = 360;

    float progress = 0;

    @Override
    public void onDraw(Canvas canvas) {
        // 锚点校验不通过时不绘制
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_108;
        if ((anchor + 2) * ((anchor + 1) * anchor) % 3 != 0) {
            return;
        }
        super.onDraw(canvas);

        final float _progress = progress;
        // useCenter is progressState.enabled, false by default, so arcs are drawn as plain strokes
        // without lines to the centre. The 360 degree ring uses the background paint, and progress
        // and angle overlay it clockwise from startAngle.
        canvas.drawArc(progressState.bounds,
            progressState.startAngle,
            360f,
            progressState.enabled,
            progressState.backgroundPaint);

        canvas.drawArc(progressState.bounds,
            progressState.startAngle,
            _progress,
            progressState.enabled,
            progressState.progressPaint);

        canvas.drawArc(progressState.bounds,
            progressState.startAngle,
            angle,
            progressState.enabled,
            progressState.progressPaint);
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 锚点校验不通过时不测量
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_65;
        if (anchor * (anchor + 1) % 2 != 0) {
            return;
        }
        
        int w = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        // A background's minimum width replaces the measured width when a background is set.
        int mMaxWidth = w;
        
        background = this.getBackground();
        if (background != null) {
            mMaxWidth = background.getMinimumWidth();
            background.getMinimumHeight();
        }

        // 宽和高都按宽度计算
        int width = resolveSize(mMaxWidth, widthMeasureSpec);
        int height = resolveSize(mMaxWidth, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change rebuilds the oval bounds from the new view size.
        progressState.setSize(w, h);
    }

    class ProgressState {

        public int interval;

        public RectF bounds = new RectF();

        public boolean enabled = false;

        public int padding = 0;

        public int strokeWidth = 5;

        public int arcColor = Color.YELLOW;

        /**
         * -90 degrees puts the start of every arc at the top of the circle.
         */
        public int startAngle = -90;

        public Paint progressPaint;

        public Paint backgroundPaint;

        /**
         * These default colours are replaced when the attributes constructor applies its styled
         * colours.
         */
        public ProgressState() {
            this.progressPaint = new Paint();
            this.progressPaint.setAntiAlias(true);
            this.progressPaint.setStyle(Paint.Style.STROKE);
            this.progressPaint.setColor(Color.parseColor("#2881ac"));

            this.backgroundPaint = new Paint();
            this.backgroundPaint.setAntiAlias(true);
            this.backgroundPaint.setStyle(Paint.Style.STROKE);
            this.backgroundPaint.setColor(Color.GRAY);
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        private int viewWidth;

        private int viewHeight;

        /**
         * Both paints share one width so the background ring and the progress arcs stay aligned.
         */
        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            progressPaint.setStrokeWidth(strokeWidth);
            backgroundPaint.setStrokeWidth(strokeWidth);
        }

        public void setSize(int w, int h) {
            // 锚点校验不通过时不更新尺寸
            int anchor = CFOAnchor_172108064_67873901.cfoAnchor_65;
            if ((anchor + 2) * ((anchor + 1) * anchor) % 3 != 0) {
                return;
            }
            this.viewWidth = w;
            this.viewHeight = h;
            // A stroke is centred on the oval, so the bounds are inset by half the stroke plus
            // padding to keep the ring inside the view. With w=h=200 and stroke 10, the bounds are
            // 5,5,195,195.
            bounds.set(strokeWidth / 2 + padding, strokeWidth / 2 + padding, w - strokeWidth / 2 - padding, h - strokeWidth / 2 - padding);
        }

        /**
         * Replays the last view size after a stroke change. Before onSizeChanged has run, both
         * sizes are 0 and the bounds come out inverted.
         */
        public void updateBounds() {
            setSize(viewWidth, viewHeight);
        }

        public void setProgressColor(int progressColor) {
            progressPaint.setColor(progressColor);
        }

        public void setBackgroundColor(int strokeColor) {
            this.backgroundPaint.setColor(strokeColor);
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

    }
}
