/*
 * Lists an album's episodes in a RecyclerView inside a RefreshLayout: pulling down calls
 * presenter.upLoadData and pulling up calls downLoadData. The adapter is given
 * presenter.getMediaList() directly. Tapping a row makes it the presenter's current media, hides
 * this fragment and posts AlbumItemClickEvent, which the activity passes to the video player. Each
 * time it is shown, it rebinds all rows and scrolls to the current position. After a load, the
 * activity calls updateLoadingState and then notifyDataChanged.
 */
package com.draralio.sdk.ui.littlevideo.album;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.ui.inter.OnItemClickListener;
import com.draralio.sdk.common.ui.mvp.YLBaseFragment;
import com.draralio.sdk.common.ui.recycle.BaseViewHolder;
import com.draralio.sdk.common.ui.recycle.IViewHolderCreator;
import com.draralio.sdk.common.ui.recycle.YLRecycleAdapter;
import com.draralio.sdk.common.ui.widget.jelly.OnRefreshListener;
import com.draralio.sdk.common.ui.widget.jelly.RefreshLayout;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.common.util.YLUIUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;

/**
 *desc :album list
 */

public class LittleAlbumFragment extends YLBaseFragment<LittleAlbumPresenter> {

    /**
     * Argument keys for newInstance; this class stores values under them but does not read them
     * back itself.
     */
    public static final String ARG_PARAM = "current_media";

    public static final String ARG_STYLE = "style";

    private RecyclerView mRecyclerView;

    private RefreshLayout mRefreshView;

    private YLRecycleAdapter<MediaInfo> adapter;

    private LinearLayoutManager mLayoutManager;

    public static LittleAlbumFragment newInstance(int style, MediaInfo currentMedia) {
        LittleAlbumFragment fragment = new LittleAlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STYLE, style);
        args.putSerializable(ARG_PARAM, currentMedia);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.fragment_little_album_fragment, null);
    }

    @Override
    public void initView(View viewRoot) {
        // Taps on the root outside the list close the panel.
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelf();
            }
        });

        TextView textView = viewRoot.findViewById(R.id.text_album_title);
        // The album display name is used only when both the current media and its album info
        // exist; otherwise the layout's default text stays.
        if (LittleAlbumPresenter.getCurrentMediaInfo() != null
                && LittleAlbumPresenter.getCurrentMediaInfo().getAlbumInfo() != null) {
            textView.setText(LittleAlbumPresenter.getCurrentMediaInfo().getAlbumInfo().getDisplay());
        }
        mRefreshView = viewRoot.findViewById(R.id.refresh_layout);
        // Both directions start enabled; updateLoadingState turns each one off once the presenter
        // reports no more pages.
        mRefreshView.setRefreshEnable(true);
        mRefreshView.setLoadMoreEnable(true);
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.upLoadData();
            }

            @Override
            public void onLoadMore() {
                presenter.downLoadData();
            }
        });
        mRecyclerView = viewRoot.findViewById(R.id.recycle_view);

        adapter = new YLRecycleAdapter<MediaInfo>()
                .itemCreator(new IViewHolderCreator<MediaInfo>() {
                    @Override
                    public BaseViewHolder<MediaInfo> createViewHolder(Context context, ViewGroup parent, int type) {
                        // Each holder gets the presenter's style when it is created, so the
                        // thumbnail size is fixed per holder.
                        AlbumItemHolder holder = new AlbumItemHolder(context, parent, R.layout.yl_item_album);
                        holder.setStyle(presenter.getStyle());
                        return holder;
                    }
                })
                .clickListener(new OnItemClickListener<MediaInfo>() {
                    @Override
                    public void onClick(View view, int position, MediaInfo item) {
                        // Null items are ignored. The current media is set before hiding and
                        // posting, so the rebind on the next show and the event receivers both see
                        // the new selection.
                        if (item == null) return;
                        presenter.setCurrentMediaInfo(item);
                        hideSelf();
                        notifyAlbumItemClicked(item);
                    }
                });
        mRecyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Items the model adds to or inserts into this list show up once the adapter is notified.
        adapter.setDataList(presenter.getMediaList());
    }

    /**
     * The hide goes through this fragment's child fragment manager with the bottom slide
     * animation.
     */
    public void hideSelf() {
        YLUIUtil.FragmentOperate.with(getChildFragmentManager()).bottomAnimation().hide(this);
    }

    @Override
    protected void onShow(boolean isShow) {
        super.onShow(isShow);
        // On every show, all rows are rebound so the highlight follows the current media, and the
        // list is scrolled so the current item sits 110 dp below the top.
        if (isShow) {
            adapter.notifyDataSetChange();
            mLayoutManager.scrollToPositionWithOffset(presenter.getCurrentPosition(),
                    FSScreen.dip2px(mRecyclerView.getContext(), 110));
        }
    }

    private void notifyAlbumItemClicked(MediaInfo currentMedia) {
        YLEventEngine.getDefault().post(new AlbumItemClickEvent(currentMedia));
    }

    // update load status
    public void updateLoadingState() {
        // close() ends the running refresh or load-more animation. A direction disabled here is
        // never enabled again by this class.
        if (mRefreshView != null) {
            mRefreshView.close();
            if (!presenter.upHasMore()) {
                mRefreshView.setRefreshEnable(false);
            }
            if (!presenter.downHasMore()) {
                mRefreshView.setLoadMoreEnable(false);
            }
        }
    }

    /**
     * notify data refresh
     **/
    public void notifyDataChanged(int refreshType, int position) {
        // A position of 0 rebinds everything. Otherwise refreshType and position go to
        // notifyItemRangeInsert, any fling is stopped, and after 300 ms the list scrolls 200 px.
        // It scrolls up when refreshType is 0, which matches REFRESH_TYPE_UP, and down for any
        // other value.
        if (position == 0) {
            adapter.notifyDataSetChange();
        } else {
            adapter.notifyItemRangeInsert(refreshType,position);
            mRecyclerView.stopScroll();
            if (refreshType == 0) {
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollBy(0, -200);
                    }
                }, 300);
            } else {
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollBy(0, 200);
                    }
                }, 300);
            }
        }
    }

    /**
     * Closes the indicator without changing which directions are enabled.
     */
    public void resetLoadingState() {
        if (mRefreshView != null) {
            mRefreshView.close();
        }
    }

    public void showError(String error) {
        ToastUtil.show(getContext(), error);
    }

    /**
     * Offset 0 puts the current item at the very top, unlike the 110 dp used in onShow.
     */
    public void fixScrollPosition() {
        mLayoutManager.scrollToPositionWithOffset(presenter.getCurrentPosition(),
                FSScreen.dip2px(mRecyclerView.getContext(), 0));
    }
}
