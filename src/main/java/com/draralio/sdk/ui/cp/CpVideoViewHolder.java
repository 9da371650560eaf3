/*
 * Binds a creator's video item, a cover image and a like count, sizing the cover to half the
 * screen width, with two cover styles chosen through setUgc. Each InnerViewHolder registers its
 * own CacheListener with MemoryCache when it is created. When a MediaInfo with the same video id
 * changes in the cache, the bound item's like count and like state are updated in place without a
 * rebind.
 */
package com.draralio.sdk.ui.cp;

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
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;

public class CpVideoViewHolder extends ItemViewHolder<MediaInfo, CpVideoViewHolder.InnerViewHolder>{

    /**
     * Defaults to the UGC style; setUgc(false) must come before binding for the other style to
     * apply.
     */
    private boolean isUgc = true;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        View view = View.inflate(viewGroup.getContext(), R.layout.yl_cpdetail_holder, null);
        InnerViewHolder holder = new InnerViewHolder(view);
        // The listener belongs to the inner holder and reads whichever mediaInfo that holder was
        // last bound to.
        MemoryCache.getInstance().addListener(holder.cacheListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder innerViewHolder, int position, MediaInfo data) {
        if (data == null) {
            return;
        }
        // Kept so the cache listener can match later updates by video id.
        innerViewHolder.mediaInfo = data;
        ViewGroup.LayoutParams param = innerViewHolder.cover.getLayoutParams();
        int width = FSScreen.getScreenWidth(innerViewHolder.cover.getContext());
        // The cover is half the screen width at 1.46 times that height: a 1080 px wide screen
        // gives 540 by 788 px, and the blur layer gets the same size.
        param.width = width / 2;
        param.height = (int) (param.width * 1.46);
        innerViewHolder.cover.setLayoutParams(param);
        innerViewHolder.coverBlur.setLayoutParams(param);
        ImageLoader.load(
                innerViewHolder.cover,
                data.getImage());
        innerViewHolder.likeCount.setText(YLMathUtil
                .toRoundString(data.getLike_num()));

        // Non-UGC items show the whole image centered over a blurred copy of itself with 2 dp
        // rounding; UGC items stretch a 5 dp rounded image, with a placeholder, to fill the cover.
        if (!isUgc) {
            ImageLoader.load(
                    innerViewHolder.cover,
                    data.getImage());
            ImageLoader.loadBlurRound(
                    innerViewHolder.coverBlur,
                    data.getImage(),
                    10,
                    1,
                    UiUtil.dip2px(innerViewHolder.cover.getContext(), 2.0F));
            innerViewHolder.cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            innerViewHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.loadRound(innerViewHolder.cover, data.getImage(), UiUtil.dip2px(innerViewHolder.cover.getContext(), 5.0F), R.drawable.yl_ui_bg_video_place_holder);
        }

    }

    public void setUgc(boolean ugc) {
        isUgc = ugc;
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder{

        public MediaInfo mediaInfo;
        public ImageView cover;
        public TextView likeCount;
        public ImageView coverBlur;

        private CacheListener cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo mediaInfo) {
                // Does nothing until the holder has been bound once; after that it copies the like
                // count and like flag from the cached item, so the bound mediaInfo agrees with the
                // cache.
                if (InnerViewHolder.this.mediaInfo != null
                        && mediaInfo.getVideo_id().equals(InnerViewHolder.this.mediaInfo.getVideo_id())) {
                    InnerViewHolder.this.mediaInfo.setLike_num(mediaInfo.getLike_num());
                    InnerViewHolder.this.mediaInfo.setIsLike(mediaInfo.getIsLike());
                    InnerViewHolder.this.likeCount.setText(YLMathUtil.toRoundString(InnerViewHolder.this.mediaInfo.getLike_num()));
                }
            }
        };

        public InnerViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            coverBlur = (ImageView) itemView.findViewById(R.id.iv_cover_blur);
        }
    }

}
