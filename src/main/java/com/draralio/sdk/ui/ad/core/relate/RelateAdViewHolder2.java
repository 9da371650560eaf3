/*
 * Binds an ad entity into a full-width RecyclerView row whose cover is sized once, when the row is
 * created. onCreateViewHolder inflates the layout, sets the cover to the parent's inner width at a
 * 16:9 ratio and attaches one click listener. onBindViewHolder then stores the entity on the
 * holder, fills title and subtitle from the first material, loads the image with a placeholder
 * resource and reports the impression. The listener reads the holder's entity at click time, so it
 * opens the entity from the latest bind.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class RelateAdViewHolder2 extends ItemViewHolder<AdEntity, RelateAdViewHolder2.InnerViewHolder> {

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater li, ViewGroup parent, int viewType) {
        View view = li.inflate(R.layout.yl_item_media_detail_ad, parent, false);
        InnerViewHolder holder = new InnerViewHolder(view);
        holder.itemView.setVisibility(View.VISIBLE);
        // Sizing happens here rather than at bind, so it is computed once per holder. For example,
        // a 1080 px screen and 16 px parent padding per side give width 1048 and height 1048*9/16
        // = 589.
        int itemWidth = FSScreen.getScreenWidth(parent.getContext()) -
                parent.getPaddingLeft() - parent.getPaddingRight();
        int layoutWidth = itemWidth;
        int layoutHeight = (layoutWidth * 9) / 16;
        // The cast requires the cover's parent in this layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mImAdIcom.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = layoutHeight;
        holder.mImAdIcom.setLayoutParams(layoutParams);
        // Attached once per holder; the listener captures only the holder, never an item.
        holder.itemView.setOnClickListener(new VideoOnClickListener(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, AdEntity item) {
        // A null item, or one without materials, leaves the previous binding's views in place.
        if (item == null || item.getMaterials() == null || item.getMaterials().isEmpty()) return;
        holder.adEntity = item;
        // Only the first entry of the materials list is shown.
        final AdEntity.Material material = item.getMaterials().get(0);

        holder.mTvAdTitle.setText(
                holder.itemView.getContext().getString(R.string.yl_ad_s) + material.getTitle());
        // An empty subtitle hides the description with GONE, so it takes no space in the layout.
        if (TextUtils.isEmpty(material.getSubTitle())) {
            holder.mTvAdDesc.setVisibility(View.GONE);
        } else {
            holder.mTvAdDesc.setVisibility(View.VISIBLE);
            holder.mTvAdDesc.setText(material.getSubTitle());
        }
        ImageLoader.loadWithDefault(holder.mImAdIcom,
                material.getImg(),R.drawable.yl_ui_bg_video_place_holder);
        // This runs on every bind, so a row that is bound again is reported again.
        AdReport.getInstance().reportShowOld(item,holder.itemView);
    }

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
     * Holds child views found by id once, plus the entity written on each bind and read by the
     * click listener.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvAdTitle, mTvAdDesc;
        public ImageView mImAdIcom;
        public AdEntity adEntity;

        public InnerViewHolder(View view) {
            super(view);
            mTvAdTitle = (TextView) view.findViewById(R.id.tv_cp_name);
            mTvAdDesc = (TextView) view.findViewById(R.id.tv_media_title);
            mImAdIcom = view.findViewById(R.id.iv_media_cover);
        }

    }
}
