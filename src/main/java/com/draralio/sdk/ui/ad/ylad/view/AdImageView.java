/*
 * An image view that records where and when a gesture's first press and final release happened, in
 * raw screen pixels and in pixels relative to this view. The values are captured in
 * dispatchTouchEvent before the usual handling runs, so they are set even if a click listener or
 * the image itself consumes the event. They are read back through the AdContainerView getters
 * together with the view's laid-out size.
 */
package com.draralio.sdk.ui.ad.ylad.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 点击图片/文字点击的容器
 */
public class AdImageView extends AppCompatImageView implements AdContainerView
{
    public AdImageView(Context context)
    {
        super(context);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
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
    /**
     * Raw coordinates include this view's on-screen offset: a view whose left edge sits at screen
     * x 100, touched 20 px in, gives getRawX 120 and getX 20.
     */
    @Override
    @CallSuper
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dScreenX = ev.getRawX();
                dScreenY = ev.getRawY();
                dViewX = ev.getX();
                dViewY = ev.getY();
                downTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_UP:
                uScreenX = ev.getRawX();
                uScreenY = ev.getRawY();
                uViewX = ev.getX();
                uViewY = ev.getY();
                // Times come from System.currentTimeMillis, so an upTime of 1150 minus a downTime
                // of 1000 gives a 150 ms press; a DOWN with no UP after it leaves the old upTime
                // in place.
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
