/*
 * A RelativeLayout that stores the press and release points of the most recent gesture,
 * screen-relative via getRawX/getRawY and layout-relative via getX/getY, plus wall-clock
 * timestamps. Recording happens on the way into dispatchTouchEvent and the super call's result is
 * returned unchanged, so event routing to children is unaffected. Readers use the AdContainerView
 * getters and get zeros before any touch.
 */
package com.draralio.sdk.ui.ad.ylad.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AdRelativeLayout extends RelativeLayout implements AdContainerView
{
    public AdRelativeLayout(Context context)
    {
        super(context);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    float dScreenX;
    float dScreenY;
    float dViewX;

    float dViewY;

    float uScreenX;
    float uScreenY;
    float uViewX;

    float uViewY;
    long downTime;
    long upTime;

    @Override
    @CallSuper
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                dScreenX = ev.getRawX();
                dScreenY = ev.getRawY();
                dViewX = ev.getX();
                dViewY = ev.getY();
                downTime = System.currentTimeMillis();
                break;
            // A new press overwrites only the down fields, so between a DOWN and its UP the up
            // fields and upTime still describe the previous gesture, and upTime can be less than
            // downTime.
            case MotionEvent.ACTION_UP:
                uScreenX = ev.getRawX();
                uScreenY = ev.getRawY();
                uViewX = ev.getX();
                uViewY = ev.getY();
                upTime = System.currentTimeMillis();

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getDScreenX()
    {
        return dScreenX;
    }

    public float getDScreenY()
    {
        return dScreenY;
    }

    public float getDViewX()
    {
        return dViewX;
    }

    public float getDViewY()
    {
        return dViewY;
    }

    public float getUScreenX()
    {
        return uScreenX;
    }

    public float getUScreenY()
    {
        return uScreenY;
    }

    public float getUViewX()
    {
        return uViewX;
    }

    public float getUViewY()
    {
        return uViewY;
    }

    public long getDownTime()
    {
        return downTime;
    }

    public long getUpTime()
    {
        return upTime;
    }

    @Override
    public int getAdHeight()
    {
        return getHeight();
    }

    @Override
    public int getAdWith()
    {
        return getWidth();
    }
}
