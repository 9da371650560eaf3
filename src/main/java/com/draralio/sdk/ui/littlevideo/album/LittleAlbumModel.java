/*
 * Keeps an album's episode list, the current media and the "more above" and "more below" flags in
 * static fields shared by all instances. Pages are fetched with YLFeedRequest.ugcAlbum, using the
 * album id and order number of a given media. Results are appended for down and first loads or
 * prepended for up loads, then reported to the presenter with a refresh type, the new items, a
 * start index and a count; failures reach presenter.onError. onDestroy resets all static state to
 * its defaults.
 */
package com.draralio.sdk.ui.littlevideo.album;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.ui.mvp.YLModel;
import com.draralio.sdk.entity.MediaAlbumInfo;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;

import java.util.ArrayList;
import java.util.List;

/**
 *desc : album module
 */

public class LittleAlbumModel extends YLModel<LittleAlbumPresenter> {

    /**
     * REFRESH_TYPE_ALBUM_UP is never used in a request; only onUpLoaded reports it to the
     * presenter.
     */
    public final static int REFRESH_TYPE_DOWN = 1;
    public final static int REFRESH_TYPE_UP = 0;
    public final static int REFRESH_TYPE_FIRST = 2;  //first load
    public final static int REFRESH_TYPE_ALBUM_UP = 3;  //album items inserted at the top

    /**
     * Static, so the list and current media outlive any single model; onDestroy sets the list to
     * null and getMediaList creates a new one when needed.
     */
    private static List<MediaInfo> mMediaList = new ArrayList<>();

    private static MediaInfo mCurrentMedia;

    private static boolean upHasMore = true;
    private static boolean downHasMore = true;

    public static MediaInfo getCurrentMediaInfo() {
        return mCurrentMedia;
    }

    public void setCurrentMediaInfo(MediaInfo mediaInfo) {
        mCurrentMedia = mediaInfo;
    }

    /**
     * Recreates the list if an earlier onDestroy set it to null.
     */
    public LittleAlbumModel() {
        if (mMediaList == null) {
            mMediaList = new ArrayList<>();
        }
    }

    /**
     * A null media is ignored; otherwise the list is reset to contain only this media.
     */
    public void initMediaList(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }
        getMediaList().clear();
        getMediaList().add(mediaInfo);
    }


    public void firstLoadData(MediaInfo mediaInfo) {
        loadData(mediaInfo, REFRESH_TYPE_FIRST);
    }

    public void upLoadData(MediaInfo mediaInfo) {
        loadData(mediaInfo, REFRESH_TYPE_UP);
    }

    public void downLoadData(MediaInfo mediaInfo) {
        loadData(mediaInfo, REFRESH_TYPE_DOWN);
    }

    private void loadData(MediaInfo mediaInfo, int refreshType) {
        // Without album info no request is made and the presenter is not told.
        if (mediaInfo == null || mediaInfo.getAlbumInfo() == null) {
            return;
        }
        MediaAlbumInfo albumInfo = mediaInfo.getAlbumInfo();
        getAlbumVideos(albumInfo.getAlbum_id(), albumInfo.getOrder_num(), refreshType);
    }

    private void getAlbumVideos(String albumId, int orderNum, final int refreshType) {
        // the first load requests the following page
        int requestType = refreshType;
        // A first load asks the server for the following page, but the callback still receives the
        // original refreshType, so onDataLoaded takes the first-load path.
        if (requestType == REFRESH_TYPE_FIRST) {
            requestType = REFRESH_TYPE_DOWN;
        }
        YLFeedRequest.instance()
                .ugcAlbum(albumId, orderNum, requestType, new NSubscriber<MediaList>() {
                    @Override
                    public void onError(Throwable e) {
                        // Every network error is reported as one fixed message.
                        presenter.onError(new Throwable("网络错误，请稍后再试"));
                    }

                    @Override
                    public void onNext(MediaList mediaListResult) {
                        super.onNext(mediaListResult);
                        // A null result or null data is reported as a format error, and the list
                        // is left unchanged.
                        if (mediaListResult == null || mediaListResult.getData() == null) {
                            presenter.onError(new Throwable("Json 格式错误"));
                        } else {
                            onDataLoaded(refreshType, mediaListResult.getData());
                        }
                    }
                });
    }

    /**
     * Types other than first, up or down, including REFRESH_TYPE_ALBUM_UP, are dropped without any
     * change.
     */
    private void onDataLoaded(int refreshType, List<MediaInfo> mediaInfoList) {
        if (refreshType == REFRESH_TYPE_FIRST) { //第一次加载album内容
            onFirstLoaded(mediaInfoList, refreshType);
        } else if (refreshType == REFRESH_TYPE_UP) { //向上刷新
            onUpLoaded(mediaInfoList, refreshType);
        } else if (refreshType == REFRESH_TYPE_DOWN) { //向下刷新
            onDownLoaded(mediaInfoList, refreshType);
        }
    }

    private void onDownLoaded(List<MediaInfo> mediaInfoList, int refreshType) {
        // Fewer than 8 items is treated as the last page: 5 items sets downHasMore to false, while
        // 8 or more keeps it true.
        if (mediaInfoList.size() < 8) {
            downHasMore = false;
        } else {
            downHasMore = true;
        }
        // The start index is the size before appending. Example: a list of 10 plus 8 new items
        // gives start 10 and count 8.
        int startIndex = getMediaList().size();
        getMediaList().addAll(mediaInfoList);
        presenter.notifyDataChange(refreshType, mediaInfoList, startIndex,mediaInfoList.size());
    }

    private void onUpLoaded(List<MediaInfo> mediaInfoList, int refreshType) {
        if (mediaInfoList.size() < 8) {
            upHasMore = false;
        } else {
            upHasMore = true;
        }
        // New items go to the front and are reported as REFRESH_TYPE_ALBUM_UP with start 0 and
        // their count.
        getMediaList().addAll(0, mediaInfoList);
        presenter.notifyDataChange(REFRESH_TYPE_ALBUM_UP, mediaInfoList, 0,mediaInfoList.size());
    }

    /**
     * Only downHasMore changes here. Items are appended after the seed media from initMediaList,
     * the scroll position is fixed before notifying, and start and count are both 0.
     */
    private void onFirstLoaded(List<MediaInfo> mediaInfoList, int refreshType) {
        if (mediaInfoList.size() < 8) {
            downHasMore = false;
        } else {
            downHasMore = true;
        }
        getMediaList().addAll(mediaInfoList);
        presenter.fixScrollPosition();
        presenter.notifyDataChange(refreshType, mediaInfoList, 0,0);

        // Posting the current media lets the activity move the video player to the episode the
        // screen was opened with.
        YLEventEngine.getDefault().post(new AlbumItemClickEvent(getCurrentMediaInfo()));
    }

    public List<MediaInfo> getMediaList() {
        if (mMediaList == null) {
            mMediaList = new ArrayList<>();
        }
        return mMediaList;
    }

    public boolean upHasMore() {
        return upHasMore;
    }

    public boolean downHasMore() {
        return downHasMore;
    }

    /**
     * Clears the shared list and current media and sets both flags back to true, so the next album
     * starts fresh.
     */
    @Override
    public void onDestroy() {
        if (mMediaList != null) {
            mMediaList.clear();
            mMediaList = null;
        }
        mCurrentMedia = null;
        upHasMore = true;
        downHasMore = true;
    }
}
