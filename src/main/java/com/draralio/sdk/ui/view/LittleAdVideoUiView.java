/*
 * Shows the ad overlay of a little-video page, inflating a right or bottom layout according to
 * LittleVideoConfig's style. setAdEntity fills the avatar, names and button text from an AdEntity,
 * and taps on the avatar, names, title or button report AD_CLICK and hand off to Adjump. A like
 * toggle keeps a local count that reset seeds randomly and setLike moves by one, keeping
 * entity.isLike in step. beginAn slides the label area up and then highlights the button;
 * onDetachedFromWindow stops both steps and restores the starting state for the next run.
 */
package com.draralio.sdk.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.uibase.ui.widget.LikeView;
import com.draralio.sdk.uibase.util.ImageLoader;

public class LittleAdVideoUiView extends AdFrameLayout {

    // 点赞 View
    private ImageView likeView;
    // 点赞容器
    private View likeContainer;

    // 双击点赞爱心
    public LikeView doubleLike;

    // 点赞数字
    public TextView tvLike;

    private TextView title;

    // cp 头像
    public ImageView avatar;

    // 广告标签的布局
    public LinearLayout animationContainer;

    private TextView cpName;
    // 广告文字左侧按钮布局
    public View lookContainer;

    // 广告文字左侧按钮文字
    private TextView textAdLook;

    /**
     * The bound ad; while it is null, the like button and the shared click listener ignore taps.
     */
    private AdEntity entity;

    public LittleAdVideoUiView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LittleAdVideoUiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LittleAdVideoUiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The right-side layout is the default and only STYLE_BOTTOM switches to the bottom one;
        // both layouts must contain every id looked up below.
        int layout = R.layout.yl_layout_little_ad_right;
        if (LittleVideoConfig.getInstance().getLittleVideoStyle() == LittleVideoConfig.LittleVideoStyle.STYLE_BOTTOM) {
            layout = R.layout.yl_layout_little_ad_bottom;
        }
        inflate(context, layout, this);
        likeView = findViewById(R.id.ic_like);
        likeContainer = findViewById(R.id.ll_like);
        doubleLike = findViewById(R.id.like_view);
        tvLike = findViewById(R.id.tv_like);
        avatar = findViewById(R.id.ic_head);
        cpName = findViewById(R.id.cpname);
        title = findViewById(R.id.title);
        textAdLook = findViewById(R.id.ad_look);
        animationContainer = findViewById(R.id.ll_animation);
        lookContainer = findViewById(R.id.ad_look_container);
        // 点赞
        if (!LittleVideoConfig.getInstance().isLikeShow()) {
            likeContainer.setVisibility(GONE);
        } else {
            likeContainer.setVisibility(VISIBLE);
        }
        // Each tap flips the ad's stored like state through setLike; with no ad bound the tap is
        // ignored.
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    setLike(!entity.isLike);
                }
            }
        });
        // These four views share one listener, and setViewClick turns their clickability on or off
        // together.
        avatar.setOnClickListener(onClickListener);
        lookContainer.setOnClickListener(onClickListener);
        cpName.setOnClickListener(onClickListener);
        title.setOnClickListener(onClickListener);
    }

    /**
     * Only the four ad-tap views change; the like button keeps receiving taps.
     */
    public void setViewClick(boolean isClick) {
        avatar.setClickable(isClick);
        lookContainer.setClickable(isClick);
        cpName.setClickable(isClick);
        title.setClickable(isClick);
    }

    /**
     * The shown like number is kept only here and is never read from the ad.
     */
    private int count;

    public void reset() {
        // setLike runs while the old ad is still bound so a liked ad is switched back to unliked;
        // the count change it makes is then overwritten by the new seed.
        setLike(false);
        entity = null;
        // Math.random() lies in [0, 1), so the seed is 300 to 499; for example 0.5 gives 0.5 * 200
        // + 300 = 400.
        count = (int) (Math.random() * 200 + 300);
        tvLike.setText(count + "");
    }

    public void setDoubleLikeListener(LikeView.OnGestureListener onGestureListener) {
        doubleLike.setOnGestureListener(onGestureListener);
    }

    public void setLike(boolean isLike) {
        // With an ad bound, asking for the current state returns early, so the count moves at most
        // once per real change; with no ad, every call moves the count by one.
        if (entity != null) {
            if (entity.isLike == isLike) {
                return;
            } else {
                entity.isLike = isLike;
            }
        }
        // Both styles change the count the same way and differ only in the icon pair: heart icons
        // for STYLE_RIGHT, the yl_icon_good pair otherwise.
        if (LittleVideoConfig.getInstance().getLittleVideoStyle() == LittleVideoConfig.LittleVideoStyle.STYLE_RIGHT) {
            if (isLike) {
                count++;
                tvLike.setText(count + "");
                likeView.setImageResource(R.drawable.icon_heart_red);
            } else {
                count--;
                tvLike.setText(count + "");
                likeView.setImageResource(R.drawable.icon_heart_white);
            }
        } else {
            if (isLike) {
                count++;
                tvLike.setText(count + "");
                likeView.setImageResource(R.drawable.yl_icon_good_select);
            } else {
                count--;
                tvLike.setText(count + "");
                likeView.setImageResource(R.drawable.yl_icon_good_normal);
            }
        }
    }

    // 广告赋值的方法
    public void setAdEntity(AdEntity entity) {
        // Passing null only unbinds; the previous avatar, names and button text stay on screen.
        if (entity == null) {
            this.entity = null;
        } else {
            this.entity = entity;
            if (entity.getMaterials() != null && !entity.getMaterials().isEmpty()) {
                // The configured cp head image is used first; if it is empty the first material's
                // icon is used, and if both are empty the avatar is left unchanged.
                String cpHead = entity.getExtraData().getConf().getCp_head();
                if (TextUtils.isEmpty(cpHead)) {
                    cpHead = entity.getMaterials().get(0).getIcon();
                }
                if (!TextUtils.isEmpty(cpHead)) {
                    ImageLoader.loadCpRound(avatar, cpHead);
                }
                cpName.setText(entity.getMaterials().get(0).getSubTitle());
                title.setText(entity.getMaterials().get(0).getTitle());
            }
            // The button text is set even when the ad has no materials.
            textAdLook.setText(AdUtils.getButtonText(entity));
        }
    }

    private Animator startAnimator;

    public void beginAn() {
        // Slides from 63 dp below to its resting place over 1500 ms after a 2000 ms delay; the end
        // callback queues runnable 2000 ms later, so the button highlights about 2000 + 1500 +
        // 2000 = 5500 ms after beginAn.
        startAnimator = ObjectAnimator.ofFloat(animationContainer, "translationY", FSScreen.dip2px(getContext(), 63), 0);
        startAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ExecutorUtil.instance.executeInMain(runnable, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        startAnimator.setDuration(1500);
        startAnimator.setStartDelay(2000);
        startAnimator.start();
    }

    // 1.5 秒的 animator 执行完后再过 2 秒执行
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Makes the button fully opaque on the yellow background; onDetachedFromWindow sets
            // both back.
            lookContainer.setAlpha(1.0f);
            lookContainer.setBackgroundResource(R.drawable.yl_ad_little_look_yellow);
        }
    };

    /**
     * Each tap on a bound ad reports AD_CLICK with source 202 and buffer 1 and then calls
     * Adjump.jumpOld with this view; there is no click-state check here, so every tap is reported.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (entity != null) {
                AdReportBody body = new AdReportBody();
                body.setAd_id(entity.getAdSlotId());
                body.setAd_source(String.valueOf(202));
                body.setAd_type(entity.getAdPos());
                body.setPos(entity.getPosition());
                body.setBuffer(1);
                body.setReq_id(entity.getReqId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                Adjump.jumpOld(v.getContext(), v, entity, LittleAdVideoUiView.this);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling an Animator also calls onAnimationEnd, which queues runnable, so the task is
        // removed only after the cancel.
        if (startAnimator != null) startAnimator.cancel();
        ExecutorUtil.instance.removeTask(runnable);
        // Restores beginAn's start offset and the dimmed plain button so the next run starts from
        // the hidden state.
        animationContainer.setTranslationY(FSScreen.dip2px(getContext(), 63));
        lookContainer.setAlpha(0.4f);
        lookContainer.setBackgroundResource(R.drawable.yl_ad_little_look);
    }
}
