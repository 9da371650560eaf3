package com.draralio.sdk.ui.video.normal;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

/**
 * One row of the related list under the video page: cover with duration, title and creator.
 */
public class MediaDetailViewHolder extends ItemViewHolder<MediaInfo, InnerViewHolder> {

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new InnerViewHolder(inflater.inflate(R.layout.yl_item_media_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, MediaInfo item) {
        if (item == null) {
            return;
        }
        holder.mMediaInfo = item;
        holder.mMediaTitleTv.setText(item.getTitle());
        ImageLoader.loadWithDefault(holder.mMediaCoverIv, item.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        holder.videoTime.setText(YLMathUtil.secondTimeToString(item.getDuration()));
        holder.mPlayerLayout.removeAllViews();
        holder.mPlayerLayout.setVisibility(View.GONE);
        holder.mCpLayout.setVisibility(View.VISIBLE);
        if (item.getProvider() == null || TextUtils.isEmpty(item.getProvider().getName())) {
            holder.mCpNameTv.setVisibility(View.GONE);
            holder.mCpHeaderIv.setVisibility(View.GONE);
        } else {
            holder.mCpNameTv.setVisibility(View.VISIBLE);
            holder.mCpHeaderIv.setVisibility(View.VISIBLE);
            holder.mCpNameTv.setText(item.getProvider().getName());
            ImageLoader.loadCpRound(holder.mCpHeaderIv, item.getProvider().getAvatar());
        }
    }
}
