/*
 * Binds an ad's first material into a feed row that can show a video or an image, an optional HTML
 * cover and a third-party ad container. bindData sets adEntity first, sizes layoutTotal according
 * to which media the material has, then reports the exposure and wires clicks to this holder's
 * onClick. onClick, updateProgress and updateState all read adEntity at call time, so they follow
 * whichever entity was bound last. An entity with no materials keeps the row in the layout but
 * collapses it to zero height.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.draralio.sdk.ui.Constants;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.view.AdWebViewLayout;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;

public class FeedBottomVideoHolder extends AdViewHolder implements View.OnClickListener {
    public ViewGroup layoutInfo;
    public TextView title;
    public TextView desc;
    public ImageView still;
    public ImageView playView;
    public ViewGroup layoutPlayer;
    private ViewGroup layoutTotal;
    public ViewGroup layoutStill;
    public View layoutStub;
    private TextView textLook;
    private ImageView imgLook;
    private Drawable defaultLookIcon;
    private ImageView adIcon;
    private ImageView imageLook;
    private View rootView;
    private ViewGroup layoutAd;

    private AdWebViewLayout webViewLayout;

    public FeedBottomVideoHolder(View itemView) {
        super(itemView);
        initView();
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflating against the parent without attaching keeps the layout root's own layout
        // attributes, which bindData later edits through rootView's params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yl_item_feed_ad, parent, false);
        FeedBottomVideoHolder holder = new FeedBottomVideoHolder(view);
        return holder;
    }

    public void initView() {
        rootView = itemView.findViewById(R.id.layout_root);
        still = itemView.findViewById(R.id.still);
        layoutPlayer = itemView.findViewById(R.id.layout_player);
        title = itemView.findViewById(R.id.tv_ad_title);
        layoutInfo = itemView.findViewById(R.id.layout_info);
        desc = itemView.findViewById(R.id.tv_ad_desc);
        playView = itemView.findViewById(R.id.iv_media_play);
        layoutTotal = itemView.findViewById(R.id.layout_total);
        layoutStill = itemView.findViewById(R.id.layout_content);
        layoutStub = itemView.findViewById(R.id.layout_player_stub);
        layoutAd = itemView.findViewById(R.id.layout_third_ad);
        adIcon = itemView.findViewById(R.id.ad_icon);
        imageLook = itemView.findViewById(R.id.image_look);
        textLook = itemView.findViewById(R.id.tv_look);
        imgLook = itemView.findViewById(R.id.img_look);
        // Read before any bind swaps imgLook's drawable, so non-download ads can get the layout's
        // icon back.
        defaultLookIcon = imgLook.getDrawable();
        webViewLayout = itemView.findViewById(R.id.ad_cover_web);
        // Posted so that isBanner is read on the UI thread after construction. The casts need
        // RelativeLayout parents.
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
        // adEntity is replaced even when the new entity is null or empty. updateState guards
        // against that, but onClick and updateProgress dereference adEntity.
        adEntity = item;
        // Cleared first so that a previous third-party view does not stay inside a recycled row.
        layoutAd.removeAllViews();
        ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
        if (item != null && item.getMaterials() != null && item.getMaterials().size() != 0) {
            if (!needPlayIcon) {
                playView.setVisibility(View.INVISIBLE);
            }
            // WRAP_CONTENT is restored because the empty case below sets this height to 0 on the
            // same holder.
            rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(rootParams);

            final AdEntity.Material material = item.getMaterials().get(0);
            textLook.setText(AdUtils.getButtonText(adEntity));
            if (AdUtils.isDownloadAd(item)) {
                imgLook.setImageResource(R.drawable.yl_icon_ad_down);
            } else {
                imgLook.setImageDrawable(defaultLookIcon);
            }

            // Existing download progress is shown on rebind. updateState runs second so that an
            // open or install label overrides the percentage.
            if (!TextUtils.isEmpty(material.getDownloadUrl())) {
                ITask task = YLDownloadManager.getInstance().findTaskByUrl(material.getDownloadUrl());
                if (task != null) {
                    updateProgress(task.getDownload());
                    updateState();
                }
            }
            title.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
            desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
            // There are three sizing cases. With no video and no image the container gets zero
            // height and a placeholder. With only an image the container is sized once it loads.
            // With a video the container gets a fixed 16:9 size straight away.
            if (TextUtils.isEmpty(material.getVideo())) {
                if (TextUtils.isEmpty(material.getImg())) {
                    int remainWidth = FSScreen.getScreenWidth(still.getContext());
                    ViewGroup.LayoutParams params = layoutTotal.getLayoutParams();
                    params.width = remainWidth;
                    params.height = 0;
                    layoutTotal.setLayoutParams(params);
                    still.setImageResource(R.drawable.yl_ui_bg_video_place_holder);
                } else {
                    ImageLoader.load(still, material.getImg(), new ImageLoader.Callback() {
                        @Override
                        public void ready(Drawable resource, int width, int height) {
                            int remainWidth;
                            // A positive Constants.MEDIA_WIDTH replaces the screen width as the
                            // row width.
                            if (Constants.MEDIA_WIDTH>0){
                                remainWidth = Constants.MEDIA_WIDTH;
                            }else{
                                remainWidth = FSScreen.getScreenWidth(still.getContext());
                            }
                            // 16:9 unless the image's own ratio is wanted
                            float scale = 1.7777778F;
                            if (needScale){
                                scale = AdSizeUtils.getImageScale(width, height);
                            }
                            ViewGroup.LayoutParams params = layoutTotal.getLayoutParams();
                            params.width = remainWidth;
                            // For example, 1080 / 1.7777778 gives 607 px when needScale is off.
                            // The callback adds 50dp, converted by UiUtil.dip2px, to the container
                            // height.
                            params.height = (int) (remainWidth / scale);
                            layoutTotal.setLayoutParams(params);
                            if (resource != null) {
                                still.setImageDrawable(resource);
                            }
                            if (imgLoadCallBack != null) {
                                imgLoadCallBack.ready(width, params.height + UiUtil.dip2px(still.getContext(), 50f));
                            }
                        }
                    });
                }
            } else {
                int remainWidth = FSScreen.getScreenWidth(still.getContext());
                ViewGroup.LayoutParams params = layoutTotal.getLayoutParams();
                params.width = remainWidth;
                // The video case uses integer math: 1080 × 9 / 16 = 9720 / 16 = 607.
                params.height = remainWidth * 9 / 16;
                layoutTotal.setLayoutParams(params);
                // The thumbnail comes from the image URL if there is one, otherwise the video URL
                // is handed to ImageLoader.
                if (!TextUtils.isEmpty(material.getImg())) {
                    ImageLoader.load(still, material.getImg());
                } else {
                    ImageLoader.load(still, material.getVideo());
                }
            }
            // The HTML cover is sized 16:9 at screen width. Otherwise it is hidden so that a
            // recycled row does not show the previous cover.
            if (!TextUtils.isEmpty(item.getExtraData().getConf().getHtml_cover())) {
                int remainWidth = FSScreen.getScreenWidth(still.getContext());
                ViewGroup.LayoutParams params = webViewLayout.getLayoutParams();
                params.width = remainWidth;
                params.height = remainWidth * 9 / 16;
                webViewLayout.setLayoutParams(params);
                webViewLayout.setVisibility(View.VISIBLE);
                webViewLayout.setWebData(item.getExtraData().getConf().getHtml_cover());
            } else {
                webViewLayout.setVisibility(View.GONE);
            }
            // The player container is hidden and emptied, and the play icon is reset, on every
            // bind.
            still.setVisibility(View.VISIBLE);
            layoutPlayer.setVisibility(View.GONE);
            layoutPlayer.removeAllViews();
            playView.setImageResource(R.drawable.yl_mp_ic_center_play);

            // reportShow and onExpose fire on each bind. AD_SHOW below is sent once per entity.
            reportShow();

            item.onExpose(itemView);
            if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getCp_head()))
                ImageLoader.loadCpRound(adIcon, adEntity.getExtraData().getConf().getCp_head());

            boolean fuckToutiao = false;
            if (item.getAdView() != null) {

                boolean isNew = false;
                // An alli of 20, 22 or 23 hides the normal row and uses layoutAd as the container
                // for the ad's own view.
                if (item.getAdSource() != null)
                    isNew = item.getAdSource().getAlli() == 20 || item.getAdSource().getAlli() == 23 || item.getAdSource().getAlli() == 22;
                if (isNew) {
                    rootView.setVisibility(View.GONE);
                    layoutAd.setVisibility(View.VISIBLE);
                    layoutAd.removeAllViews();
                } else {
                    rootView.setVisibility(View.VISIBLE);
                    layoutAd.setVisibility(View.GONE);
                }
                // For alli == 22 the object from getLoad() is treated as a View and moved into
                // layoutAd. It is detached from any old parent first, because addView throws if
                // the view already has a parent. It is left untouched if layoutAd already holds
                // it. This case never calls registerInteraction, so the show report and click
                // listeners still follow.
                if (item.getAdSource() != null && item.getAdSource().getAlli() == 22) {
                    if (((View) item.getLoad()).getParent() != layoutAd) {
                        if (((View) item.getLoad()).getParent() != null) {
                            ((ViewGroup) ((View) item.getLoad()).getParent()).removeViewInLayout(((View) item.getLoad()));
                        }
                        layoutAd.removeAllViewsInLayout();
                        layoutAd.addView(((View) item.getLoad()));
                    }
                } else {
                    // A true result ends the bind before this holder's own show report and click
                    // listeners.
                    fuckToutiao = item.getAdView().registerInteraction(isNew, item, layoutAd, itemView);
                }
                // The height keeps the entity's ratio at screen width. For example, 1080 × 720 /
                // 1280 gives 607.
                if (imgLoadCallBack != null && item.getWith() != 0 && item.getHeight() != 0)
                    imgLoadCallBack.ready(FSScreen.getScreenWidth(title.getContext()), (int) (FSScreen.getScreenWidth(title.getContext()) * item.getHeight() / item.getWith()));
            } else {
                // Without an ad view the third-party container is hidden and the normal row is
                // shown.
                layoutAd.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
            }
            if (fuckToutiao) return;
            final AdReportBody body = new AdReportBody();
            body.setAd_id(item.getAdSlotId());
            body.setAd_source(String.valueOf(202));
            body.setAd_type(item.getAdPos());
            body.setPos(item.getPosition());
            body.setBuffer(1);
            body.setReq_id(item.getReqId());
            // isAdShow lives on the entity, so AD_SHOW goes out only for the first bind of that
            // entity.
            if (!item.isAdShow()) {//当内部show为false的时候上报
                item.setAdShow(true);
                YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
            }
            // The whole row and the player area share one handler, which builds its report from
            // adEntity when clicked.
            itemView.setOnClickListener(this);
            layoutPlayer.setOnClickListener(this);
        } else {
            // A zero height, instead of GONE, collapses the row while keeping it in the layout.
            rootParams.height = 0;
            rootView.setLayoutParams(rootParams);
        }
    }


    @Override
    public void onClick(View v) {
        // A fresh body is built on every click, with the same fields and the fixed source 202 that
        // bindData uses for AD_SHOW.
        final AdReportBody body = new AdReportBody();
        body.setAd_id(adEntity.getAdSlotId());
        body.setAd_source(String.valueOf(202));
        body.setAd_type(adEntity.getAdPos());
        body.setPos(adEntity.getPosition());
        body.setBuffer(1);
        body.setReq_id(adEntity.getReqId());
        YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);

        Adjump.jumpOld(v.getContext(), v, adEntity, itemView);
    }

    @Override
    public void updateProgress(Download download) {
        // Each guard returns silently: a null download, a material without a download URL, or a
        // task ID other than the conf's down_hash.
        if (download == null)
            return;
        if (adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty() || adEntity.getMaterials().get(0).getDownloadUrl() == null)
            return;
        if (!download.getTaskID().equals(adEntity.getExtraData().getConf().getDown_hash()))
            return;
        // At 100 % the saved file path becomes the material's local URL and the label is kept. Any
        // other value shows the percentage, such as "已下载 42%".
        if (download.getProgress() == 100) {
            if (!TextUtils.isEmpty(download.getAbsolutePath())) {
                adEntity.getMaterials().get(0).setLocalDownloadUrl(download.getAbsolutePath());
            }
        } else {
            textLook.setText("已下载 " + download.getProgress() + "%");
        }

    }

    @Override
    public void updateState() {

        // Returns when there is no entity, no material, or no download state on the first
        // material.
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty() || adEntity.getMaterials().get(0).getDownload() == null) {
            return;
        }

        ExtraData.Download d = adEntity.getMaterials().get(0).getDownload();

        // The order sets the priority. Installed or active beats ready to install, and a download
        // that has begun but is not finished leaves the progress text shown.
        if (d.isInstall() || d.isActive()) {
            textLook.setText("立即打开");
        } else if (d.isReady_install()) {
            textLook.setText("立即安装");
        } else if (!d.isBegin()) {//未开始的需要更新状态
            textLook.setText(AdUtils.getButtonText(adEntity));
        }
    }
}
