/*
 * Binds ad entries into a full-screen item of a little-video RecyclerView, choosing between
 * several third-party ad renderings and an in-house video or image ad. onBindViewHolder clears the
 * recycled views, then branches on the entity's ad view and on the type or source of its loaded ad
 * object: it registers SDK interaction on the container, or it reports a show event and wires
 * like-view gestures through setLittleVideoData. Clicks are turned into AD_CLICK reports plus
 * Adjump.jumpOld, or are handed to the OnLikeViewListener and OnLookListener set by the host.
 * InnerViewHolder holds the views, the bound entity and the attach flag, and it animates a
 * slide-in ad window whose hasShow flag is reset on every bind.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.view.LittleAdVideoUiView;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.widget.LikeView;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频内部广告，可以有小视频广告和图文广告
 */
public class LittleVideoAdViewHolder extends ItemViewHolder<AdEntity, LittleVideoAdViewHolder.InnerViewHolder> {

    /**
     * Receives single and double taps only for entities whose first material has a video URL; when
     * it is null, setLittleVideoData's taps do nothing, not even the jump.
     */
    private OnLikeViewListener onGestureListener;               // 单双击事件监听
    /**
     * Read by each holder's replay button at click time, so setting it after holders exist still
     * takes effect.
     */
    public OnLookListener onClickListener;                      // 查看详情点击事件监听

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_ad_videoview, parent, false);
        InnerViewHolder holder = new InnerViewHolder(view);
        // One listener is made per holder; because it reads holder.adEntity only when clicked, it
        // follows every later rebinding.
        holder.cover.setOnClickListener(new VideoOnClickListener(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, AdEntity adEntity) {
        holder.adEntity = adEntity;

        // A recycled holder may still show the previous ad's image, overlays and SDK views, so
        // these are cleared before any early return below.
        holder.cover.setImageDrawable(null);
        holder.lookContainer.setVisibility(View.GONE);
        holder.play.setVisibility(View.INVISIBLE);
        holder.container.removeAllViews();
        holder.littleVideoUiView.reset();

        // The width is written into the existing params object. If there are no materials, the
        // method returns before setLayoutParams and the height is left as it was.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        layoutParams.width = FSScreen.getScreenWidth(holder.itemView.getContext());
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().size() == 0) {
            return;
        } else {
            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
        }
        holder.rootView.setLayoutParams(layoutParams);

        // The first material supplies the title, subtitle and cover image for both the overlay and
        // the slide-in window.
        holder.adEntity = adEntity;
        AdEntity.Material material = adEntity.getMaterials().get(0);

        holder.lookTitle.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        holder.lookDes.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());

        if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getThumbnail())) {
            ImageLoader.loadRound(holder.lookImage, adEntity.getExtraData().getConf().getThumbnail(), FSScreen.dip2px(holder.lookImage.getContext(), 5), R.drawable.yl_ic_ad_icon);
        } else {
            holder.lookImage.setImageResource(R.drawable.yl_ic_ad_icon);
        }

        // Becomes true when an SDK renders the ad itself, either because registerInteraction
        // returns true or because the NativeUnified branch is taken; it then hides the static
        // cover at the end of the bind.
        boolean isTT = false;

        // A show is reported here only if the holder was already marked attached through
        // setViewAttach before binding.
        if (holder.isViewAttach) {
            AdReport.getInstance().reportShowOld(adEntity, holder.itemView);
        }
        holder.littleVideoUiView.doubleLike.setVisibility(View.VISIBLE);
        holder.littleVideoUiView.lookContainer.setOnClickListener(holder.littleVideoUiView.onClickListener);
        holder.littleVideoUiView.setAdEntity(adEntity);
        holder.littleVideoUiView.setViewClick(true);

        if (adEntity.getAdView() != null) {
            // A TTFeedAd keeps the little-video overlay visible but without the double-tap like
            // view, and its lookContainer is passed as the clickable view.
            if (adEntity.getLoad() instanceof TTFeedAd) {
                holder.littleVideoUiView.setVisibility(View.VISIBLE);
                holder.littleVideoUiView.doubleLike.setVisibility(View.GONE);
                isTT = adEntity.getAdView().registerInteraction(true, adEntity, holder.container, holder.littleVideoUiView.lookContainer);
            }else if (adEntity.getLoad()!=null&&adEntity.getLoad().getClass().getSimpleName().contains("NativeUnified")){
                List<View> list = new ArrayList<>();
                list.add(holder.littleVideoUiView.lookContainer);
                AdGDTView.showNativeGDT(holder.itemView.getContext(),adEntity,holder.container,list);
                holder.littleVideoUiView.setVisibility(View.VISIBLE);
                holder.littleVideoUiView.setViewClick(false);
                holder.littleVideoUiView.doubleLike.setVisibility(View.GONE);
                isTT = true;
            }else if (adEntity.getLoad()!=null&&adEntity.getLoad().getClass().getSimpleName().contains("NativeExpress")){
                holder.littleVideoUiView.setVisibility(View.GONE);
                isTT = adEntity.getAdView().registerInteraction(true, adEntity, holder.container, holder.container);
            } else {
                if (adEntity.getAdSource()!=null){
                    // For source values 23 and 26, a load that is itself a View is made visible
                    // again, because onPause may have set it to GONE; source 26 also gets a
                    // translucent white container background.
                    if (adEntity.getAdSource().getAlli() == 23||adEntity.getAdSource().getAlli() == 26){
                        View adView = null;
                        if (adEntity.getLoad() instanceof View) {
                            adView = (View) adEntity.getLoad();
                            adView.setVisibility(View.VISIBLE);
                            if (adEntity.getAdSource().getAlli()==26){
                                holder.container.setBackgroundColor(Color.parseColor("#55ffffff"));
                            }
                        }
                    }
                }
                holder.littleVideoUiView.setVisibility(View.GONE);
                // Source 27 gets the same tint, whether or not its load is a View.
                if (adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == 27) {
                    holder.container.setBackgroundColor(Color.parseColor("#55ffffff"));
                }
                isTT = adEntity.getAdView().registerInteraction(true, adEntity, holder.container, holder.container);
            }
        } else {
            // There is no SDK view, so the ad is treated as the app's own. The show is reported
            // immediately with ad source "202" and buffer 1, independent of isViewAttach, and taps
            // are then routed through setLittleVideoData.
            AdReportBody adReportBody = new AdReportBody();
            adReportBody.setAd_id(adEntity.getAdSlotId());
            adReportBody.setAd_source(String.valueOf(202));
            adReportBody.setAd_type(adEntity.getAdPos());
            adReportBody.setPos(adEntity.getPosition());
            adReportBody.setBuffer(1);
            adReportBody.setReq_id(adEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_SHOW, adReportBody);
            holder.littleVideoUiView.setVisibility(View.VISIBLE);
            setLittleVideoData(holder, adEntity);
        }

        // This resets hasShow and the slide offsets, so showWindow can animate again for the newly
        // bound entity.
        holder.hideWindowWithOutAnim();
        // Example: if registerInteraction returns false, the cover stays visible and still gets
        // the material image below.
        holder.cover.setVisibility(isTT ? View.GONE : View.VISIBLE);
        ImageLoader.loadWithDefault(holder.cover, material.getImg(), android.R.color.black);
        // getCp_head supplies the slide-in window's icon with 8dp corners; the look overlay above
        // used the thumbnail with 5dp corners.
        ImageLoader.loadRound(holder.windowImg, adEntity.getExtraData().getConf().getCp_head(), FSScreen.dip2px(holder.itemView.getContext(), 8), R.drawable.yl_ic_ad_icon);
        holder.windowClick.setText(AdUtils.getButtonText(adEntity));
        holder.windowTitle.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        holder.windowDesc.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
    }

    /**
     * Handles the cover, the look button and the slide-in window. Each tap reports AD_CLICK for
     * the entity bound at that moment and then jumps through Adjump.jumpOld.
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

        private void jumpAd(View v) {
            AdEntity adEntity = holder.adEntity;
            // A holder that was created but never bound, or was bound with null, ignores the tap.
            if (adEntity != null){
                AdReportBody adReportBody = new AdReportBody();
                adReportBody.setAd_id(adEntity.getAdSlotId());
                adReportBody.setAd_source(String.valueOf(202));
                adReportBody.setAd_type(adEntity.getAdPos());
                adReportBody.setPos(adEntity.getPosition());
                adReportBody.setBuffer(1);
                adReportBody.setReq_id(adEntity.getReqId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);
                Adjump.jumpOld(v.getContext(), v, adEntity, holder.itemView);
            }
        }
    }

    /**
     * 设置小视频广告数据
     */
    private void setLittleVideoData(final InnerViewHolder holder, AdEntity adEntity) {
        // The listener is replaced on every bind that reaches this path, so it always captures the
        // current holder. It reads holder.adEntity again at tap time instead of using the adEntity
        // parameter.
        holder.littleVideoUiView.setDoubleLikeListener(new LikeView.OnGestureListener() {
            @Override
            public void onSingleClick() {
                // Without a host listener, even the image-ad jump below is skipped.
                if (onGestureListener == null) {
                    return;
                }
                //1.一击事件
                if (holder.adEntity != null && holder.adEntity.getMaterials() != null && holder.adEntity.getMaterials().get(0) != null) {
                    // An empty video URL means the first material is treated as an image ad: the
                    // tap reports AD_CLICK and opens the ad instead of being passed to the host.
                    if (TextUtils.isEmpty(holder.adEntity.getMaterials().get(0).getVideo())) {
                        AdReportBody adReportBody = new AdReportBody();
                        adReportBody.setAd_id(holder.adEntity.getAdSlotId());
                        adReportBody.setAd_source(String.valueOf(202));
                        adReportBody.setAd_type(holder.adEntity.getAdPos());
                        adReportBody.setPos(holder.adEntity.getPosition());
                        adReportBody.setBuffer(1);
                        adReportBody.setReq_id(holder.adEntity.getReqId());
                        YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);
                        Adjump.jumpOld(holder.littleVideoUiView.getContext(), holder.littleVideoUiView, holder.adEntity, holder.itemView);
                    } else {
                       // getAdapterPosition can be RecyclerView.NO_POSITION if the item is being
                       // removed, and the host receives it unchanged.
                       onGestureListener.onSingleClick(holder, holder.getAdapterPosition());
                    }
                }
            }

            @Override
            public void onDoubleClick() {
                // The like state is set before the listener check, so the heart shows even when no
                // host listener is registered.
                holder.littleVideoUiView.setLike(true);
                if (onGestureListener == null) {
                    return;
                }
                if (holder.adEntity != null && holder.adEntity.getMaterials() != null && holder.adEntity.getMaterials().get(0) != null) {
                    // This uses the same image-versus-video split as onSingleClick; for image ads,
                    // a double tap becomes an ad click.
                    if (TextUtils.isEmpty(holder.adEntity.getMaterials().get(0).getVideo())) {
                        AdReportBody adReportBody = new AdReportBody();
                        adReportBody.setAd_id(holder.adEntity.getAdSlotId());
                        adReportBody.setAd_source(String.valueOf(202));
                        adReportBody.setAd_type(holder.adEntity.getAdPos());
                        adReportBody.setPos(holder.adEntity.getPosition());
                        adReportBody.setBuffer(1);
                        adReportBody.setReq_id(holder.adEntity.getReqId());
                        YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);
                        Adjump.jumpOld(holder.littleVideoUiView.getContext(), holder.littleVideoUiView, holder.adEntity, holder.itemView);
                    } else {
                        onGestureListener.onDoubleClick(holder, holder.getAdapterPosition());
                    }
                }
            }
        });
    }


    /**
     * 点击事件监听
     */
    public interface OnLikeViewListener {
        /**
         * 单击事件
         */
        void onSingleClick(RecyclerView.ViewHolder holder, final int position);

        /**
         * 双击事件
         */
        void onDoubleClick(final InnerViewHolder holder, final int position);
    }

    /**
     * 查看详情点击监听事件
     */
    public interface OnLookListener {
        /**
         * Called only by the replay button, after the look overlay and play icon have been hidden.
         */
        void onClick(View view, final InnerViewHolder holder, final int position);
    }

    public void setOnLikeViewListener(OnLikeViewListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }

    public void setOnLookListener(OnLookListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Caches every view of the item layout once. Its constructor installs the click handlers that
     * close the window, replay, open the ad or dismiss the overlay, and it carries the per-item
     * state that binding and lifecycle calls read.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder implements IAdRecycleViewHolder {
        private ImageView cover;            // 广告封面
        private View rootView;
        private ViewGroup container;
        public FrameLayout layoutPlayer;                // 广告视频容器
        public View viewStub;
        public ViewGroup viewStill;
        public LittleAdVideoUiView littleVideoUiView;   // 小视频广告 UI
        public AdEntity adEntity;                       // 广告数据
        /**
         * Set from outside through the IAdRecycleViewHolder methods and read by onBindViewHolder
         * to decide whether to report a show at bind time.
         */
        public boolean isViewAttach = false;
        public View  lookContainer;
        private View  lookBt;
        private View rePlay;
        private View  cancel;
        public TextView lookTitle, lookDes;
        public ImageView lookImage;
        public ViewGroup adWindow;
        public ImageView windowImg;
        public TextView windowTitle, windowDesc, windowClick;
        public ViewGroup windowClickContainer;
        public ImageView windowCancel;
        public ImageView play;

        public InnerViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            rootView = itemView.findViewById(R.id.layout_root);
            container = itemView.findViewById(R.id.container);
            layoutPlayer = itemView.findViewById(R.id.layout_player);
            viewStub = itemView.findViewById(R.id.layout_player_stub);
            viewStill = itemView.findViewById(R.id.layout_content);
            littleVideoUiView = itemView.findViewById(R.id.lv_ui);
            // Bottom padding comes from the configured dp value, which keeps the overlay's content
            // above whatever occupies the bottom of the screen.
            littleVideoUiView.setPadding(0, 0, 0, FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));

            lookContainer = itemView.findViewById(R.id.look_full_container);
            lookBt = itemView.findViewById(R.id.look);
            rePlay = itemView.findViewById(R.id.replay);
            cancel = itemView.findViewById(R.id.ad_cancel);
            lookTitle = itemView.findViewById(R.id.look_title);
            lookDes = itemView.findViewById(R.id.look_desc);
            lookImage = itemView.findViewById(R.id.look_icon);

            adWindow = itemView.findViewById(R.id.ad_window_view);
            windowImg = itemView.findViewById(R.id.ad_window_img);
            windowTitle = itemView.findViewById(R.id.ad_window_name);
            windowDesc = itemView.findViewById(R.id.ad_window_des);
            windowCancel = itemView.findViewById(R.id.ad_window_cancel);
            windowClickContainer = itemView.findViewById(R.id.ad_window_click_container);
            windowClick = itemView.findViewById(R.id.ad_window_click);
            // Closing only slides the window out. hasShow stays true, so showWindow will not bring
            // it back until the next bind resets it.
            windowCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InnerViewHolder.this.hideWindow();
                }
            });
            // Tapping anywhere on the window opens the ad, using the same report-and-jump path as
            // the cover.
            adWindow.setOnClickListener(new VideoOnClickListener(this));

            // Replay hides the look overlay and play icon, then lets the host restart playback at
            // this adapter position.
            rePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookContainer.setVisibility(View.GONE);
                    play.setVisibility(View.GONE);
                    if(onClickListener != null){
                        onClickListener.onClick(v,InnerViewHolder.this,getAdapterPosition());
                    }
                }
            });
            lookBt.setOnClickListener(new VideoOnClickListener(InnerViewHolder.this));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookContainer.setVisibility(View.GONE);
                }
            });

            // play is looked up after the listeners are attached; the replay handler reads the
            // field only when clicked, by which point it is set.
            play = itemView.findViewById(R.id.ic_play);
        }

        public void beginAnim() {
           littleVideoUiView.beginAn();
        }

        public void showLookUI() {
            lookContainer.setVisibility(View.VISIBLE);
        }

        public void hideLookUI() {
            lookContainer.setVisibility(View.GONE);
        }

        public void showCover() {
            viewStill.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean isViewAttach() {
            return isViewAttach;
        }

        @Override
        public void setViewAttach(boolean viewAttach) {
            isViewAttach = viewAttach;
        }

        /**
         * Resumes whichever ad the current entity holds. NativeUnified loads are resumed by
         * AdGDTView with the lookContainer as their click view, and source-23 loads that are Views
         * become visible again.
         */
        public void onResume(){
            if (adEntity!=null&&adEntity.getLoad()!=null){
                if (adEntity.getLoad().getClass().getSimpleName().contains("NativeUnified")){
                    List<View> lookView = new ArrayList<>();
                    lookView.add(littleVideoUiView.lookContainer);
                    AdGDTView.resumeNativeGDT(itemView.getContext(),adEntity,container,lookView);
                }else if (adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == 23) {
                   View adView = null;
                    if (adEntity.getLoad() instanceof View) {
                        adView = (View) adEntity.getLoad();
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Mirrors onResume: it pauses NativeUnified loads and hides source-23 View loads. Other ad
         * types are left untouched.
         */
        public void onPause(){
            if (adEntity!=null&&adEntity.getLoad()!=null){
                if (adEntity.getLoad().getClass().getSimpleName().contains("NativeUnified")){
                    AdGDTView.pauseNativeGDT(adEntity);
                }else if (adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == 23) {
                    View adView = null;
                    if (adEntity.getLoad() instanceof View) {
                        adView = (View) adEntity.getLoad();
                        adView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Set to true once the window has been shown for the current binding; only
         * hideWindowWithOutAnim clears it.
         */
        private boolean hasShow = false;

        /**
         * Runs at most once per binding and only while the window is not already visible.
         */
        public void showWindow() {
            if (!hasShow) {
                hasShow = true;
                if (adWindow.getVisibility() != View.VISIBLE) {
                    adWindow.setVisibility(View.VISIBLE);
                    // The overlay content slides left by its own width plus 20sp. Example: with a
                    // width of 400px and 20sp equal to 60px, it moves from 0 to -460.
                    ObjectAnimator animator0 = ObjectAnimator.ofFloat(littleVideoUiView.animationContainer, "translationX",
                            0, -littleVideoUiView.animationContainer.getWidth() - FSScreen.sp2px(itemView.getContext(), 20));
                    animator0.setDuration(500).start();

                    // Meanwhile, the window slides in from 300sp left of its resting place to 0
                    // over the same 500ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(adWindow, "translationX", -FSScreen.sp2px(itemView.getContext(), 300), 0f);
                    animator.setDuration(500).start();
                }
            }
        }

        /**
         * Reverses both slides from their current offsets, so a call made mid-animation starts
         * where the views are now.
         */
        public void hideWindow() {
            if (littleVideoUiView.animationContainer.getTranslationX() != 0) {
                ObjectAnimator animator0 = ObjectAnimator.ofFloat(littleVideoUiView.animationContainer, "translationX",
                        littleVideoUiView.animationContainer.getTranslationX(), 0f);
                animator0.setDuration(500).start();
            }
            if (adWindow.getVisibility() == View.VISIBLE) {
                // The window slides out to its width plus 20dp off the left edge over 600ms, but
                // stays VISIBLE while it is off-screen.
                ObjectAnimator animator = ObjectAnimator.ofFloat(adWindow, "translationX", adWindow.getTranslationX(),
                        -adWindow.getWidth() - FSScreen.dip2px(adWindow.getContext(), 20));
                animator.setDuration(600).start();
            }
        }

        /**
         * Instant reset used on bind. Clearing hasShow, visibility and both offsets together
         * allows the next showWindow call to animate from a known state.
         */
        public void hideWindowWithOutAnim() {
            hasShow = false;
            adWindow.setVisibility(View.GONE);
            adWindow.setTranslationX(0);
            littleVideoUiView.animationContainer.setTranslationX(0);
        }
    }
}
