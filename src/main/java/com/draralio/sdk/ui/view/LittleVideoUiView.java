/*
 * Lays the interaction bar and in-video ads over a little video. initView picks the right or
 * bottom layout by style, sets like, share and comment visibility from LittleVideoConfig, and
 * wires the ad click and close handlers. setAdEntity binds one ad, reports a show while its show
 * state is below 1, and shows it as the small image ad for style "8" or else as the top text ad,
 * fading the chosen container in. upAdToImage can later bring up the image container once per
 * bound ad, and setAdView hosts a ready-made third-party view. All fades share one animator field,
 * and each fade cancels a running one before the field is reused.
 */
package com.draralio.sdk.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.ui.configs.CommentConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.uibase.util.ImageLoader;

public class LittleVideoUiView extends FrameLayout {

    // 顶部广告容器
    private AdRelativeLayout textAdContainer;
    // 评论模块
    private View commentContainer;
    // 第三方顶部广告容器
    private FrameLayout thirdTextAdContainer;
    // 顶部广告文字
    private TextView textAdContent;
    // 点赞 View
    private ImageView likeView;
    // 点赞容器
    private View likeContainer;
    // 分享容器
    private View shareContainer;
    // 图片广告容器
    private AdRelativeLayout imageAdContainer;
    // 图片广告图片
    private ImageView adImage;
    // 图片广告的描述
    private TextView imageAdDes;
    // 图片广告的标题
    private TextView imageAdTitle;
    // 取消图片广告图标
    private ImageView imageAdCancel;
    /**
     * Shared by every fade in this view; each path cancels a running fade first so a new one does
     * not overlap it.
     */
    private ObjectAnimator animator;

    /**
     * Read by both click handlers, the close button and upAdToImage; setAdEntity replaces it.
     */
    private AdEntity adEntity;

    public LittleVideoUiView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LittleVideoUiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LittleVideoUiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        int layout = R.layout.yl_layout_little_right;
        if (LittleVideoConfig.getInstance().getLittleVideoStyle() == LittleVideoConfig.LittleVideoStyle.STYLE_BOTTOM) {
            layout = R.layout.yl_layout_little_bottom;
        }
        inflate(context, layout, this);
        commentContainer = findViewById(R.id.ll_comment);
        textAdContainer = findViewById(R.id.little_text_ad_container);
        thirdTextAdContainer = findViewById(R.id.little_text_third_ad_container);
        textAdContent = findViewById(R.id.little_text_ad);
        likeView = findViewById(R.id.ic_like);
        likeContainer = findViewById(R.id.ll_like);
        shareContainer = findViewById(R.id.ll_share);
        imageAdContainer = findViewById(R.id.ad_image_container);
        adImage = findViewById(R.id.ad_image);
        imageAdDes = findViewById(R.id.text_image_ad_des);
        imageAdTitle = findViewById(R.id.text_image_ad_title);
        imageAdCancel = findViewById(R.id.image_cancel);
        // Closing stops a running fade, hides the image ad, passes the ad and container to
        // AdUtils.setXY and reports the close with false as the second argument.
        imageAdCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                imageAdContainer.setVisibility(GONE);
                AdUtils.setXY(adEntity, imageAdContainer);
                AdReport.getInstance().reportClose(adEntity, false);
            }
        });
        // 点赞
        if (!LittleVideoConfig.getInstance().isLikeShow()) {
            likeContainer.setVisibility(GONE);
        } else {
            likeContainer.setVisibility(VISIBLE);
        }
        // 分享
        if (!LittleVideoConfig.getInstance().isShareShow()) {
            shareContainer.setVisibility(GONE);
        } else {
            shareContainer.setVisibility(VISIBLE);
        }
        // The comment part shows when the configured type's value is at least that of
        // SHOW_COMMENT_LIST; lower types hide it.
        if (LittleVideoConfig.getInstance().getCommentType()
                .getValue() >= CommentConfig.CommentType.SHOW_COMMENT_LIST.getValue()) {
            commentContainer.setVisibility(VISIBLE);
        } else {
            commentContainer.setVisibility(GONE);
        }

        // 顶部广告点击
        textAdContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEntity != null) {
                    // The click event is reported only while the click state is below 1, or
                    // every time for an ad without click trackers. The jump runs on every tap.
                    if (adEntity.getReportEvent().getClick() == null || adEntity.getReportEvent().getClick().getState() < 1) {
                        AdReportBody body = new AdReportBody();
                        body.setAd_id(adEntity.getAdSlotId());
                        body.setAd_source(String.valueOf(202));
                        body.setAd_type(adEntity.getAdPos());
                        body.setPos(adEntity.getPosition());
                        body.setBuffer(1);
                        body.setReq_id(adEntity.getReqId());
                        YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    }
                    // The top container itself is passed to the jump as the ad view.
                    Adjump.jumpOld(v.getContext(), v, adEntity, textAdContainer);
                }
            }
        });
        // 小图广告点击
        imageAdContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEntity != null) {
                    // Same reporting guard as the top ad, with imageAdContainer passed to the jump
                    // instead.
                    if (adEntity.getReportEvent().getClick() == null || adEntity.getReportEvent().getClick().getState() < 1) {
                        AdReportBody body = new AdReportBody();
                        body.setAd_id(adEntity.getAdSlotId());
                        body.setAd_source(String.valueOf(202));
                        body.setAd_type(adEntity.getAdPos());
                        body.setPos(adEntity.getPosition());
                        body.setBuffer(1);
                        body.setReq_id(adEntity.getReqId());
                        YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    }
                    Adjump.jumpOld(v.getContext(), v, adEntity, imageAdContainer);
                }
            }
        });
    }

    /**
     * Only swaps the icon by style; unlike the ad overlay, no count or entity state is kept here.
     */
    public void setLike(boolean isLike) {
        if (LittleVideoConfig.getInstance().getLittleVideoStyle() == LittleVideoConfig.LittleVideoStyle.STYLE_RIGHT) {
            if (isLike) {
                likeView.setImageResource(R.drawable.icon_heart_red);
            } else {
                likeView.setImageResource(R.drawable.icon_heart_white);
            }
        } else {
            if (isLike) {
                likeView.setImageResource(R.drawable.yl_icon_good_select);
            } else {
                likeView.setImageResource(R.drawable.yl_icon_good_normal);
            }
        }
    }

    // 广告赋值
    public void setAdEntity(AdEntity adEntity) {
        // isUp is cleared for every new ad, so upAdToImage can act once per bound ad.
        this.adEntity = adEntity;
        isUp = false;
        // Null hides both of this view's own ad containers; the third-party container changes only
        // through setAdView.
        if (adEntity == null) {
            textAdContainer.setVisibility(GONE);
            imageAdContainer.setVisibility(GONE);
        } else {
            // An ad with no materials is stored but nothing is shown or reported, and the
            // containers keep their previous visibility.
            if (adEntity.getMaterials() != null && adEntity.getMaterials().size() > 0) {
                // The AD_SHOW event depends on the show state being below 1, while the
                // reportShowOld call below runs on every bind.
                if (adEntity.getReportEvent().getShow().getState() < 1) {
                    AdReportBody body = new AdReportBody();
                    body.setAd_id(adEntity.getAdSlotId());
                    body.setAd_source(String.valueOf(202));
                    body.setAd_type(adEntity.getAdPos());
                    body.setPos(adEntity.getPosition());
                    body.setBuffer(1);
                    body.setReq_id(adEntity.getReqId());
                    YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
                }

                // Style "8" uses the image layout with the first material's image rounded 5 dp on
                // the left; any other or missing style uses the top text ad.
                if (adEntity.getAdSource() != null && "8".equals(adEntity.getAdSource().getStyle())) {
                    textAdContainer.setVisibility(GONE);
                    imageAdContainer.setVisibility(VISIBLE);
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                    ImageLoader.loadRoundLeft(adImage, adEntity.getMaterials().get(0).getImg(), FSScreen.dip2px(adImage
                            .getContext(), 5));
                    imageAdDes.setText(adEntity.getMaterials().get(0).getTitle());
                    // The subtitle is followed by two spaces and the "广告" label.
                    imageAdTitle.setText(adEntity.getMaterials().get(0).getSubTitle() + "  广告");
                    // Each bind replaces the animator with a new 1000 ms fade from transparent to
                    // opaque.
                    animator = ObjectAnimator.ofFloat(imageAdContainer, "alpha", 0, 1);
                    animator.setDuration(1000);
                    animator.start();
                    // 小图 view 是 imageAdContainer
                    AdReport.getInstance().reportShowOld(adEntity, imageAdContainer);
                } else {
                    imageAdContainer.setVisibility(GONE);
                    textAdContainer.setVisibility(VISIBLE);
                    textAdContent.setText(adEntity.getMaterials().get(0).getTitle());
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                    animator = ObjectAnimator.ofFloat(textAdContainer, "alpha", 0, 1);
                    animator.setDuration(1000);
                    animator.start();
                    // 顶部 view 是 textAdContainer
                    AdReport.getInstance().reportShowOld(adEntity, textAdContainer);
                }
            }
        }
    }

    // adEntity 被引用的状态。如果为 true。是 adEntity 已经变成大图了。
    private boolean isUp = false;

    // 显示大图广告，并播放动画
    public void upAdToImage() {
        // 没有广告。 广告投错。 或已经显示
        if (isUp || adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()) {
            return;
        }
        // isUp is set even when the image container is already visible, as after a style "8" bind,
        // so every later call for this ad returns early.
        isUp = true;
        // The image container is shown without hiding the text container, whose visibility is left
        // as it was.
        if (imageAdContainer.getVisibility() != VISIBLE) {
            imageAdContainer.setVisibility(VISIBLE);
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            // The picture comes from the configured thumbnail, or the built-in ad icon when that
            // is empty, not from the material image used for style "8".
            if (TextUtils.isEmpty(adEntity.getExtraData().getConf().getThumbnail())) {
                adImage.setImageResource(R.drawable.yl_ic_ad_icon);
            } else {
                ImageLoader.loadRoundLeft(adImage, adEntity.getExtraData().getConf().getThumbnail(), FSScreen.dip2px
                        (adImage.getContext(), 5));
            }
            imageAdDes.setText(adEntity.getMaterials().get(0).getTitle());
            imageAdTitle.setText(adEntity.getMaterials().get(0).getSubTitle() + "  广告");
            // This fade lasts 500 ms, half of the 1000 ms used on bind.
            animator = ObjectAnimator.ofFloat(imageAdContainer, "alpha", 0, 1);
            animator.setDuration(500);
            animator.start();
        }
    }

    // 设置第三方顶部广告
    public void setAdView(@Nullable AdEntity adEntity) {
        // If the inflated layout has no third-party container, the field is null and the call does
        // nothing.
        if (thirdTextAdContainer != null) {
            if (adEntity == null) {
                thirdTextAdContainer.setVisibility(GONE);
            } else {
                thirdTextAdContainer.setVisibility(VISIBLE);
                // The loaded object is used only when it is a View; otherwise the container is
                // shown with whatever it already held.
                Object object = adEntity.getLoad();
                if (object instanceof View) {
                    // Old content is dropped first so the third-party view becomes the only child.
                    thirdTextAdContainer.removeAllViewsInLayout();
                    // A View can have only one parent and addView throws for a child that still
                    // has one, so any earlier parent must let go first.
                    ViewParent viewParent = ((View) object).getParent();
                    // 如果他上边有父布局。就从父布局中移除
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeView(((View) object));
                    }
                    thirdTextAdContainer.addView((View) object);
                }
            }
        }
    }
}
