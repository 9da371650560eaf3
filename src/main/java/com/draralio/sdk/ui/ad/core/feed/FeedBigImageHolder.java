/*
 * ViewHolder that shows a feed ad entity as a large image card with a description, a
 * call-to-action label and icon, and a container for an externally rendered ad view. bindData
 * fills the card from the first material and sizes the image to screen width once it loads. It
 * also refreshes the label from any matching download task. Then it either hands interaction to
 * the entity's ad view or reports the show and handles clicks itself. updateProgress and
 * updateState rewrite the call-to-action label from download progress and install state, using the
 * adEntity that bindData stored.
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

public class FeedBigImageHolder extends AdViewHolder {

    private View            rootView; // 自己根布局
    public ViewGroup        layoutPlayer; // 播放容器，视频播放在此播放，此时透明
    public ViewGroup        layoutInfo; // 信息容器
    public TextView         desc;    // 描述信息
    public ImageView        still;   // 封面图片
    public ImageView        playView;// 播放按钮
    private ViewGroup       layoutTotal; // 图片+按钮占满的容器
    private ViewGroup       layoutStill; // 图片占满的容器
    private ViewGroup       layoutAd;// 三方广告容器
    private TextView        textLook;// 查看详情
    private ImageView       imgLook; // 查看详情
    /**
     * Captured from the layout so a non-download ad can restore it after this recycled row showed
     * the download icon.
     */
    private Drawable        defaultLookDrawable; // 查看详情默认图标
    private ImageView       adIcon;     // 广告呈现小icon
    private ImageView       imageLook;  // 广告查看详情的底图

    public FeedBigImageHolder(View itemView) {
        super(itemView);
        initView();
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        FeedBigImageHolder viewHolder = new FeedBigImageHolder(View.inflate(parent.getContext(),
                R.layout.yl_item_big_img_ad, null));
        return viewHolder;
    }

    public void initView() {
        rootView = itemView.findViewById(R.id.layout_root);
        still = itemView.findViewById(R.id.still);
        layoutPlayer = itemView.findViewById(R.id.layout_player);
        layoutInfo = itemView.findViewById(R.id.layout_info);
        desc = itemView.findViewById(R.id.tv_ad_desc);
        playView = itemView.findViewById(R.id.iv_media_play);
        layoutTotal = itemView.findViewById(R.id.layout_total);
        layoutStill = itemView.findViewById(R.id.layout_content);
        layoutAd = itemView.findViewById(R.id.layout_third_ad);
        adIcon = itemView.findViewById(R.id.ad_icon);
        imageLook = itemView.findViewById(R.id.image_look);
        imgLook = itemView.findViewById(R.id.img_look);
        defaultLookDrawable = imgLook.getDrawable();
        textLook = itemView.findViewById(R.id.tv_look);
        // Posted so it runs after the constructor returns, when isBanner is read; for banners it
        // clears the margins of the ad icon and the detail background image.
        adIcon.post(new Runnable() {
            @Override
            public void run() {
                if (isBanner) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adIcon.getLayoutParams();
                    lp.setMargins(0,0,0, 0);
                    adIcon.setLayoutParams(lp);
                    RelativeLayout.LayoutParams lpImageLook = (RelativeLayout.LayoutParams) imageLook.getLayoutParams();
                    lpImageLook.setMargins(0, 0, 0, 0);
                    imageLook.setLayoutParams(lpImageLook);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(int position, Object item) {
        if (item instanceof AdEntity) {
            AdEntity adEntity = (AdEntity) item;
            bindData(adEntity);
        }
    }

    @Override
    public void bindData(final AdEntity adEntity) {
        // Returns before storing the entity, so the field keeps the previously bound one for
        // updateProgress and updateState.
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // Only hides the play button; nothing in bindData makes it visible again.
        if (!needPlayIcon) {
            playView.setVisibility(View.INVISIBLE);
        }
        rootView.setVisibility(View.VISIBLE);
        this.adEntity = adEntity;
        final AdEntity.Material firstMaterial = adEntity.getMaterials().get(0);
        desc.setText(TextUtils.isEmpty(firstMaterial.getSubTitle()) ? "" : firstMaterial.getSubTitle());
        // Falls back to style "4" when there is no source; only style "3" gets special sizing
        // below.
        final String adStyle = adEntity.getAdSource() == null ? "4" : adEntity.getAdSource().getStyle();
        if (TextUtils.isEmpty(firstMaterial.getImg())) {
            // A material without an image collapses the image area to zero height.
            ViewGroup.LayoutParams params = still.getLayoutParams();
            params.height = 0;
            still.setLayoutParams(params);
        } else {
            ImageLoader.loadRound(still, firstMaterial.getImg(), 20, new ImageLoader.Callback() {
                @Override
                public void ready(Drawable drawable, int width, int height) {
                    int screenWidth = FSScreen.getScreenWidth(still.getContext());
                    float scale;
                    // Style "3" uses a fixed ratio of 6.4; on a 1080 px wide screen the height
                    // becomes (int)(1080 / 6.4) = 168.
                    if (adStyle.equals("3")) {
                        scale = (float) 6.4;
                    } else {
                        scale = AdSizeUtils.getImageScale(width, height);
                    }
                    ViewGroup.LayoutParams params = still.getLayoutParams();
                    params.width = screenWidth;
                    params.height = (int) (screenWidth / scale);
                    still.setLayoutParams(params);
                    still.setImageDrawable(drawable);
                    // Reports the source image width together with the displayed height, not the
                    // displayed width.
                    if (imgLoadCallBack != null) {
                        imgLoadCallBack.ready(width, params.height);
                    }
                }
            });
        }

        // The advertiser icon is loaded only when a URL exists; otherwise the view keeps whatever
        // it showed before.
        if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getCp_head())) {
            ImageLoader.loadCpRound(adIcon, adEntity.getExtraData().getConf().getCp_head());
        }
        still.setVisibility(View.VISIBLE);
        textLook.setText(AdUtils.getButtonText(adEntity));
        // 判断是否是下载应用
        if (AdUtils.isDownloadAd(adEntity)) {
            imgLook.setImageResource(R.drawable.yl_icon_ad_down);
        } else {
            imgLook.setImageDrawable(defaultLookDrawable);
        }
        // 刷新任务
        if (!TextUtils.isEmpty(firstMaterial.getDownloadUrl())) {
            // Re-applies an existing download's state so a recycled row shows current progress;
            // updateProgress runs first and updateState may then overwrite its label.
            ITask task = YLDownloadManager.getInstance().findTaskByUrl(firstMaterial.getDownloadUrl());
            if (task != null) {
                updateProgress(task.getDownload());
                updateState();
            }
        }
        // Cleared on every bind so a player view from an earlier item does not stay in a recycled
        // row.
        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();
        reportShow();
        adEntity.onExpose(itemView);
        boolean fuckToutiao = false;
        if (adEntity.getAdView() != null) {
            boolean isNew = false;
            if (adEntity.getAdSource() != null) {
                // alli 20 is the source that FeedAdItem renders with AdToutiaoNativeView; that
                // view gets its own container.
                isNew = adEntity.getAdSource().getAlli() == 20;
            }
            if (isNew) {
                // Hides the card and empties layoutAd so the external view can be placed there
                // without leftovers.
                rootView.setVisibility(View.GONE);
                layoutAd.setVisibility(View.VISIBLE);
                layoutAd.removeAllViews();
            } else {
                rootView.setVisibility(View.VISIBLE);
                layoutAd.setVisibility(View.GONE);
            }
            // A true result means the external view took over showing and clicks, and the own
            // reporting below is skipped.
            fuckToutiao = adEntity.getAdView().registerInteraction(isNew,adEntity, layoutAd, itemView);
            // Reports height scaled by the entity's aspect ratio, for example screen 1080, width
            // 640, height 360 gives (int)(1080 * 360 / 640) = 607.
            if (imgLoadCallBack != null && adEntity.getWith() != 0f && adEntity.getHeight() != 0f) {
                imgLoadCallBack.ready(FSScreen.getScreenWidth(rootView.getContext()), (int) (FSScreen.getScreenWidth(rootView.getContext()) * adEntity.getHeight() / adEntity.getWith()));
            }
        } else {
            layoutAd.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }

        // 三方视图未接管交互时，自行上报并处理点击
        if (!fuckToutiao) {
            final AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            // The source code 202 is fixed for this self-handled path.
            body.setAd_source(String.valueOf(202));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());

            // The isAdShow flag on the entity limits the show report to once per entity across
            // rebinds.
            if (!adEntity.isAdShow()) {
                adEntity.setAdShow(true);
                YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    // Reads the field at click time, so the jump uses whichever entity is bound
                    // then; the report uses the body built at this bind.
                    Adjump.jumpOld(itemView.getContext(), v, FeedBigImageHolder.this.adEntity, itemView);
                }
            });
        }
    }

    /**
     * Rounds to the nearest pixel, for example density 2.75 and 10 dp gives (int)(27.5 + 0.5) =
     * 28.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void updateProgress(Download download) {
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()) {
            return;
        }
        // Acts only when the download's URL matches the first material's; the download argument
        // must not be null.
        if (adEntity.getMaterials().get(0).getDownloadUrl() != null && download.getRequestUrl().equals(adEntity.getMaterials().get(0).getDownloadUrl())) {
            // At 100 the local file path is stored and the label is left unchanged; below 100 the
            // label shows the percentage.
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
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty() || adEntity.getMaterials().get(0).getDownload() == null) {
            return;
        }
        ExtraData.Download d = adEntity.getMaterials().get(0).getDownload();
        // Checked in order: installed or active wins over ready to install; a started download
        // that is not ready yet keeps its progress label.
        if (d.isInstall() || d.isActive()) {
            textLook.setText("立即打开");
        } else if (d.isReady_install()) {
            textLook.setText("立即安装");
        } else if (!d.isBegin()) {
            textLook.setText(AdUtils.getButtonText(adEntity));
        }

    }

}
