/*
 * Shows a list of ad entities as swipeable banner pages with dot indicators. create stores the
 * list and listener, answers an empty list with onNoAD, and otherwise calls show. show inflates
 * the banner layout, builds one page per entity through a feed-style holder, wires the ViewPager
 * adapter and indicators, and adds the result to the root. Each holder reports its size through a
 * callback, which resizes the pager to that aspect ratio and sends the show report.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBigImageHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomImageHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedLeftImageHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedRightImageHolder;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;

import java.util.ArrayList;
import java.util.List;

public class BannerAdViewPagerView extends AbsAdView {
    private ViewPager mViewPager;
    private LinearLayout indicatorLayout;
    private List<AdEntity> mAdEntityList;
    private List<View> viewList;//ViewPager的数据源
    private AdListener mAdListener;
    private ViewGroup mAdRootView;

    public BannerAdViewPagerView(AbsAd absAd) {
        super(absAd);
    }

    /**
     * Unlike the inherited create, this takes a whole list and goes straight to show, since
     * request is empty here. The list must be non-null, because checkAgain calls size on it.
     */
    public void create(ViewGroup mRootView, List<AdEntity> mAdEntityList, AdListener mAdListener) {
        this.mRootView = mRootView;
        this.mAdEntityList = mAdEntityList;
        this.mAdListener = mAdListener;
        mAdRootView = mRootView;
        if (!checkAgain()) {
            return;
        }
        show(null, null);
    }

    /**
     * An empty list reports onNoAD and stops create.
     */
    protected boolean checkAgain() {
        boolean result = true;
        if (mAdEntityList.size() == 0) {
            if (mAdListener != null) {
                mAdListener.onNoAD("view style illegal");
            }
            result = false;
        }
        return result;
    }

    @Override
    protected void request() {

    }

    /**
     * Both arguments are ignored; the root and listener stored by create are used instead. Pages
     * are built before the adapter is set so its first count is right, and the dots follow.
     */
    @Override
    public void show(ViewGroup mAdRootView, AdListener mAdListener) {
        // 将banner布局inflate后加入广告根布局
        View adView = LayoutInflater.from(this.mAdRootView.getContext()).inflate(R.layout.yl_ad_layout_banner, null);
        initViewList();
        initViewPager(adView);
        initIndicates(adView);
        this.mAdRootView.addView(adView);
    }


    /**
     * Builds one page per entity, skipping entities whose first material is null, and tags each
     * page with its entity.
     */
    private void initViewList() {
        viewList = new ArrayList<>();
        for (int i = 0; i < mAdEntityList.size(); i++) {
            View view = getView(i);
            if (view != null) {
                view.setTag(mAdEntityList.get(i));
                viewList.add(view);
            }
        }
    }

    /**
     * The entity's materials list must be non-empty, because the first element is read directly.
     * The holder is chosen by the ad source's style string, banner flags are set, the size
     * callback is installed, and then the entity is bound.
     */
    private View getView(final int position) {
        final AdEntity entity = mAdEntityList.get(position);
        AdEntity.Material material = entity.getMaterials().get(0);
        if (material == null) {
            return null;
        }
        final AdViewHolder holder;
        String style;
        // An entity without an ad source gets style "7", which lands in the default branch: a
        // BannerHolder with scaling turned off.
        if (entity.getAdSource() == null) {
            style = "7";
        } else {
            style = entity.getAdSource().getStyle();
        }

        if ("1".equals(style)) {
            holder = (AdViewHolder) FeedLeftImageHolder.createViewHolder(this.mAdRootView);
        } else if ("2".equals(style)) {
            holder = (AdViewHolder) FeedRightImageHolder.createViewHolder(this.mAdRootView);
        } else if ("4".equals(style)) {
            // Styles 3 and 4 share the big image holder.
            holder = (AdViewHolder) FeedBigImageHolder.createViewHolder(this.mAdRootView);
        } else if ("3".equals(style)) {
            holder = (AdViewHolder) FeedBigImageHolder.createViewHolder(this.mAdRootView);
        } else if ("5".equals(style)) {
            holder = (AdViewHolder) FeedBottomImageHolder.createViewHolder(this.mAdRootView);
        } else if ("6".equals(style)) {
            holder = (AdViewHolder) FeedBottomVideoHolder.createViewHolder(this.mAdRootView);
        } else {
            holder = (AdViewHolder) BannerHolder.createViewHolder(this.mAdRootView);
            holder.needScale = false;
        }
        // Pages never show a play icon and are marked as banner content for the holder.
        holder.needPlayIcon = false;
        holder.isBanner = true;
        // BannerHolder calls this with the loaded image size plus 45dp, or with the screen width
        // and a ratio-based height for third-party ad views.
        holder.setImgLoadCallBack(new AdViewHolder.ImgLoadCallBack() {
            @Override
            public void ready(final int width, final int height) {
                // Margins are reset only while the entity still has a non-zero width. BannerHolder
                // zeroes the width before its image-path callback, so only its third-party path
                // reaches the reset, and ALLI_KS sources keep their margins. The cast expects the
                // root's parent to give LinearLayout params.
                if (mAdRootView != null && holder.adEntity != null && holder.adEntity.getWith() != 0) {
                    LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) mAdRootView.getLayoutParams();
                    if (holder.adEntity.getAdSource() != null && holder.adEntity.getAdSource().getAlli() != AdConstants.ALLI_KS) {
                        if (rootParams != null) {
                            rootParams.setMargins(0, 0, 0, 0);
                            mAdRootView.setLayoutParams(rootParams);
                        }
                    }
                }
                // Posted so the pager has been measured before its width is read. The height keeps
                // the reported ratio: a 1080x653 report on a 1000px pager gives 653*1000/1080 =
                // 604 by integer division. Every page's callback resizes the same pager, so the
                // last one to fire sets its height.
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                        int rootWidth = mViewPager.getMeasuredWidth();
                        layoutParams.width = rootWidth;
                        layoutParams.height = (height * rootWidth) / width;
                        mViewPager.setLayoutParams(layoutParams);
                        entity.getAdReportParams().height = entity.getAdReportParams().reqHeight = height;
                        AdReport.getInstance().reportShowOld(entity, mAdRootView);
                    }
                });
            }
        });

        // bindData runs after the callback is installed, so a size report made during binding
        // still reaches it.
        holder.bindData(entity);
        return holder.itemView;
    }


    private void initViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.ad_viewpager);
        // Pages are prebuilt, so the adapter only adds and removes the stored views, and each view
        // is its own key object.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList != null ? viewList.size() : 0;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = viewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(viewList.get(position));
            }
        });

        ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // With a single entity there are no dots, so page changes are ignored.
                if (mAdEntityList != null && mAdEntityList.size() > 1) {
                    switchIndicate(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        if (mListener != null) {
            mViewPager.removeOnPageChangeListener(mListener);
        }
        mViewPager.addOnPageChangeListener(mListener);
    }

    private void initIndicates(View view) {
        // Dots are added only when there is more than one entity, one per entity, with the first
        // selected. Otherwise the layout's default visibility stays as it is.
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_ad_indicate);
        indicatorLayout.removeAllViews();
        if (mAdEntityList.size() > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mAdEntityList.size(); i++) {
                View childView = LayoutInflater.from(this.mAdRootView.getContext()).inflate(R.layout.yl_item_ad_banner_indicates, null);
                ImageView iv = (ImageView) childView.findViewById(R.id.iv_indicate);
                if (i == 0) {
                    iv.setBackgroundResource(R.drawable.yl_ui_shape_indicate_select);
                } else {
                    iv.setBackgroundResource(R.drawable.yl_ui_shape_indicate_normal);
                }
                indicatorLayout.addView(childView);
            }
        }
    }

    //点号切换
    private void switchIndicate(int position) {
        // Marks only the dot at the selected position and resets every other dot to normal.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            if (i == position) {
                ((ImageView) indicatorLayout.getChildAt(i).findViewById(R.id.iv_indicate)).setBackgroundResource(R.drawable.yl_ui_shape_indicate_select);
            } else {
                ((ImageView) indicatorLayout.getChildAt(i).findViewById(R.id.iv_indicate)).setBackgroundResource(R.drawable.yl_ui_shape_indicate_normal);
            }
        }
    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }
}
