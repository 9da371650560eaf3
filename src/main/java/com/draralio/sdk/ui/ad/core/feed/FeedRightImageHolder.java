/*
 * Fills a feed ad row with the first material of an AdEntity: title and subtitle text, plus an
 * image sized to 35% of the screen width. The image height is always taken from the loaded image's
 * own ratio, set in the loader callback after binding returns. The row then reports exposure and
 * lets the entity's ad view register its interaction, switching to the player container for source
 * flag 20. When registration returns false, the row sends a one-time show report and a click
 * listener that reports and jumps.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;

public class FeedRightImageHolder extends AdViewHolder {

    private ViewGroup layoutStill;
    public  ImageView still;
    /**
     * Emptied and made invisible on every bind; made visible only for the source flag 20 path,
     * where the entity's ad view draws into it.
     */
    public  ViewGroup layoutPlayer;
    public  TextView  title;
    public  TextView  desc;
    public  ImageView playView;
    private ViewGroup layoutTotal;
    /**
     * Toggled between GONE and VISIBLE depending on whether the material list exists and on the ad
     * source flag.
     */
    private View rootView;

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The layout is inflated without a parent, so its root layout_ attributes are dropped and
        // RecyclerView assigns default params.
        return new FeedRightImageHolder(View.inflate(parent.getContext(), R.layout.yl_item_right_img_ad, null));
    }

    public FeedRightImageHolder(View itemView) {
        super(itemView);
        initView();
    }

    public void initView() {
        layoutStill = itemView.findViewById(R.id.layout_content);
        still = itemView.findViewById(R.id.still);
        layoutPlayer = itemView.findViewById(R.id.layout_player);
        title = itemView.findViewById(R.id.tv_ad_title);
        desc = itemView.findViewById(R.id.tv_ad_desc);
        playView = itemView.findViewById(R.id.iv_media_play);
        layoutTotal = itemView.findViewById(R.id.layout_total);
        rootView = itemView.findViewById(R.id.layout_root);
    }

    public int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before the int cast; for example, 10dp at
        // density 2.75 is 27.5, which becomes 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getReqHeight() {
        // Asks for a fixed 100dp row height in pixels.
        return FSScreen.dip2px(itemView.getContext(), 100);
    }

    @Override
    public void onBindViewHolder(int position, Object i) {
        // Anything other than an AdEntity is ignored; the position argument is not used.
        if (i instanceof AdEntity){
            AdEntity item = (AdEntity) i;
            bindData(item);
        }
    }

    @Override
    public void bindData(final AdEntity item) {
        // With no entity or no materials the row is hidden and binding stops before adEntity is
        // replaced.
        if (item == null || item.getMaterials() == null || item.getMaterials().size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // Uses INVISIBLE, so the hidden play icon still keeps its space in the layout.
        if (!needPlayIcon) {
            playView.setVisibility(View.INVISIBLE);
        }
        rootView.setVisibility(View.VISIBLE);
        adEntity = item;
        AdEntity.Material material = item.getMaterials().get(0);
        title.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
        desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());

        // An empty image URL leaves the view at 35% width but zero height, showing only the
        // placeholder resource, so the image area takes no vertical space.
        if (TextUtils.isEmpty(material.getImg())){
            int remainWidth = FSScreen.getScreenWidth(title.getContext());
            ViewGroup.LayoutParams params = still.getLayoutParams();
            params.width = (int) (remainWidth * 0.35);
            params.height = 0;
            still.setLayoutParams(params);
            still.setImageResource(R.drawable.yl_ui_bg_video_place_holder);
        }else {
            ImageLoader.loadRound(still, material.getImg(), UiUtil.dip2px(still.getContext(), 10), new ImageLoader.Callback() {
                @Override
                public void ready(Drawable resource, int width, int height) {
                    int remainWidth = FSScreen.getScreenWidth(title.getContext());
                    // The ratio always comes from the image itself. For example, a 1080px screen
                    // and a 16:9 image give width 378 and height (int)(378 / 1.777...) = 212.
                    float scale = AdSizeUtils.getImageScale(width, height);
                    ViewGroup.LayoutParams params = still.getLayoutParams();
                    params.width = (int) (remainWidth * 0.35);
                    params.height = (int) ((remainWidth * 0.35) / scale);
                    still.setLayoutParams(params);
                    still.setImageDrawable(resource);
                    // The reported height adds 20dp of spacing to the laid-out image height; at
                    // density 2 that is 212 + 40 = 252.
                    if (imgLoadCallBack != null)
                        imgLoadCallBack.ready(width ,params.height + dip2px(still.getContext(), 20));
                }
            });
        }

        still.setVisibility(View.VISIBLE);
        // Cleared first so content left by a previous bind of this recycled holder is removed
        // before the ad view registers again.
        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();
        reportShow();
        item.onExpose(itemView);
        boolean fuckToutiao = false;
        if (item.getAdView() != null) {
            // A null ad source, or one whose getAlli() is not 20, keeps the ordinary row visible
            // and hides the player container.
            boolean isNew = item.getAdSource() != null ? ( item.getAdSource().getAlli() == 20 ? true : false) : false;
            if (isNew) {
                rootView.setVisibility(View.GONE);
                layoutPlayer.setVisibility(View.VISIBLE);
                layoutPlayer.removeAllViews();
            }else {
                rootView.setVisibility(View.VISIBLE);
                layoutPlayer.setVisibility(View.GONE);
            }
            // A true result means the ad view handles reporting itself, so the block below is
            // skipped.
            fuckToutiao = item.getAdView().registerInteraction(isNew ,item , layoutPlayer ,  itemView);
            if (imgLoadCallBack != null && item.getWith() != 0 && item.getHeight() != 0){
                // Uses the screen width and the entity's own height-to-width ratio; for example,
                // 1080 and 640 by 360 give 607. Either dimension being 0 skips the call.
                imgLoadCallBack.ready(FSScreen.getScreenWidth(title.getContext()) , (int)( FSScreen.getScreenWidth(title.getContext()) * item.getHeight() / item.getWith()));
            }
        }else {
            rootView.setVisibility(View.VISIBLE);
        }
        if (!fuckToutiao) {
            final AdReportBody body = new AdReportBody();
            body.setAd_id(item.getAdSlotId());
            // The source field is always the constant 202.
            body.setAd_source(String.valueOf(202));
            body.setAd_type(item.getAdPos());
            body.setPos(item.getPosition());
            body.setBuffer(1);
            body.setReq_id(item.getReqId());

            // AD_SHOW is sent at most once per entity because of the isAdShow flag; in this holder
            // the flag is set only after the report call returns.
            if (!item.isAdShow()) {
                YLReport.instance().report(YLReport.EVENT.AD_SHOW , body);
                item.setAdShow(true);
            }
            // The click report reuses the body built at bind time, while the jump reads adEntity
            // when the click happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK , body);
                    Adjump.jumpOld(itemView.getContext(), v, adEntity, itemView);
                }
            });
        }
    }
}
