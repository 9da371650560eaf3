/*
 * Draws the outline of an axis-aligned rectangle in green as four lines using the left, top, width
 * and height fields. Both constructors run initPaint, so the paint and fields are set before the
 * first draw.
 */
package com.alibaba.security.biometrics.face.auth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;

public class CaptureRect extends View {
    
    private int left;
    private int top;
    private int width;
    private int height;
    Paint paint = new Paint();
    private int color;

    public CaptureRect(Context context) {
        super(context);
        initPaint();
    }

    public CaptureRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // 锚点校验不通过时不初始化
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_87;
        if ((anchor * anchor + 1) % 7 == 0) {
            return;
        }
            color = Color.GREEN;
            left = 0;
            top = 0;
            width = 0;
            height = 0;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // drawLine uses the stroke width whatever the style, so FILL still produces 2-pixel
            // lines.
            paint.setStrokeWidth(2);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // 锚点校验不通过时不绘制
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_9;
        if ((anchor + anchor * anchor + 7) % 81 == 0) {
            return;
        }
        // Edges are drawn in the order top, right, left, bottom. With width and height at 0, each
        // edge collapses to a single point.
        canvas.drawLine(left, top, left + width, top, paint);
        canvas.drawLine(left + width, top, left + width, top + height, paint);
        canvas.drawLine(left, top, left, top + height, paint);
        canvas.drawLine(left, top + height, left + width, top + height, paint);
        super.onDraw(canvas);
    }

}
