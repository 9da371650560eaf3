/*
 * Binds one video cell in the provider detail grid: the cover is sized from the screen width, the
 * like count is shown, and the cover's scale type follows the UGC flag set by the activity. Each
 * created holder registers a listener with MemoryCache, so when a cached MediaInfo with the same
 * video id changes, its like count and like state are copied into the bound item and the label is
 * refreshed.
 */
package com.galvetor.moduleshort;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;

public class CpVideoViewHolder extends ItemViewHolder<MediaInfo, CpVideoViewHolder.InnerViewHolder> {
    /**
     * Read at bind time, so setUgc affects only rows bound afterwards.
     */
    private boolean isUgc = true;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        View view = View.inflate(parent.getContext(), R.layout.yl_cpdetail_holder, null);
        InnerViewHolder holder = new InnerViewHolder(view);
        MemoryCache.getInstance().addListener(holder.cacheListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, MediaInfo item) {
        if (item != null) {
            holder.mediaInfo = item;
            ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
            int width = FSScreen.getScreenWidth(holder.cover.getContext());
            params.width = width / 2;
            // Cover is half the screen width with a 1.46 height ratio: on a 1080 px wide screen
            // that is 540 by 788 px, and the blur layer gets the same params.
            params.height = (int) (params.width * 1.46);
            holder.cover.setLayoutParams(params);
            holder.coverBlur.setLayoutParams(params);
            holder.likeCount.setText(YLMathUtil.toRoundString(item.getLike_num()));

            if (!isUgc) {
                holder.cover.setScaleType(ImageView.ScaleType.FIT_CENTER);

            } else {
                holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

            }

        }
    }

    public void setUgc(boolean ugc) {
        isUgc = ugc;
    }


    public class InnerViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView likeCount;
        public ImageView coverBlur;

        public MediaInfo mediaInfo;

        /**
         * Matches by video id against the item last bound; before the first bind mediaInfo is null
         * and changes are ignored.
         */
        private CacheListener cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo mediaInfo) {
                if (InnerViewHolder.this.mediaInfo != null
                        && mediaInfo.getVideo_id().equals(InnerViewHolder.this.mediaInfo.getVideo_id())) {
                    InnerViewHolder.this.mediaInfo.setLike_num(mediaInfo.getLike_num());
                    InnerViewHolder.this.mediaInfo.setIsLike(mediaInfo.getIsLike());

                    likeCount.setText(YLMathUtil.toRoundString(InnerViewHolder.this.mediaInfo.getLike_num()));
                }
            }
        };

        public InnerViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.cover);
            likeCount = view.findViewById(R.id.tv_like_count);
            coverBlur = view.findViewById(R.id.iv_cover_blur);
        }
    }
}
