/*
 * Binds one ad entity into the banner item layout and reports its show and click. bindData fills
 * the title, subtitle and image from the first material and restores any download progress. It
 * then either hands display to a third-party ad view or keeps its own layout. Size goes back
 * through imgLoadCallBack, and a show event is sent once per entity unless the third-party view
 * takes over interaction.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.download.ITask;
import com.draralio.sdk.common.download.YLDownloadManager;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.util.ImageLoader;

public class BannerHolder extends AdViewHolder {
    public TextView desc;
    public ViewGroup layoutInfo;
    public ViewGroup layoutPlayer;
    public ImageView still;
    private TextView textTitle;

    private View rootView;
    private ViewGroup layoutAd;


    public BannerHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * Inflates with no parent, so the parent is used only for its context.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        BannerHolder holder = new BannerHolder(View.inflate(parent.getContext(), R.layout.yl_item_ad_banner, null));
        return holder;
    }

    public void initView() {
        rootView = itemView.findViewById(R.id.layout_root);
        still = (ImageView) itemView.findViewById(R.id.still);
        layoutPlayer = (ViewGroup) itemView.findViewById(R.id.layout_player);
        layoutInfo = (ViewGroup) itemView.findViewById(R.id.layout_info);
        desc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
        layoutAd = (ViewGroup) itemView.findViewById(R.id.layout_third_ad);
        textTitle = (TextView) itemView.findViewById(R.id.tv_ad_title);
    }

    /**
     * Ignores position; anything other than an AdEntity leaves the holder unchanged.
     */
    @Override
    public void onBindViewHolder(int position, Object i) {
        if (i instanceof AdEntity) {
            final AdEntity item = (AdEntity) i;
            bindData(item);
            return;
        }
    }

    @Override
    public void bindData(final AdEntity item) {
        // With no materials, the whole item is hidden and nothing else is set, not even adEntity.
        if (item == null || item.getMaterials() == null || item.getMaterials().size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        this.adEntity = item;
        AdEntity.Material material = item.getMaterials().get(0);
        desc.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
        textTitle.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        // Without an image, the still collapses to zero height and this path fires no size
        // callback.
        if (TextUtils.isEmpty(material.getImg())) {
            ViewGroup.LayoutParams params = still.getLayoutParams();
            params.height = 0;
            still.setLayoutParams(params);
        } else {
            // The corner radius is 5dp. On a 1080px screen, a 600x600 image gets ratio 600/337 and
            // height 606, and the callback receives 606 plus 45dp.
            ImageLoader.loadRound(still, material.getImg(), FSScreen.dip2px(itemView.getContext(), 5), new ImageLoader.Callback() {
                @Override
                public void ready(Drawable resource, int width, int height) {
                    //按屏幕宽度和限定后的宽高比展示图片
                    int remainWidth = FSScreen.getScreenWidth(still.getContext());
                    float scale = AdSizeUtils.getImageScale(width, height);

                    ViewGroup.LayoutParams params = still.getLayoutParams();
                    params.width = remainWidth;
                    params.height = (int) (remainWidth / scale);
                    still.setLayoutParams(params);
                    still.setImageDrawable(resource);
                    //ready之后更改为确定数值图片高度
                    item.setWith(0f);
                    // The width was just zeroed, so the ViewPager callback skips its margin reset,
                    // and on a later bind the entity-size branch below does not fire.
                    if (imgLoadCallBack != null) {
                        imgLoadCallBack.ready(params.width, params.height + FSScreen.dip2px(itemView.getContext(), 45));
                    }
                }
            });
        }
        still.setVisibility(View.VISIBLE);
        // A download already under way for this URL restores its progress and state on the item.
        if (!TextUtils.isEmpty(material.getDownloadUrl())) {
            ITask task = YLDownloadManager.getInstance().findTaskByUrl(material.getDownloadUrl());
            if (task != null) {
                updateProgress(task.getDownload());
                updateState();
            }
        }

        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();
        reportShow();
        item.onExpose(itemView);
        boolean fuckToutiao = false;
        if (item.getAdView() != null) {//有广告对象
            boolean isNew = false;//是否是新模板
            if (item.getAdSource() != null) {
                // These three source codes draw their own template, so the holder's layout is
                // hidden and an empty third-party container is shown instead.
                if (item.getAdSource().getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL
                        || item.getAdSource().getAlli() == AdConstants.ALLI_KS
                        || item.getAdSource().getAlli() == AdConstants.ALLI_GDT_EXPRESS) {
                    isNew = true;
                }
            }
            if (isNew) {//新模板
                //模板渲染的广告 使用广告自带的布局，所以隐藏掉阅读的布局
                rootView.setVisibility(View.GONE);
                layoutAd.setVisibility(View.VISIBLE);
                layoutAd.removeAllViews();
            } else {
                rootView.setVisibility(View.VISIBLE);
                layoutAd.setVisibility(View.GONE);
            }

            boolean isGdt = false;
            // For ALLI_GDT_EXPRESS with a load object, that object is itself the ad view and is
            // added directly. Otherwise the ad view registers its interaction, and a true result
            // means it takes over show reporting and clicks.
            if (item.getLoad() != null && item.getAdSource() != null && item.getAdSource().getAlli() == AdConstants.ALLI_GDT_EXPRESS) {
                layoutAd.addView((View) item.getLoad());
                isGdt = true;
            } else {
                fuckToutiao = item.getAdView().registerInteraction(isNew, item, layoutAd, itemView);
            }

            // Runs only while the entity's width and height are non-zero. d is height over width,
            // forced to 0.8625 for a directly added ALLI_GDT_EXPRESS view or ALLI_KS: on a 1080px
            // screen that gives 931.5, cast to 931.
            if (imgLoadCallBack != null && item.getWith() != 0f && item.getHeight() != 0f) {
                float d = item.getHeight() * 1.0f / item.getWith();
                if (isGdt || (item.getAdSource() != null && item.getAdSource().getAlli() == AdConstants.ALLI_KS)) {
                    //模板渲染的优量汇和快手使用固定的宽高比
                    d = 0.8625f;
                }
                imgLoadCallBack.ready(FSScreen.getScreenWidth(rootView.getContext())
                        , (int) (FSScreen.getScreenWidth(rootView.getContext()) * d));
            }
        } else {
            layoutAd.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }
        // Skipped when registerInteraction returned true.
        if (!fuckToutiao) {
            final AdReportBody body = new AdReportBody();
            body.setAd_id(item.getAdSlotId());
            // The source is always reported as ALLI_DIRECT, whatever the entity's own source is.
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(item.getAdPos());
            body.setPos(item.getPosition());
            body.setBuffer(1);
            body.setReq_id(item.getReqId());
            // isAdShow limits AD_SHOW to one report per entity across rebinds, while clicks are
            // reported every time.
            if (!item.isAdShow()) {
                item.setAdShow(true);
                YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    Adjump.jumpOld(itemView.getContext(), v, adEntity, itemView);
                }
            });
        }
    }

}
