/*
 * Adapts the little-video player list to album paging. Loads and has-more checks are not handled
 * here but forwarded to the LittleAlbumPresenter owned by the host LittleAlbumActivity. Album
 * results are fed into LittleVideoAlbumModel after their load type has been remapped. When
 * scrolling settles, the last fully visible video becomes the current album item, and reaching the
 * top asks for earlier items.
 */
package com.draralio.sdk.ui.littlevideo.album;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.littlevideo.LittleVideoContract;
import com.draralio.sdk.ui.littlevideo.LittleVideoModel;
import com.draralio.sdk.ui.littlevideo.LittleVideoPresenter;

import java.util.List;

public class LittleVideoAlbumPresenter extends LittleVideoPresenter {

    private LittleVideoAlbumModel mModel;
    /**
     * This is set only when the host activity is a LittleAlbumActivity.
     */
    private LittleAlbumPresenter mProxyPresenter;

    public LittleVideoAlbumPresenter(Activity activity, LittleVideoContract.View view) {
        super(activity, view);
        if (activity instanceof LittleAlbumActivity) {
            LittleAlbumActivity act = (LittleAlbumActivity) activity;
            mProxyPresenter = act.getAlbumPresenter();
        }
    }

    @Override
    protected LittleVideoModel createModel() {
        // The subclass model is kept in a field so that onAlbumDataLoaded can reach its
        // album-specific method.
        mModel = new LittleVideoAlbumModel();
        return mModel;
    }

    @Override
    public void loadData(boolean isFirst, boolean isProgressDialog) {
        // A first load asks the album for items before the anchor; any later load asks for items
        // after it.
        if (isFirst) {
            mProxyPresenter.upLoadData();
        } else {
            mProxyPresenter.downLoadData();
        }
    }

    @Override
    public void upLoadData() {
        mProxyPresenter.upLoadData();
    }

    @Override
    public boolean hasMoreData() {
        return mProxyPresenter.downHasMore();
    }

    @Override
    public boolean upHasMoreData() {
        return mProxyPresenter.upHasMore();
    }

    @Override
    public void onAlbumDataLoaded(int loadType, List<MediaInfo> infoList) {
        // 将专辑的加载类型转换为小视频列表的加载类型
        if (loadType == 0) {
            loadType = 3;
        } else if (loadType == 1 || loadType == 2) {
            loadType = 0;
        }
        mModel.onAlbumDataLoaded(loadType, infoList);
    }

    public void setCurrentMediaInfo(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            mProxyPresenter.setCurrentMediaInfo(mediaInfo);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        //通过回滚到第一个视频，试图加载更多视频
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();

                List list = getList();
                // findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible,
                // so the range check guards both ends.
                if (list != null && lastCompletelyVisibleItemPosition < list.size() && lastCompletelyVisibleItemPosition >= 0) {

                    Object object = list.get(lastCompletelyVisibleItemPosition);
                    if (object instanceof MediaInfo) {
                        MediaInfo mediaInfo = (MediaInfo) object;
                        setCurrentMediaInfo(mediaInfo);
                    }
                }
                // Earlier items are requested only when item 0 is fully in view and the album
                // reports more data upward.
                if (lastCompletelyVisibleItemPosition == 0 && upHasMoreData()) {
                    upLoadData();
                }
            }
        }
    }

}
