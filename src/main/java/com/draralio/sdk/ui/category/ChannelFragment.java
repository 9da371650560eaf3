/*
 * Shows a row of channel tabs above a swipeable pager, with one child page per channel.
 * onActivityCreated creates the presenter and shows a loading view. setViewPager then receives the
 * channel list and builds the pages in list order: a follow page first when the user is logged in
 * and the follow channel is enabled, a web page for channels with the "web" template, and a feed
 * page for all others. The adapter takes tab titles from categories and pages from mFragments by
 * the same index, so both lists must stay aligned. A login listener adds or removes the follow
 * entry in both lists and reselects the first page, and a page listener tracks the current page
 * that refresh, canBack and swipeEnableChange act on.
 */
package com.draralio.sdk.ui.category;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.FeedScrollListener;
import com.draralio.sdk.ui.feed.FeedFragment;
import com.draralio.sdk.ui.follow.FollowFragment;
import com.draralio.sdk.ui.web.WebFragment;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.widget.CustomViewPager;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ChannelFragment extends BaseFragment implements CategoryContract.View {

    /**
     * The same list object the adapter reads, so inserting or removing entries here changes the
     * tabs once notifyDataSetChanged runs.
     */
    private List<Channel> categories;
    /**
     * Page fragments kept index-aligned with categories; this is null until onActivityCreated
     * creates it.
     */
    private List<Fragment> mFragments;
    private MyAdapter adapter;
    private ScrollIndicatorView mIndicatorView;
    private CustomViewPager mViewPager;
    private LoadingView mLoadingView;
    private CategoryContract.Presenter mPresenter;
    private Context mContext;
    private RelativeLayout titleContainer;
    private IndicatorViewPager mIndicatorViewPager;
    /**
     * Set only through onPageChangeListener, and null until a page has been selected.
     */
    private Fragment mCurrentFragment;
    /**
     * Kept in a field so the code that selects a page programmatically can also call
     * onPageSelected directly.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private YLUser.LoginStateChange loginStateChange;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_channel, container, false);

        mIndicatorView = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.content);
        mLoadingView = view.findViewById(R.id.loading_view);

        titleContainer = view.findViewById(R.id.rl_title);

        // Runs after the views are found because it registers on mLoadingView and mViewPager; the
        // retry listener also needs mPresenter, which is only set in onActivityCreated.
        initListener();


        AdConfig.getInstance().refreshAdConfig();
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), FeedConfig.getInstance().getFeedBackgroundColor()));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the presenter starts, so setViewPager has a list to append pages to.
        mFragments = new ArrayList<>();

        mPresenter = new CategoryPresenter(this);
        // The loading state stays until setViewPager or showError replaces it.
        mLoadingView.show(LoadingView.Type.LOADING);
        mPresenter.onCreate();
    }

    public RelativeLayout getTitleContainer() {
        return titleContainer;
    }

    public void setViewPagerCanScroll(boolean isCanScroll) {
        mViewPager.setCanScroll(isCanScroll);
        // Besides toggling swiping, this jumps to index 0, which is the follow page when that page
        // is present.
        if (mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 0) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void setPresenter(CategoryContract.Presenter presenter) {

    }

    @Override
    public void setViewPager(List<Channel> categories) {
        // Keeps the caller's list itself, so the follow channel below is inserted into that same
        // list.
        this.categories = categories;
        if (categories != null && categories.size() > 0) {
            if (needShowFollow()) {
                Channel channel = new Channel();
                // The id "-99" marks the follow channel; the page loop and the login listener
                // recognise it only by this id.
                channel.setId("-99");
                channel.setName("关注");
                categories.add(0, channel);
            }

            mLoadingView.dismiss();
            adapter = new MyAdapter(getChildFragmentManager(), categories);

            if (categories != null) {
                for (Channel item_channel : categories) {
                    Fragment fragment = null;
                    // The follow id is checked first, then the web template, and everything else
                    // becomes a feed page.
                    if (item_channel.getId().equals("-99")) {
                        fragment = new FollowFragment();
                        ((FollowFragment) fragment).setSwipeRefreshEnable(FeedConfig.getInstance().isSwipeRefreshEnable());
                    } else if ("web".equals(item_channel.getTemplate())) {
                        String url = item_channel.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            // An empty channel URL falls back to a fixed address, so the web page
                            // always has something to load.
                            url = "http://promotion.example";
                        }
                        fragment = WebFragment.newInstance(url, "");
                    } else {
                        fragment = FeedFragment.newInstance(item_channel);

                        ((FeedFragment) fragment).setSwipeRefreshEnable(FeedConfig.getInstance().isSwipeRefreshEnable());
                        ((FeedFragment) fragment).setOnFeedScrollListener(new FeedScrollListener() {
                            @Override
                            public void onScrollTop() {
                                Log.d("YLSDK", ">>>>>onScrollTop");
                                super.onScrollTop();
                            }

                            @Override
                            public void onScrollBottom() {
                                Log.d("YLSDK", ">>>>>onScrollBottom");
                                super.onScrollBottom();
                            }
                        });
                    }
                    // Appending in category order keeps page i matched with tab i.
                    mFragments.add(fragment);
                }
            }

            float normalTextSize = 18;
            // Dividing by the system font scale gives, for example, 18 / 1.5 = 12 normal and 14
            // selected, and at scale 1.0 it gives 18 and 20; the selected size is always 2 larger.
            normalTextSize = normalTextSize / getActivity().getResources().getConfiguration().fontScale;
            float selectTextSize = normalTextSize + 2;

            mIndicatorView.setOnTransitionListener(new OnTransitionTextListener()
                    .setColor(
                            mContext.getResources().getColor(FeedConfig.getInstance().getTitleSelectColor()
                            ),
                            mContext.getResources().getColor(FeedConfig.getInstance().getTitleUnSelectColor())
                    ).setSize(selectTextSize, normalTextSize));

            mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);
            mIndicatorViewPager.setAdapter(adapter);

            // Selection waits 20 ms after the adapter is set. onPageSelected is also called by
            // hand so mCurrentFragment is set even when the pager reports no change of page.
            mIndicatorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIndicatorView.setCurrentItem(getFirstPage());
                    mIndicatorViewPager.setCurrentItem(getFirstPage(), false);
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageSelected(getFirstPage());
                    }

                }
            }, 20);
        } else {
            mLoadingView.show(LoadingView.Type.NODATA);
        }
    }

    public int getFirstPage() {
        // With the follow tab present and at least one other channel this opens on index 1, the
        // first regular channel: [follow, news] gives 1, and [follow] alone gives 0. categories
        // must already be set when needShowFollow is true.
        return (needShowFollow() && categories.size() > 1) ? 1 : 0;
    }

    @Override
    public void showError(LoadingView.Type failType) {
        // A null failure type is shown as the no-network state.
        if (failType == null) failType = LoadingView.Type.NONET;
        mLoadingView.show(failType);
    }

    private void initListener() {
        loginStateChange = new YLUser.LoginStateChange() {
            @Override
            public void onStateChange(boolean isLogin) {
                // Login changes are ignored until the pager has been built and while the fragment
                // is not attached; setViewPager checks needShowFollow again when it builds.
                if (isDetached() || !isAdded() || categories == null || categories.isEmpty() || adapter == null) {
                    return;
                }
                // The channel and its page are both inserted at index 0 so the two lists stay
                // aligned.
                if (needShowFollow()) {
                    Channel channel = new Channel();
                    channel.setId("-99");
                    channel.setName("关注");
                    categories.add(0, channel);

                    Fragment f = new FollowFragment();
                    mFragments.add(0, f);
                } else {
                    // Every channel with the follow id is removed, but only index 0 of mFragments
                    // is dropped, and only if it is a FollowFragment.
                    ListIterator<Channel> it = categories.listIterator();
                    while (it.hasNext()) {
                        Channel item_channel = it.next();
                        if (item_channel.getId().equals("-99")) {
                            it.remove();
                        }
                    }
                    if (mFragments.size() > 0 && (mFragments.get(0) instanceof FollowFragment)) {
                        mFragments.remove(0);
                    }
                }

                // Because getItemPosition returns POSITION_NONE, every page is rebuilt and the
                // shifted indexes take effect.
                adapter.notifyDataSetChanged();

                // Posted so the selection runs after the pager has processed the data change.
                mIndicatorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mIndicatorView.setCurrentItem(getFirstPage());
                        mIndicatorViewPager.setCurrentItem(getFirstPage(), false);
                        if (onPageChangeListener != null) {
                            onPageChangeListener.onPageSelected(getFirstPage());
                        }
                    }
                });
            }
        };
        // The listener is registered only when the follow channel is enabled; otherwise login
        // changes never reach this fragment.
        if (FeedConfig.getInstance().getFollowChannelAvailable()) {
            YLUser.getInstance().addListener(loginStateChange);
        }
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry shows the loading state again and asks the presenter for the channels once
                // more.
                mLoadingView.show();
                mPresenter.loadCategory();
            }
        });

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check covers positions beyond the page list, such as those reported
                // before the pages are built.
                if (mFragments != null && mFragments.size() > position) {
                    mCurrentFragment = mFragments.get(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden state to every child page, so pages can react when this fragment is
        // hidden or shown through a FragmentManager.
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (null == childFragmentManager) {
            childFragmentManager = getFragmentManager();
        }
        List<Fragment> fragments = childFragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onHiddenChanged(hidden);
            }
        }
    }

    public boolean canBack() {
        // Only feed pages decide whether back is allowed; with follow, web or no current page this
        // returns true.
        if (null != mCurrentFragment && mCurrentFragment instanceof FeedFragment) {
            FeedFragment feedFragment = (FeedFragment) mCurrentFragment;
            return feedFragment.canBack();
        }
        return true;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment != null ? mCurrentFragment : null;
    }

    /**
     * Tab views come from mCategories, which is the same list as categories, and pages come from
     * the outer mFragments at the same position.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private List<Channel> mCategories;

        public MyAdapter(FragmentManager fragmentManager, @NonNull List<Channel> categories) {
            super(fragmentManager);
            this.mCategories = categories;
        }

        @Override
        public int getCount() {
            return mCategories == null ? 0 : mCategories.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            View view = null;
            try {
                // A recycled tab view is reused. The layout root is cast to TextView, and any
                // exception here yields an empty placeholder view.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yl_tab_top, container, false);
                }

                TextView textView = (TextView) convertView;

                Channel categoryChannel = mCategories.get(position);
                textView.setText(categoryChannel.getName());

                int width = getTextWidth(textView);
                int spacing = FSScreen.dip2px(convertView.getContext(), 12);
                // The tab is 1.4 times the text width plus 12 dp; for example, text 100 px wide at
                // density 2 gives 140 + 24 = 164 px.
                textView.setWidth((int) (width * 1.4f) + spacing);
                view = convertView;
            } catch (Exception e) {
                if (FSLogcat.DEBUG)
                    e.printStackTrace();
                view = new View(container.getContext());
            }

            return view;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns null when the position is beyond the page list.
            Fragment fragment = mFragments != null && mFragments.size() > position ? mFragments.get(position) : null;
            return fragment;
        }

        // Pages are rebuilt on every notifyDataSetChanged so the follow tab can be added or removed
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width equals the right edge of the text's drawn bounds, so this includes
            // any left offset of the glyphs.
            int width = bounds.left + bounds.width();
            return width;
        }
    }

    public boolean needShowFollow() {
        // The follow page needs both a logged-in user and the follow channel enabled in
        // FeedConfig.
        return YLUser.getInstance().isLogin() && FeedConfig.getInstance().getFollowChannelAvailable();
    }

    public void refresh() {
        // Only feed and follow pages are refreshed; web pages and a null current page are left
        // alone.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof FeedFragment) {
            ((FeedFragment) fragment).refresh();

        } else if (fragment instanceof FollowFragment) {
            ((FollowFragment) fragment).refresh();

        }
    }

    public void swipeEnableChange() {
        // Flips the swipe-refresh flag of the current feed or follow page relative to its present
        // value.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof FeedFragment) {
            ((FeedFragment) fragment).setSwipeRefreshEnable(!((FeedFragment) fragment).getSwipeRefreshEnable());

        } else if (fragment instanceof FollowFragment) {
            ((FollowFragment) fragment).setSwipeRefreshEnable(!((FollowFragment) fragment).getSwipeRefreshEnable());

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loginStateChange = null;
    }
}
