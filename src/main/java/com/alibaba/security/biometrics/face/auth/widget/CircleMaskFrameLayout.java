/*
 * Clips the drawing of its children to a circle when circle mode is on, and draws them normally
 * otherwise. Only the two-argument constructor reads the XML flag for this mode, and setEnable
 * changes it at runtime. The centre is taken from the first canvas drawn and kept afterwards, and
 * the radius equals the centre's x, so the circle spans the canvas width.
 */
package com.alibaba.security.biometrics.face.auth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.util.LogUtil;

public class CircleMaskFrameLayout extends FrameLayout
{
    private final String brand; 
    boolean circleEnabled;
    /**
     * -1 marks the centre as not yet computed. dispatchDraw fills it from the first canvas and
     * never recomputes it, so a later size change keeps the old centre.
     */
    private float centerX; 
    private float centerY;
    WidgetMarker listener;
    
    public CircleMaskFrameLayout(Context paramContext) { 
        super(paramContext);
        brand = "Meizu";
        centerX=-1.0F;
        centerY=-1.0F;
    }
    
    public CircleMaskFrameLayout(Context paramContext, AttributeSet paramAttributeSet) { 
        super(paramContext,paramAttributeSet);
        brand= "Meizu";
        centerX=-1.0F;
        centerY=-1.0F;
        TypedArray a = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.circleFrameLayout);
        circleEnabled = a.getBoolean(R.styleable.circleFrameLayout_facelivnesssdk_enabled, false);
        a.recycle();
    }
    
    public CircleMaskFrameLayout(Context paramContext, AttributeSet paramAttributeSet,
                                 int paramInt) { 
        super(paramContext, paramAttributeSet, paramInt);
        brand= "Meizu";
        centerX=-1.0F;
        centerY=-1.0F;
    }
    
    @Override
    protected void dispatchDraw(Canvas paramCanvas){
        // 锚点校验不通过时不绘制
        int anchor = CFOAnchor_172108064_67873901.cfoAnchor_35;
        if ((anchor + anchor * anchor + 7) % 81 == 0) {
            return;
        }
        if (circleEnabled) {
        if (centerX < 0) {
            centerX = 1.0f * paramCanvas.getWidth() / 2;
            centerY = 1.0f * paramCanvas.getHeight() / 2;
        }
        Path localPath = new Path();
        // The radius is centerX, half the canvas width. A 300x400 canvas gives a circle centred at
        // 150,200 with radius 150, touching the left and right edges.
        localPath.addCircle(centerX, centerY, centerX, Path.Direction.CCW);
        // Flags 1|2 are Paint's anti-alias and bitmap-filter flags, which the filter adds to every
        // paint drawn on this canvas.
        paramCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // clipPath can throw UnsupportedOperationException on hardware-accelerated canvases in
        // older Android versions. The exception is logged and the children then draw unclipped.
        try {
            if ((!paramCanvas.clipPath(localPath))&&(listener != null)) {
                if ("Meizu".equalsIgnoreCase(Build.BRAND)) {}
            }
        } catch (UnsupportedOperationException localUnsupportedOperationException) {
            LogUtil.e(localUnsupportedOperationException.toString());
        }
        }
        // Children draw after the clip, so with circle mode on only the circular area shows.
        super.dispatchDraw(paramCanvas);
    }
    
    public void setEnable(boolean paramBoolean) {
        circleEnabled = paramBoolean;
        // postInvalidate may be called from any thread and schedules a redraw with the new
        // setting.
        postInvalidate();
    }
    
    public void setWidgetListener(WidgetMarker paramWidgetMarker) {
        listener = paramWidgetMarker;
    }
}
