/*
 * Binds an ad entity into a card half the screen wide inside a RecyclerView. It sizes the card and
 * cover, fills the title and subtitle from the entity's first material, reports the show and loads
 * the cover image. When the entity's ad view accepts the interaction registration, the cover is
 * hidden and that view takes the clicks. Otherwise a cover click reports AD_CLICK and opens the ad
 * through Adjump.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class KSLittleVideoAdViewHolder extends ItemViewHolder<AdEntity, KSLittleVideoAdViewHolder.InnerViewHolder> {

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = inflater.inflate(R.layout.yl_item_ad_qs_videoview, parent, false);
        InnerViewHolder holder = new InnerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, AdEntity item) {
        // Holders are reused, so the previous cover image and any views left in the container are
        // cleared before the new item is bound.
        holder.cover.setImageDrawable(null);
        holder.container.removeAllViews();
        holder.adEntity = item;
        // The cast requires the root's layout params to come from a RecyclerView. Width and height
        // are set again on every bind.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        int width = FSScreen.getScreenWidth(holder.itemView.getContext());

        params.width = width / 2;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.rootView.setLayoutParams(params);

        ViewGroup.LayoutParams p = holder.cover.getLayoutParams();
        // The cover height is 1.46 times the card width, truncated. On a 1080-pixel-wide screen
        // the card is 540 wide and the cover is 788 tall.
        p.height = (int) (params.width * 1.46);

        holder.cover.setLayoutParams(p);
        // The container receives the same LayoutParams object as the cover, so it takes the
        // cover's size.
        holder.container.setLayoutParams(p);

        // A null item or one with no materials only gets a white cover, and no show is reported
        // for it.
        if (item == null || item.getMaterials() == null || item.getMaterials().size() == 0) {
            holder.cover.setImageResource(android.R.color.white);
        } else {
            AdEntity.Material material = item.getMaterials().get(0);
            // Only the first material is shown. The title always carries the [广告] prefix, with a
            // space before a non-empty title.
            holder.title.setText(TextUtils.isEmpty(material.getTitle()) ? "[广告]" : "[广告] " + material.getTitle());
            holder.desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
            // The show goes to AdReport on every bind with material, whichever branch below runs.
            AdReport.getInstance().reportShowOld(item, holder.itemView);
            ImageLoader.loadWithDefault(holder.cover, material.getImg(), android.R.color.black);


            // This flag is true only when the entity's ad view accepts the registration on the
            // container and cover. It decides whether the cover stays visible and clickable.
            boolean fuckToutiao = false;
            if (item.getAdView() != null) {
                fuckToutiao = item.getAdView().registerInteraction(true, item, holder.container, holder.cover);
            } else {
                // Without an ad view, the show is also sent to YLReport as AD_SHOW. It uses source
                // 202, buffer 1, and the entity's slot id, ad position, list position and request
                // id.
                AdReportBody adReportBody = new AdReportBody();
                adReportBody.setAd_id(item.getAdSlotId());
                adReportBody.setAd_source(String.valueOf(202));
                adReportBody.setAd_type(item.getAdPos());
                adReportBody.setPos(item.getPosition());
                adReportBody.setBuffer(1);
                adReportBody.setReq_id(item.getReqId());
                YLReport.instance().report(YLReport.EVENT.AD_SHOW, adReportBody);
            }
            holder.cover.setVisibility(fuckToutiao ? View.GONE : View.VISIBLE);
            if (!fuckToutiao) {
                // A new listener is set on each bind. It reads holder.adEntity at click time, so
                // it acts on whichever item is bound when clicked.
                holder.cover.setOnClickListener(new VideoOnClickListener(holder));
            }


        }

    }


    /**
     * Caches the card's views once at creation. adEntity is replaced on each bind for the click
     * listener to read.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        private ImageView cover;
        private TextView desc;
        private View rootView;
        private ViewGroup container;
        public AdEntity adEntity;

        public InnerViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            cover = (ImageView) view.findViewById(R.id.cover);
            desc = (TextView) view.findViewById(R.id.desc);
            rootView = view.findViewById(R.id.layout_root);
            container = (ViewGroup) view.findViewById(R.id.container);
        }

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
            // Builds the same report body as the show path and sends AD_CLICK. It then opens the
            // ad with Adjump.jumpOld using the clicked view and the card's item view. A bound
            // entity is required because it is dereferenced directly.
            AdEntity adEntity = holder.adEntity;

            AdReportBody adReportBody = new AdReportBody();
            adReportBody.setAd_id(adEntity.getAdSlotId());
            adReportBody.setAd_source(String.valueOf(202));
            adReportBody.setAd_type(adEntity.getAdPos());
            adReportBody.setPos(adEntity.getPosition());
            adReportBody.setBuffer(1);
            adReportBody.setReq_id(adEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);

            Adjump.jumpOld(view.getContext(), view, adEntity, holder.itemView);
        }



    }
}
