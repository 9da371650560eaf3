/*
 * Drives the goods-card placement, which first shows a small text strip and can later slide a
 * larger image card in over it. The engine tags its first entity with a goods id and builds a
 * MagicAdapter once a view is attached. The adapter inflates the layout, picks one of three card
 * variants by the ad source style, and schedules a delayed swap from text to image. The state
 * field is shared with the adapter: onRender resets it, the slide animations advance it, and the
 * engine's textUpToImage acts only while it is still 0.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.Job;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.uibase.util.ImageLoader;

public class MagicEngine extends YLAdEngine<AdFrameLayout> {

    // 0: 初始文字状态, 1: 已切换到图片, 2: 图片已收起或不切换
    private int state = 0;

    public MagicEngine(String goodID) {
        super(AdConstants.AdName.MAGIC_CARD);
        // Only the first entity carries the goods id; with no entities the id is dropped.
        if (adEntities != null && !adEntities.isEmpty())  {
            adEntities.get(0).setGoods_id(goodID);
        }
    }

    public void setGoodID(String goodID) {
        if (adEntities != null && !adEntities.isEmpty())  {
            adEntities.get(0).setGoods_id(goodID);
        }
    }

    @Override
    public RenderAdAdapter<AdFrameLayout> createAdapter() {
        // Falls back to the superclass adapter when no view is attached or its reference is
        // cleared; in that case the text and image toggles below do nothing.
        return view != null && view.get() != null ? new MagicAdapter(view.get(), innerListener) : super.createAdapter();
    }

    public void textUpToImage () {
        // The state check stops a repeated call from replaying the slide once the image is showing
        // or the swap was skipped.
        if (render instanceof MagicAdapter && state == 0) {
            ((MagicAdapter)render).textUpToImage();
        }
    }

    public void imageDownText() {
        // There is no state check here, so a close can run the slide again after the card is
        // already collapsed.
        if (render instanceof MagicAdapter) {
            ((MagicAdapter)render).imageDownText();
        }
    }

    /**
     * Fills the default card from the first material: the image with 5dp rounded corners, subTitle
     * as the title and title as the description. Its close button slides back to the text and
     * reports onClose.
     */
    private ViewGroup initAdWindow(View root, AdEntity adEntity) {
        final ViewGroup container = root.findViewById(R.id.ad_image_container);
        final ImageView imageView = container.findViewById(R.id.ad_image);
        ImageLoader.loadRound(imageView, adEntity.getMaterials().get(0).getImg(), FSScreen.dip2px(imageView.getContext(), 5));
        final TextView title = container.findViewById(R.id.text_image_ad_title);
        title.setText(adEntity.getMaterials().get(0).getSubTitle());
        final ImageView imageCancel = container.findViewById(R.id.image_cancel);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDownText();
                if (innerListener != null) {
                    innerListener.onClose(202, true, adEntity);
                }
            }
        });
        final TextView des = container.findViewById(R.id.text_image_ad_des);
        des.setText(adEntity.getMaterials().get(0).getTitle());
        return container;
    }

    /**
     * The style 11 card has the same fields as the default card, plus a goods button GIF that is
     * loaded only when the config gives one.
     */
    private ViewGroup initAdWindow11(View root, AdEntity adEntity) {
        final ViewGroup container = root.findViewById(R.id.ad_image_container11);
        final ImageView imageView = container.findViewById(R.id.ad_image11);
        ImageLoader.loadRound(imageView, adEntity.getMaterials().get(0).getImg(), FSScreen.dip2px(imageView.getContext(), 5));
        final TextView title = container.findViewById(R.id.text_image_ad_title11);
        title.setText(adEntity.getMaterials().get(0).getSubTitle());
        final ImageView imageCancel = container.findViewById(R.id.image_cancel11);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDownText();
                if (innerListener != null) {
                    innerListener.onClose(202, true, adEntity);
                }
            }
        });
        final TextView des = container.findViewById(R.id.text_image_ad_des11);
        des.setText(adEntity.getMaterials().get(0).getTitle());

        final ImageView gif = container.findViewById(R.id.ad_good_gif);
        if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getGoods_btn_gif())) {
            ImageLoader.load(gif, adEntity.getExtraData().getConf().getGoods_btn_gif());
        }

        return container;
    }

    /**
     * Used for styles 12 and 13. Only for style 12 does the price and sales row replace the
     * description; style 13 keeps the description and hides the row. The button text is set from
     * config in both cases.
     */
    private ViewGroup initAdWindow12(View root, AdEntity adEntity) {
        final ViewGroup container = root.findViewById(R.id.ad_image_container12);
        final ImageView imageView = container.findViewById(R.id.ad_image12);
        ImageLoader.loadRound(imageView, adEntity.getMaterials().get(0).getImg(), FSScreen.dip2px(imageView.getContext(), 5));
        final TextView title = container.findViewById(R.id.text_image_ad_title12);
        title.setText(adEntity.getMaterials().get(0).getSubTitle());
        final ImageView imageCancel = container.findViewById(R.id.image_cancel12);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDownText();
                if (innerListener != null) {
                    innerListener.onClose(202, true, adEntity);
                }
            }
        });
        final TextView des = container.findViewById(R.id.text_image_ad_des12);
        des.setText(adEntity.getMaterials().get(0).getTitle());

        final ViewGroup priceContainer = container.findViewById(R.id.ad_style_price);
        if (adEntity.getAdSource() != null && "12".equals(adEntity.getAdSource().getStyle())) {
            des.setVisibility(View.GONE);
            priceContainer.setVisibility(View.VISIBLE);
            final TextView price = container.findViewById(R.id.ad_good_price);
            if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getGoods_price())) {
                price.setText(adEntity.getExtraData().getConf().getGoods_price());
            }
            final TextView num = container.findViewById(R.id.ad_good_num);
            if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getGoods_sales())) {
                num.setText(adEntity.getExtraData().getConf().getGoods_sales());
            }
        } else {
            des.setVisibility(View.VISIBLE);
            priceContainer.setVisibility(View.GONE);
        }

        final TextView button = container.findViewById(R.id.ad_good_go_look);
        button.setText(adEntity.getExtraData().getConf().getButton_text());
        return container;
    }

    public class MagicAdapter extends RenderAdAdapter<AdFrameLayout> {

        private ViewGroup imageContainer, textContainer;
        private Job job;

        MagicAdapter(AdFrameLayout view, YLAdListener listener) {
            super(view, listener);
        }

        @Override
        public void onRender(AdFrameLayout rootView, AdEntity adEntity) {
            // Nothing is drawn without at least one material, and the previous layout and state
            // stay as they were.
            if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty())
                return;

            // Clearing the root first makes a re-render replace the last card instead of stacking
            // a second one, and state returns to 0 for the new text strip.
            rootView.removeAllViewsInLayout();
            state = 0;
            View.inflate(rootView.getContext(), R.layout.yl_ad_goods, rootView);
            textContainer = rootView.findViewById(R.id.ad_text_container);

            // A missing style becomes an empty string, so the equals checks below fall through to
            // the default card.
            String style = "";
            if (adEntity.getAdSource() != null && adEntity.getAdSource().getStyle() != null) {
                style = adEntity.getAdSource().getStyle();
            }
            if (style.equals("11")) {
                imageContainer = initAdWindow11(rootView, adEntity);
            } else if (style.equals("12") || style.equals("13")){
                imageContainer = initAdWindow12(rootView, adEntity);
            } else {
                imageContainer = initAdWindow(rootView, adEntity);
            }

            // Starts in text mode: the text strip is shown and the image card stays gone until the
            // slide.
            textContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);

            final TextView textView = rootView.findViewById(R.id.little_text_ad);
            textView.setText(adEntity.getMaterials().get(0).getTitle());

            final ImageView imageView = rootView.findViewById(R.id.ad_text_icon);
            if (TextUtils.isEmpty(adEntity.getExtraData().getConf().getThumbnail())) {
                imageView.setImageResource(R.drawable.yl_ic_ad_icon);
            } else {
                ImageLoader.load(imageView, adEntity.getExtraData().getConf().getThumbnail());
            }

            // The duration is in seconds and becomes milliseconds for the delay, so 3 gives 3000
            // ms. Any pending job is cancelled first so a re-render never leaves two swaps queued.
            // The Runnable calls this adapter's own textUpToImage, which skips the engine's state
            // check.
            int time = adEntity.getExtraData().getConf().getGoods_duration();
            // 仅在duration设置且样式不为8时启动切换图文的延迟任务
            if (time != 0 && (adEntity.getAdSource() == null || !"8".equals(adEntity.getAdSource().getStyle()))) {
                if (job != null) job.cancel();
                job = YLCoroutineScope.instance.executeDelay(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        textUpToImage();
                    }
                }, time * 1000);
            } else {
                //不切换
                state = 2;
                // A zero duration or style 8 skips the slide: state becomes 2, the image card
                // shows at once and the text is hidden.
                textContainer.setVisibility(View.INVISIBLE);
                textContainer.setTranslationX(0);
                imageContainer.setVisibility(View.VISIBLE);
                textContainer.setTranslationX(0);
            }
        }

        void textUpToImage() {
            // Both containers are set in onRender, so before the first render this does nothing.
            if (imageContainer == null || textContainer == null) return;
            textContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.VISIBLE);
            if (entity != null && entity.getMaterials() != null && !entity.getMaterials().isEmpty()) {
                imageContainer.setVisibility(View.VISIBLE);
                // Slides by the text strip's width plus 30 px. With a 270 px strip d is 300: the
                // text moves from 0 to -300 while the image moves from -300 to 0, both over 500
                // ms.
                final int d = textContainer.getWidth() + 30;
                ValueAnimator animator = ValueAnimator.ofFloat(0, d);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        textContainer.setTranslationX(-v);
                        imageContainer.setTranslationX(-d + v);
                    }
                });
                // State becomes 1 before the animation starts, so the engine's guard blocks a
                // second swap while it runs.
                state = 1;
                animator.setDuration(500);
                animator.start();
            }

            // Clearing the job after the swap means a manual call made before the delay elapses
            // stops the queued swap from sliding again.
            if (job != null) {
                job.cancel();
                job = null;
            }
        }

        void imageDownText() {
            if (imageContainer == null || textContainer == null) return;
            textContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.VISIBLE);
            if (entity == null || entity.getMaterials() == null || entity.getMaterials().isEmpty()) return;
            imageContainer.setVisibility(View.VISIBLE);
            // Mirrors the slide above: the image moves from 0 to -d and the text from -d back to
            // 0, so with d = 300 the text ends where it began. State 2 keeps the engine's
            // textUpToImage from sliding the image back in. The delayed job is not cancelled here.
            final int d = textContainer.getWidth() + 30;
            ValueAnimator animator = ValueAnimator.ofFloat(0, d);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    imageContainer.setTranslationX(-v);
                    textContainer.setTranslationX(-d + v);
                }
            });
            state = 2;
            animator.setDuration(500);
            animator.start();
        }
    }
}
