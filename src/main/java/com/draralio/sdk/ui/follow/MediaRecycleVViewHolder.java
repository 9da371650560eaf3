/*
 * Sizes the portrait video row used for view type 101, chosen for videos taller than 1.6 times
 * their width. The still and player layouts take the full screen width and a height of width *
 * 0.59 * 1.69. The cover image is 0.59 of the screen wide at that same height and is cropped from
 * the centre. For example, a width of 1080 gives a height of (int) 1076.868 = 1076 and a cover
 * width of 637. Binding also passes the media image to ImageLoader.loadBlur for coverBack.
 */
package com.draralio.sdk.ui.follow;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.util.ImageLoader;

public class MediaRecycleVViewHolder extends MediaRecycleViewHolder {

    public MediaRecycleVViewHolder(@NonNull View itemView) {
        super(itemView);
        int width = FSScreen.getScreenWidth(itemView.getContext());
        int height = (int) (width * 0.59f * 1.69);
        ViewGroup.LayoutParams params  = mStillLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        mStillLayout.setLayoutParams(params);

        // This cast requires mMediaCoverIv's parent in yl_item_media to be a RelativeLayout.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mMediaCoverIv.getLayoutParams();
        params1.height = height;
        params1.width = (int)(width*0.59f);
        mMediaCoverIv.setLayoutParams(params1);
        mMediaCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup.LayoutParams params2  = mPlayerLayout.getLayoutParams();
        params2.width = width;
        params2.height = height;
        mPlayerLayout.setLayoutParams(params2);
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yl_item_media,null,false);
        MediaRecycleVViewHolder holder  = new MediaRecycleVViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(int position, Object data) {
        // The base bind runs first, and the added call below then reads mMediaInfo.
        super.onBindViewHolder(position, data);
        ImageLoader.loadBlur(coverBack, mMediaInfo.getImage(),10,2);
    }
}
