/*
 * Binds an ad entity into a RecyclerView row. onCreateViewHolder inflates the row, and
 * InnerViewHolder caches its title, description and cover views. onBindViewHolder collapses the
 * row to zero height when the item has no material. Otherwise it fills the row from the first
 * material, loads a rounded cover and reports the impression. Clicks go through
 * VideoOnClickListener, which reads the entity stored on the holder, unless the entity's ad view
 * registers its own interaction and returns true.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class RelateAdViewHolder extends ItemViewHolder<AdEntity, RelateAdViewHolder.InnerViewHolder> {

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater li, ViewGroup parent, int viewType) {
        View view = li.inflate(R.layout.yl_item_media_detail, parent, false);
        InnerViewHolder holder = new InnerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, AdEntity item) {
        // The cast assumes the row's root is laid out directly by a RecyclerView. Its height is
        // rewritten on every bind because a recycled holder keeps the height left by its previous
        // item.
        RecyclerView.LayoutParams rootViewLayoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        // An item with no materials is hidden by giving the row zero height rather than removing
        // it, and the rest of the bind is skipped.
        if (item == null || item.getMaterials() == null || item.getMaterials().size() == 0) {
            rootViewLayoutParams.height = 0;
            holder.rootView.setLayoutParams(rootViewLayoutParams);
            return;
        } else {
            // WRAP_CONTENT undoes a zero height that a recycled holder may carry from an earlier
            // empty item.
            rootViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.rootView.setLayoutParams(rootViewLayoutParams);
        }
        // For example, a 1080 px screen with 20 px padding on each side gives itemWidth 1040,
        // layoutWidth 520 and layoutHeight 520*9/16 = 292.
        int itemWidth = FSScreen.getScreenWidth(holder.rootView.getContext()) -
                holder.rootView.getPaddingLeft() - holder.rootView.getPaddingRight();
        int layoutWidth = itemWidth / 2;
        int layoutHeight = (layoutWidth * 9) / 16;
        // The click listener reads this field when a click happens, so it always opens the entity
        // from the latest bind.
        holder.adEntity = item;
        final AdEntity.Material material = item.getMaterials().get(0);
        holder.mTvAdTitle.setText(
                holder.itemView.getContext().getString(R.string.yl_ad_s) + material.getSubTitle());

        // Whether the description shows depends on the subtitle being empty.
        if (TextUtils.isEmpty(material.getSubTitle())) {
            holder.mTvAdDesc.setVisibility(View.GONE);
        } else {
            holder.mTvAdDesc.setVisibility(View.VISIBLE);
            holder.mTvAdDesc.setText(material.getTitle());
        }
        // The callback sizes the cover once the image size is known. The width is half the full
        // screen width, without subtracting padding, and the height divides that by the scale from
        // AdSizeUtils. For example, a 1080 px screen and a scale of 1.5 give a 540 by 360 cover.
        ImageLoader.loadRound(holder.mImAdCover,
                material.getImg(),
                20,
                new ImageLoader.Callback() {
                    @Override
                    public void ready(Drawable resource, int width, int height) {
                        int itemWidth = FSScreen.getScreenWidth(holder.rootView.getContext());
                        float scale = AdSizeUtils.getImageScale(width, height);
                        ViewGroup.LayoutParams layoutParams = holder.mImAdCover.getLayoutParams();
                        layoutParams.width = itemWidth / 2;
                        layoutParams.height = (int) ((itemWidth / 2) / scale);
                        holder.mImAdCover.setLayoutParams(layoutParams);
                        holder.mImAdCover.setImageDrawable(resource);
                    }
                });
        // The report and the exposure call run on every bind, so a row that is bound again is
        // reported again.
        AdReport.getInstance().reportShowOld(item,holder.itemView);
        item.onExpose(holder.itemView);
        // When registerInteraction returns true, the ad view handles the row's clicks and the
        // fallback listeners below are not attached.
        boolean isRegisterInterface = false;
        if(item.getAdView()!=null)
            isRegisterInterface = item.getAdView().registerInteraction(false, item, (ViewGroup) holder.itemView,holder.mImAdCover);
        if(!isRegisterInterface) {
            // Both the whole row and the cover get a listener, and each bind creates new
            // instances.
            holder.itemView.setOnClickListener(new VideoOnClickListener(holder));
            holder.mImAdCover.setOnClickListener(new VideoOnClickListener(holder));
        }
    }

    /**
     * Opens the ad through Adjump with the entity the holder carries at click time, passing the
     * clicked view and the row view.
     */
    class VideoOnClickListener implements View.OnClickListener {
        InnerViewHolder holder;

        VideoOnClickListener(InnerViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            jumpAd(v);
        }

        private void jumpAd(View view) {
            AdEntity adEntity = holder.adEntity;
            Adjump.jumpOld(view.getContext(),view,adEntity,holder.itemView);
        }

    }

    /**
     * Child views are looked up by id once per inflated row; adEntity is rewritten on each bind.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView mTvAdTitle, mTvAdDesc;
        public ImageView mImAdCover;
        public AdEntity adEntity;

        public InnerViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.layout_video_cell);
            mTvAdTitle = (TextView) view.findViewById(R.id.tv_cp_name);
            mTvAdDesc = (TextView) view.findViewById(R.id.tv_media_title);
            mImAdCover = view.findViewById(R.id.iv_media_cover);
        }

    }
}
