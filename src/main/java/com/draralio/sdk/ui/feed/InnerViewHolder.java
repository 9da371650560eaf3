/*
 * Holds references to the child views of one feed item. They are looked up once by resource id
 * when the holder is built, so binding code reaches them through public fields. Besides the video
 * cell views, it covers an ad container, like, comment and share controls, and a bottom album
 * view.
 */
package com.draralio.sdk.ui.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.ui.littlevideo.album.AlbumViewBottom;

public class InnerViewHolder extends RecyclerView.ViewHolder {

    /**
     * cacheListener and mMediaInfo are not set by the constructor and stay null until assigned
     * from outside.
     */
    public CacheListener cacheListener;
    public MediaInfo mMediaInfo;

    public ViewGroup mPlayerLayout;
    public RelativeLayout mStillLayout;
    public TextView mCpNameTv;
    public TextView mMediaTitleTv;
    public ImageView mMediaCoverIv, mPlayIv, mCpHeaderIv;
    public TextView mMediaTimeTv;
    public TextView mPlayCountTv;
    public TextView mVideoFrom;
    public View mInfoLayout;
    public ViewGroup mCpHeaderLayout;
    public LinearLayout mVideoCell;
    public AdRelativeLayout adContainer;

    public View mPlayCountDivideView;

    public ImageView imageLike, imageComment, imageShare;
    public TextView textLike, textComment;
    public ViewGroup likeContainer, commentContainer;

    public AlbumViewBottom bottomAlbum;

    /**
     * Each lookup casts the result of findViewById. An id missing from itemView's layout leaves
     * its field null, while a view of another type throws ClassCastException here.
     */
    public InnerViewHolder(View itemView) {
        super(itemView);
        // The ad_container view must be an AdRelativeLayout, not just any RelativeLayout.
        adContainer = (AdRelativeLayout) itemView.findViewById(R.id.ad_container);
        mPlayerLayout = (ViewGroup) itemView.findViewById(R.id.layout_player);
        mStillLayout = (RelativeLayout) itemView.findViewById(R.id.layout_content);
        mCpNameTv = (TextView) itemView.findViewById(R.id.tv_cp_name);
        mMediaTitleTv = (TextView) itemView.findViewById(R.id.tv_media_title);
        mMediaCoverIv = (ImageView) itemView.findViewById(R.id.iv_media_cover);
        mMediaTimeTv = (TextView) itemView.findViewById(R.id.tv_media_video_time);
        mPlayCountTv = (TextView) itemView.findViewById(R.id.tv_media_play_count);
        mPlayIv = (ImageView) itemView.findViewById(R.id.iv_media_play);
        mCpHeaderIv = (ImageView) itemView.findViewById(R.id.iv_cp_head);
        mVideoFrom = (TextView) itemView.findViewById(R.id.text_from);
        // mInfoLayout and mPlayCountDivideView stay plain Views, so any view type under those ids
        // works.
        mInfoLayout = itemView.findViewById(R.id.layout_info);
        mCpHeaderLayout = (ViewGroup) itemView.findViewById(R.id.layout_cp_header);
        mVideoCell = (LinearLayout) itemView.findViewById(R.id.layout_videocell);
        mPlayCountDivideView = itemView.findViewById(R.id.v_play_count_divide);

        imageLike = (ImageView) itemView.findViewById(R.id.ic_like);
        imageComment = (ImageView) itemView.findViewById(R.id.ic_comment);
        imageShare = (ImageView) itemView.findViewById(R.id.ic_share);
        textLike = (TextView) itemView.findViewById(R.id.tv_like);
        textComment = (TextView) itemView.findViewById(R.id.tv_comment);
        likeContainer = (ViewGroup) itemView.findViewById(R.id.rl_like);
        commentContainer = (ViewGroup) itemView.findViewById(R.id.rl_comment);
        // album_bottom_view must be an AlbumViewBottom for this cast to succeed.
        bottomAlbum = (AlbumViewBottom) itemView.findViewById(R.id.album_bottom_view);
    }
}
