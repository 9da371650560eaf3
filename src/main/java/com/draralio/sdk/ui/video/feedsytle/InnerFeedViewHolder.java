/*
 * Holds the view references for one feed row whose layout has two alternative sections: a header
 * section (fields ending in H) and a body section. The constructor looks up both sections once, so
 * a binder can show one and hide the other. MediaDetailViewHolder fills these views.
 * VideoFeedFragment places the player in the row's containers and reads mMediaInfo for show
 * reports and release checks.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;

/**
 * 内容类型是视频
 */
public class InnerFeedViewHolder extends RecyclerView.ViewHolder {

    /**
     * Header-section views. mPlayerLayoutH receives the player and mCpLayoutH is the cover
     * container hidden while it plays.
     */
    public ViewGroup mLayoutRootH, mPlayerLayoutH, mCpLayoutH;
    public ImageView mMediaCoverH;
    public TextView mMediaTitleTvH, mCpNameH;

    /**
     * Body-section views. mPlayerLayout receives the player and mCpLayout is the cover container
     * that PlayerModel swaps with it.
     */
    public ViewGroup mLayoutRoot, mPlayerLayout, mCpLayout;
    public ImageView mCpHeaderIv, mMediaCoverIv;
    public TextView mCpNameTv, mMediaTitleTv;
    public ImageView mPlayIv;

    /**
     * Item from the last non-null bind. It stays null until then.
     */
    public MediaInfo mMediaInfo;


    public InnerFeedViewHolder(View itemView) {
        super(itemView);

        // header
        mLayoutRootH = (ViewGroup) itemView.findViewById(R.id.layout_meidia_header);
        mPlayerLayoutH = (ViewGroup) itemView.findViewById(R.id.layout_player_h);
        mMediaCoverH = (ImageView) itemView.findViewById(R.id.iv_media_cover_h);
        mMediaTitleTvH = (TextView) itemView.findViewById(R.id.ui_video_title_h);
        mCpNameH = (TextView) itemView.findViewById(R.id.ui_video_cp_h);
        mCpLayoutH = (ViewGroup) itemView.findViewById(R.id.layout_cp_root_h);

        // body
        mLayoutRoot = (ViewGroup) itemView.findViewById(R.id.layout_meidia_body);
        mCpNameTv = (TextView) itemView.findViewById(R.id.tv_cp_name);
        mMediaTitleTv = (TextView) itemView.findViewById(R.id.tv_media_title);
        mMediaCoverIv = (ImageView) itemView.findViewById(R.id.iv_media_cover);
        mCpHeaderIv = (ImageView) itemView.findViewById(R.id.iv_cp_head);
        mCpLayout = (ViewGroup) itemView.findViewById(R.id.layout_cover);
        mPlayIv = (ImageView) itemView.findViewById(R.id.iv_play);
        mPlayerLayout = (ViewGroup) itemView.findViewById(R.id.layout_player);
    }
}
