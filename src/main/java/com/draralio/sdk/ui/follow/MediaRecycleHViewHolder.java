/*
 * Sizes the landscape video row used for view type 100. Both the still layout and the player
 * layout take the full screen width and a 16:9 height computed with integer arithmetic. For
 * example, a width of 1080 gives 1080 * 9 / 16 = 607.
 */
package com.draralio.sdk.ui.follow;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;

public class MediaRecycleHViewHolder extends MediaRecycleViewHolder {

    public MediaRecycleHViewHolder(@NonNull View itemView) {
        super(itemView);
        int width = FSScreen.getScreenWidth(itemView.getContext());
        int height = width * 9 /16;

        ViewGroup.LayoutParams params  = mStillLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        mStillLayout.setLayoutParams(params);

        ViewGroup.LayoutParams params2  = mPlayerLayout.getLayoutParams();
        params2.width = width;
        params2.height = height;
        mPlayerLayout.setLayoutParams(params2);
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent){
        // Inflated with a null parent. The caller only receives a RecyclerView.ViewHolder, which
        // FollowFragment casts back to MediaRecycleViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yl_item_media,null,false);
        MediaRecycleHViewHolder holder  = new MediaRecycleHViewHolder(view);
        return holder;
    }
}
