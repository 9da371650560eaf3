/*
 * Connects an album screen, which may be an Activity or a Fragment, to LittleAlbumModel. The
 * starting MediaInfo is read from the launching Intent or from the Fragment arguments, and the
 * model's list is seeded from it. Pages are then requested relative to the first or last item
 * already in that list. Results come back through notifyDataChange or onError, which update
 * whichever UI is attached. When that UI is the album fragment inside LittleAlbumActivity, the
 * activity's video list is updated as well. The current item is read through a static
 * LittleAlbumModel accessor, not through this presenter's model instance.
 */
package com.draralio.sdk.ui.littlevideo.album;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.draralio.sdk.common.ui.mvp.YLBaseUI;
import com.draralio.sdk.common.ui.mvp.YLPresenter;
import com.draralio.sdk.entity.MediaInfo;

import java.util.List;

public class LittleAlbumPresenter extends YLPresenter<YLBaseUI, LittleAlbumModel> {

    /**
     * Taken from the fragment's "style" argument. It stays 0 for an Activity UI or when the
     * fragment has no arguments.
     */
    private int style;

    @Override
    protected void initIntentData() {
        super.initIntentData();

        //传入数据
        if (ui.get() instanceof Activity) {
            Activity activity = (Activity) ui.get();
            //获取Intent
            Intent intent = activity.getIntent();
            if (intent != null) {
                MediaInfo currentPlayInfo = (MediaInfo) intent.getSerializableExtra("data");
                model.setCurrentMediaInfo(currentPlayInfo);

            }
        }

        //fragment
        if (ui.get() instanceof Fragment) {
            if (((Fragment) ui.get()).getArguments() != null) {
                model.setCurrentMediaInfo((MediaInfo) ((Fragment) ui.get()).getArguments().getSerializable("current_media"));
                style = ((Fragment) ui.get()).getArguments().getInt("style");
            }
        }

        // The list is seeded from the value read back through the static getter. So whatever
        // either branch stored is used, and if neither branch ran, the value set earlier is used.
        model.initMediaList(LittleAlbumModel.getCurrentMediaInfo());
    }

    @Override
    protected void initData() {

        // Only a Fragment UI starts the first load here. An Activity UI gets no automatic load
        // from this method.
        if (ui.get() instanceof Fragment) {
            firstLoadData();
        }
    }

    public static MediaInfo getCurrentMediaInfo() {
        return LittleAlbumModel.getCurrentMediaInfo();
    }

    public void setCurrentMediaInfo(MediaInfo currentMediaInfo) {
        model.setCurrentMediaInfo(currentMediaInfo);
    }

    public int getStyle() {
        return style;
    }

    /**
     * The first load is anchored on the last item of the list. A null or empty list sends no
     * request at all.
     */
    public void firstLoadData() {
        List<MediaInfo> mediaList = model.getMediaList();
        if (mediaList != null && mediaList.size() > 0) {
            model.firstLoadData(mediaList.get(mediaList.size() - 1));
        }
    }

    /**
     * 向上加载数据
     */
    public void upLoadData() {
        List<MediaInfo> mediaList = model.getMediaList();
        if (mediaList != null && mediaList.size() > 0) {
            // Loading upward is anchored on index 0, the earliest item currently held.
            model.upLoadData(mediaList.get(0));
        }
    }

    /**
     * 向下加载数据
     */
    public void downLoadData() {
        List<MediaInfo> mediaList = model.getMediaList();
        if (mediaList != null && mediaList.size() > 0) {
            // Loading downward is anchored on the last index. For a list of 10 that is the item at
            // position 9.
            model.downLoadData(mediaList.get(mediaList.size() - 1));
        }
    }

    /**
     * loadType and infoList are passed to the activity unchanged, while currentPostion and size go
     * to the album list. A fragment UI first updates its loading state, then refreshes, then
     * forwards to its host activity when that host is a LittleAlbumActivity.
     */
    public void notifyDataChange(int loadType, List<MediaInfo> infoList, int currentPostion, int size) {
        YLBaseUI uiChangeUI = ui.get();
        if (uiChangeUI instanceof LittleAlbumFragment) {
            LittleAlbumFragment fragment = (LittleAlbumFragment) uiChangeUI;
            fragment.updateLoadingState();
            fragment.notifyDataChanged(currentPostion, size);

            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof LittleAlbumActivity) {
                LittleAlbumActivity act = (LittleAlbumActivity) activity;
                act.notifyVideoListChanged(loadType, infoList);
            }
        }

        if (uiChangeUI instanceof LittleAlbumActivity) {
            LittleAlbumActivity act = (LittleAlbumActivity) uiChangeUI;
            act.notifyAlbumListChanged(currentPostion, size);
            act.notifyVideoListChanged(loadType, infoList);
        }
    }

    /**
     * Only getMessage() is passed on, so the UI may receive null text. A fragment UI also resets
     * its loading state before showing the error.
     */
    public void onError(Throwable errorMsg) {
        YLBaseUI uiChangeUI = ui.get();
        if (uiChangeUI instanceof LittleAlbumFragment) {
            LittleAlbumFragment fragment = (LittleAlbumFragment) uiChangeUI;
            fragment.resetLoadingState();
            fragment.showError(errorMsg.getMessage());
        }
        if (uiChangeUI instanceof LittleAlbumActivity) {
            LittleAlbumActivity act = (LittleAlbumActivity) uiChangeUI;
            act.showError(errorMsg.getMessage());
        }
    }

    public List<MediaInfo> getMediaList() {
        return model.getMediaList();
    }

    public boolean upHasMore() {
        return model.upHasMore();
    }

    public boolean downHasMore() {
        return model.downHasMore();
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first, then the model is released.
        super.onDestroy();
        model.onDestroy();
    }

    /**
     * Finds the current item with List.indexOf, so matching depends on MediaInfo.equals. For
     * example, with 5 items and the current item not among them, indexOf gives -1 and Math.max
     * clamps it to 0. A null current item also gives 0.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (LittleAlbumModel.getCurrentMediaInfo() != null) {
            currentPosition = getMediaList().indexOf(LittleAlbumModel.getCurrentMediaInfo());
        }
        currentPosition = Math.max(currentPosition, 0);
        return currentPosition;
    }

    public void fixScrollPosition() {
        YLBaseUI uiChangeUI = ui.get();
        // Only a Fragment UI can fix its scroll position; for an Activity UI this does nothing.
        if (uiChangeUI instanceof LittleAlbumFragment) {
            LittleAlbumFragment fragment = (LittleAlbumFragment) uiChangeUI;
            fragment.fixScrollPosition();
        }
    }

}
