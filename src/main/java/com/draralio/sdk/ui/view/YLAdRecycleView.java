/*
 * A RecyclerView subclass that adds a clamped random-range setting and a RandomClickListener
 * callback interface; this class reads neither, so layout and scrolling are RecyclerView's own.
 */
package com.draralio.sdk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 广告定制 recycleView
 */
public class YLAdRecycleView extends RecyclerView{
    public YLAdRecycleView(@NonNull Context context) {
        super(context);
    }

    public YLAdRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YLAdRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 随机范围
    private int randomRange = 1000;

    // 设置随机范围
    public void setRandomRange(int range){
        randomRange = range;
        if(randomRange > 100 ){
            randomRange = 1000;
        }
        // Negative ranges are raised to 0, so the stored value is never below 0.
        if (randomRange < 0 ){
            randomRange = 0;
        }
    }

    /**
     * A callback with a single no-argument method.
     */
    public interface RandomClickListener {
        void onRandomClick();
    }

}
