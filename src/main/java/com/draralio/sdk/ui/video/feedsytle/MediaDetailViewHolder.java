/*
 * Binds MediaInfo items into InnerFeedViewHolder rows. At creation it sizes the cover and player
 * areas once to a 16:9 box spanning the parent's inner width. At bind time it shows the header
 * section for position 0 and the body section for every other position. Each bind empties and
 * hides that section's player container, so a recycled row never keeps a player from an earlier
 * item. PlayerModel adds a new player later, when the row is played.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

/**
 * <pre>
 *     desc   : 详情 viewholder
 * </pre>
 */

public class MediaDetailViewHolder extends ItemViewHolder<MediaInfo, InnerFeedViewHolder> {


    @Override
    public InnerFeedViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_media_detail2, parent, false);
        InnerFeedViewHolder holder = new InnerFeedViewHolder(view);
        // Inner width of the list: the screen width minus the parent's left and right padding, so
        // the box fills the row without overflowing.
        int width = FSScreen.getScreenWidth(parent.getContext()) - parent.getPaddingLeft() - parent.getPaddingRight();
        // Integer 16:9 height. For example, width 1080 gives 1080*9/16 = 607, with the .5 dropped.
        int height = width * 9 / 16;
        // header
        RelativeLayout.LayoutParams paramsH = (RelativeLayout.LayoutParams) holder.mMediaCoverH.getLayoutParams();
        // The cast requires the header cover to sit directly inside a RelativeLayout; any other
        // parent type makes creation throw.
        paramsH.width = width;
        paramsH.height = height;
        // Only the height is set, matching the cover, so swapping the cover for the player keeps
        // the row the same size.
        holder.mPlayerLayoutH.getLayoutParams().height = height;

        // body
        ViewGroup.LayoutParams params = holder.mCpLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        holder.mCpLayout.setLayoutParams(params);
        holder.mPlayerLayout.getLayoutParams().height = height;

        return holder;
    }

    @Override
    public void onBindViewHolder(InnerFeedViewHolder holder, int position, MediaInfo item) {
        // A null item leaves the recycled views showing whatever they held before.
        if (item == null) {
            return;
        }
        holder.mMediaInfo = item;
        // Only adapter position 0 is drawn as the header. VideoFeedFragment.play uses the same
        // position test to choose the header or body containers.
        if (position == 0) {
            // header
            showHeader(holder, item);
        } else {
            showBody(holder, item);
        }
    }

    /** 显示头部 */
    private void showHeader(InnerFeedViewHolder holder, MediaInfo item) {
        holder.mLayoutRootH.setVisibility(View.VISIBLE);
        holder.mLayoutRoot.setVisibility(View.GONE);

        holder.mMediaTitleTvH.setText(item.getTitle());
        ImageLoader.loadWithDefault(holder.mMediaCoverH, item.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        // Drops any PlayerView left in this recycled holder by an earlier play.
        holder.mPlayerLayoutH.removeAllViews();
        holder.mPlayerLayoutH.setVisibility(View.GONE);
        // cp名
        if (item.getProvider() == null ||
                TextUtils.isEmpty(item.getProvider().getId()) ||
                TextUtils.isEmpty(item.getProvider().getName())) {
            // The name shows only when a provider exists with both a non-empty id and a non-empty
            // name.
            holder.mCpNameH.setVisibility(View.GONE);
        } else {
            holder.mCpNameH.setVisibility(View.VISIBLE);
            holder.mCpNameH.setText(item.getProvider().getName());
        }
    }

    /** 显示底部 */
    private void showBody(InnerFeedViewHolder holder, MediaInfo item) {
        holder.mLayoutRootH.setVisibility(View.GONE);
        holder.mLayoutRoot.setVisibility(View.VISIBLE);

        // 标题
        holder.mMediaTitleTv.setText(item.getTitle());
        // 封面
        ImageLoader.loadWithDefault(holder.mMediaCoverIv, item
                .getImage(), R.drawable.yl_ui_bg_video_place_holder);

        // Same reset as the header: clear any old player and hide its container.
        holder.mPlayerLayout.removeAllViews();
        holder.mPlayerLayout.setVisibility(View.GONE);
        // The cover container is shown again because PlayerModel.play hid it when a video played
        // in this row.
        holder.mCpLayout.setVisibility(View.VISIBLE);

        //CP
        if (item.getProvider() == null ||
                TextUtils.isEmpty(item.getProvider().getId()) ||
                TextUtils.isEmpty(item.getProvider().getName())) {
            // Without a complete provider, both the name and the avatar are hidden, so no stale
            // avatar from a recycled row remains.
            holder.mCpNameTv.setVisibility(View.GONE);
            holder.mCpHeaderIv.setVisibility(View.GONE);
        } else {
            holder.mCpNameTv.setVisibility(View.VISIBLE);
            holder.mCpHeaderIv.setVisibility(View.VISIBLE);
            holder.mCpNameTv.setText(item.getProvider().getName());
            // CP 头像
            ImageLoader.loadCpRound(holder.mCpHeaderIv, item.getProvider().getAvatar());
        }

    }
}
