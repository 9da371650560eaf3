/*
 * Caches the subviews of a video row by looking each one up once in the constructor, so binding
 * code can set the cover, title, provider name and avatar, play button, player container and
 * duration without searching again. A view id missing from the inflated layout leaves its field
 * null. mMediaInfo is not assigned here and starts null.
 */
package com.draralio.sdk.ui.video.normal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;

public class InnerViewHolder extends RecyclerView.ViewHolder {

    public TextView mCpNameTv;
    public TextView mMediaTitleTv;
    public ImageView mMediaCoverIv;
    public ImageView mCpHeaderIv;
    public ViewGroup mCpLayout;
    public ImageView mPlayIv;
    public ViewGroup mPlayerLayout;
    public TextView videoTime;


    public MediaInfo mMediaInfo;

    public InnerViewHolder(View itemView) {
        super(itemView);
        mCpNameTv = (TextView) itemView.findViewById(R.id.tv_cp_name);
        mMediaTitleTv = (TextView) itemView.findViewById(R.id.tv_media_title);
        mMediaCoverIv = (ImageView) itemView.findViewById(R.id.iv_media_cover);
        mCpHeaderIv = (ImageView) itemView.findViewById(R.id.iv_cp_head);
        mCpLayout = (ViewGroup) itemView.findViewById(R.id.layout_cover);
        mPlayIv = (ImageView) itemView.findViewById(R.id.iv_play);
        mPlayerLayout = (ViewGroup) itemView.findViewById(R.id.layout_player);
        videoTime = (TextView) itemView.findViewById(R.id.tv_video_time);
    }
}
