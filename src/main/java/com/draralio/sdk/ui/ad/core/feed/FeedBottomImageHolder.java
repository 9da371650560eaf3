/*
 * Shows one ad's first material in a feed row: a title and description, an image sized to the
 * screen width, and a call-to-action label. bindData, reached through onBindViewHolder, stores the
 * entity in adEntity, which updateProgress and updateState then read, so those two need a prior
 * bind that had materials. When the entity carries an ad view, registerInteraction can take over
 * the row, and then the show report and click listener set up here are skipped. Download tasks
 * found by material URL drive the label text through updateProgress and updateState.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.download.ITask;
import com.draralio.sdk.common.download.YLDownloadManager;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.uibase.util.ImageLoader;

public class FeedBottomImageHolder extends AdViewHolder {
    public  ViewGroup layoutInfo;
    public TextView title;
    public TextView desc;
    public ImageView still;
    public ImageView playView;
    public ViewGroup layoutPlayer;

    private ViewGroup layoutTotal;
    private ViewGroup layoutStill;
    private TextView textLook;
    private ImageView imgLook;
    private ImageView adIcon;
    private ImageView imageLook;
    private View rootView;
    /**
     * Taken from the layout once, at construction, before any bind has replaced imgLook's
     * drawable.
     */
    private Drawable defaultLookIcon;

    public FeedBottomImageHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * View.inflate with a null root drops the layout root's own layout attributes, so the
     * RecyclerView supplies default layout params for the row.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.yl_item_bottom_feed_ad, null);
        FeedBottomImageHolder holder = new FeedBottomImageHolder(view);
        return holder;
    }

    public void initView() {
        rootView= itemView.findViewById(R.id.layout_root);
        still = (ImageView) itemView.findViewById(R.id.still);
        layoutPlayer = (ViewGroup) itemView.findViewById(R.id.layout_player);
        title = (TextView) itemView.findViewById(R.id.tv_ad_title);
        layoutInfo= (ViewGroup) itemView.findViewById(R.id.layout_info);
        desc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
        playView = (ImageView) itemView.findViewById(R.id.iv_media_play);
        layoutTotal = (ViewGroup) itemView.findViewById(R.id.layout_total);
        layoutStill = (ViewGroup) itemView.findViewById(R.id.layout_content);
        adIcon = (ImageView) itemView.findViewById(R.id.ad_icon);
        imageLook = (ImageView) itemView.findViewById(R.id.image_look);
        imgLook = (ImageView) itemView.findViewById(R.id.img_look);
        defaultLookIcon = imgLook.getDrawable();
        textLook = (TextView) itemView.findViewById(R.id.tv_look);
        // Posted so that isBanner is read later on the UI thread, which lets a value set after
        // construction take effect. The casts require both views to sit inside a RelativeLayout.
        adIcon.post(new Runnable() {
            @Override
            public void run() {
                if (isBanner) {
                    RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) adIcon
                            .getLayoutParams();
                    ivParams.setMargins(0, 0, 0, 0);
                    adIcon.setLayoutParams(ivParams);

                    RelativeLayout.LayoutParams textAd = (RelativeLayout.LayoutParams) imageLook
                            .getLayoutParams();
                    textAd.setMargins(0, 0, 0, 0);
                    imageLook.setLayoutParams(textAd);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(int position, Object item) {
        if (item instanceof AdEntity) {
            AdEntity adData = (AdEntity) item;
            bindData(adData);
        }
    }

    @Override
    public void bindData(AdEntity item) {

        // A null entity or an empty material list hides the whole row and returns before adEntity
        // is replaced, so adEntity still holds the previously bound entity.
        if (item ==null || item.getMaterials() == null || item.getMaterials().size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // playView is only ever hidden here and never made visible again, so a recycled holder
        // keeps it hidden.
        if (!needPlayIcon){
            playView.setVisibility(View.INVISIBLE);
        }
        rootView.setVisibility(View.VISIBLE);

        adEntity = item;
        AdEntity.Material material = item.getMaterials().get(0);
        // When both texts are empty the info block is hidden. When either is present both views
        // are shown, and the missing one gets "".
        if (TextUtils.isEmpty(material.getTitle()) && TextUtils.isEmpty(material.getSubTitle())){
            layoutInfo.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        } else {
            layoutInfo.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            title.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
            desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        }
        textLook.setText(AdUtils.getButtonText(adEntity));
        // The download icon is set for download ads; other ads get the layout's original icon back.
        if (AdUtils.isDownloadAd(item)){
            imgLook.setImageResource(R.drawable.yl_icon_ad_down);
        } else {
            imgLook.setImageDrawable(defaultLookIcon);
        }

        // An existing task for this URL is looked up so that a rebound row shows current progress.
        // updateState runs after updateProgress so that an open or install label replaces the
        // percentage text.
        if (!TextUtils.isEmpty(material.getDownloadUrl())) {
            ITask task = YLDownloadManager.getInstance().findTaskByUrl(material.getDownloadUrl());
            if (task != null) {
                updateProgress(task.getDownload());
                updateState();
            }
        }

        // With no image the still collapses to zero height but stays VISIBLE.
        if (TextUtils.isEmpty(material.getImg())) {
            ViewGroup.LayoutParams params = still.getLayoutParams();
            params.height = 0;
            still.setLayoutParams(params);
        } else {
            ImageLoader.load(still, material.getImg(), new ImageLoader.Callback() {
                @Override
                public void ready(Drawable resource, int width, int height) {
                    // The image is stretched to the full screen width and its height is width /
                    // scale. For example, a 1080 px screen and a scale of 1.5 give 720 px. The
                    // callback receives that height plus 75dp: at density 3 that is 720 + 225 =
                    // 945.
                    int remainWidth = FSScreen.getScreenWidth(still.getContext());
                    float scale;
                    scale = AdSizeUtils.getImageScale(width, height);
                    ViewGroup.LayoutParams params = still.getLayoutParams();
                    params.width = remainWidth;
                    params.height = (int) (remainWidth / scale);
                    still.setLayoutParams(params);
                    if (resource != null) {
                        still.setImageDrawable(resource);
                    }
                    if (imgLoadCallBack != null) {
                        imgLoadCallBack.ready(width, params.height +  dip2px(still.getContext(), 75f));
                    }
                }
            });
        }
        // The player container is hidden and emptied on every bind, so views left by a previous ad
        // do not carry over to a recycled row.
        still.setVisibility(View.VISIBLE);
        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();

        // reportShow and onExpose run on every bind, while the AD_SHOW event below is sent only
        // once per entity.
        reportShow();
        item.onExpose(itemView);
        if (! TextUtils.isEmpty(adEntity.getExtraData().getConf().getCp_head()))
            ImageLoader.loadCpRound(adIcon,adEntity.getExtraData().getConf().getCp_head());

        boolean fuckToutiao = false;
        // With alli == 20 the normal row is hidden and layoutPlayer becomes the container handed
        // to registerInteraction. A true result from registerInteraction ends the bind before this
        // holder reports or sets a click listener.
        if (item.getAdView() != null) {
            boolean isNew = false;
            if (item.getAdSource()!= null)
               isNew=item.getAdSource().getAlli() == 20 ;
            if (isNew) {
                rootView.setVisibility(View.GONE);
                layoutPlayer.setVisibility(View.VISIBLE);
                layoutPlayer.removeAllViews();
            } else {
                rootView.setVisibility(View.VISIBLE);
                layoutPlayer.setVisibility(View.GONE);
            }
            fuckToutiao = item.getAdView().registerInteraction(isNew, item, layoutPlayer, itemView);
            // The reported height keeps the entity's aspect ratio at screen width. For example,
            // 1080 × 720 / 1280 gives 607.
            if (imgLoadCallBack != null && item.getWith() != 0 && item.getHeight() != 0)
                imgLoadCallBack.ready(FSScreen.getScreenWidth(title.getContext()), (int) (FSScreen.getScreenWidth(title.getContext()) * item.getHeight() / item.getWith()));
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        if (fuckToutiao) return;
        final AdReportBody body = new AdReportBody();
        body.setAd_id(item.getAdSlotId());
        // The ad source is always reported as the fixed value 202, whatever the entity holds.
        body.setAd_source(String.valueOf(202));
        body.setAd_type(item.getAdPos());
        body.setPos(item.getPosition());
        body.setBuffer(1);
        body.setReq_id(item.getReqId());
        // isAdShow is stored on the entity, so rebinding the same entity does not send AD_SHOW
        // again.
        if (!item.isAdShow()) {//当内部show为false的时候上报
            item.setAdShow(true);
            YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
        }
        // The listener reuses the body built at bind time, but it reads adEntity when the click
        // happens.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                Adjump.jumpOld(itemView.getContext(), v, adEntity,itemView);
            }
        });
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 75dp at density 2.75
     * gives 206.25 + 0.5 = 206.75, which becomes 206.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public void updateProgress(Download download) {
        // Only a download whose task ID equals the conf's down_hash counts. At 100 % the file path
        // is stored as the material's local URL and the label is left as it is. Below 100 the
        // label shows the percentage.
        if (!adEntity.getMaterials().isEmpty() && adEntity.getMaterials().get(0).getDownloadUrl() != null
                && download.getTaskID().equals(adEntity.getExtraData().getConf().getDown_hash())) {
            if (download.getProgress() == 100) {
                if (!TextUtils.isEmpty(download.getAbsolutePath())) {
                    adEntity.getMaterials().get(0).setLocalDownloadUrl(download.getAbsolutePath());
                }
            } else {
                textLook.setText("已下载 " + download.getProgress() + "%");
            }
        }
    }

    @Override
    public void updateState() {
        // The checks run in priority order: installed or active gives "open now", ready to install
        // gives "install now", not begun restores the default button text. A download that has
        // begun but is not ready leaves the progress text in place.
        if (adEntity!=null&&adEntity.getMaterials() !=null&&!adEntity.getMaterials().isEmpty()&&adEntity.getMaterials().get(0).getDownload()!=null) {
            ExtraData.Download d = adEntity.getMaterials().get(0).getDownload();
            if (d.isInstall() || d.isActive()) {
                textLook.setText("立即打开");
            } else if (d.isReady_install()) {
                textLook.setText("立即安装");
            } else if (!d.isBegin()) {//未开始的需要更新状态
                textLook.setText(AdUtils.getButtonText(adEntity));
            }
        }
    }
}
