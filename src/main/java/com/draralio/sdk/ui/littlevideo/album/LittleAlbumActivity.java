/*
 * Album details screen with two fragments. A LittleVideoFragment fills R.id.content, built from a
 * copy of the presenter's media list, and a LittleAlbumFragment slides up from the bottom into
 * album_frag_content. Album row taps arrive as AlbumItemClickEvent on the main thread and are
 * forwarded to the video fragment. The presenter drives updates through notifyAlbumListChanged and
 * notifyVideoListChanged. Back press first hides a visible album list and only then closes the
 * screen.
 */
package com.draralio.sdk.ui.littlevideo.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.ui.mvp.YLBaseActivity;
import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.common.util.YLUIUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.littlevideo.LittleVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *desc :album details page
 */

public class LittleAlbumActivity extends YLBaseActivity<LittleAlbumPresenter> implements AlbumOperationListener {

    private Fragment mAlbumFragment;

    private Fragment mVideoFragment;

    /**
     * The media extra is added only when non-null. NEW_TASK is required by Android when
     * startActivity is called from a context that is not an Activity.
     */
    public static void start(Context context, MediaInfo mediaInfo) {
        Intent intent = new Intent(context, LittleAlbumActivity.class);
        if (mediaInfo != null) {
            intent.putExtra("data", mediaInfo);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returning true turns on the base class's event handling, which onAlbumItemClicked depends
     * on.
     */
    @Override
    protected boolean useEvent() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.yl_activity_littlealbum, null);
    }

    @Override
    public void initView(View viewRoot) {

        viewRoot.findViewById(R.id.player_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The video fragment gets a snapshot copy of the list; later additions reach it only
        // through notifyVideoListChanged.
        ArrayList<Object> tempMediaList = new ArrayList<Object>(presenter.getMediaList());
        // The fragment is created once and reused if initView runs again.
        if (mVideoFragment == null) {
            mVideoFragment = LittleVideoFragment.newInstance(tempMediaList, "AlbumActivity");
        }
        YLUIUtil.FragmentOperate.with(getSupportFragmentManager()).replace(R.id.content, mVideoFragment);

        animateOpenAlbumList();
    }

    /**
     * The first call creates the album list in UGC style with the current media and replaces the
     * container; later calls only show the existing fragment again with the bottom animation.
     */
    private void animateOpenAlbumList() {
        //显示专辑内容
        if (mAlbumFragment == null) {
            mAlbumFragment = LittleAlbumFragment.newInstance(AlbumItemHolder.STYLE_UGC, LittleAlbumPresenter.getCurrentMediaInfo());
            YLUIUtil.FragmentOperate.with(getSupportFragmentManager())
                    .bottomAnimation()
                    .replace(R.id.album_frag_content, mAlbumFragment);
        } else {
            YLUIUtil.FragmentOperate.with(getSupportFragmentManager())
                    .bottomAnimation().show(mAlbumFragment);
        }
    }

    @Override
    public void onAlbumClicked() {
        animateOpenAlbumList();
    }

    /**
     * The cast relies on mAlbumFragment having been created as a LittleAlbumFragment. The refresh
     * indicator is closed before rows are inserted.
     */
    public void notifyAlbumListChanged(int refreshType, int position) {
        if (mAlbumFragment != null) {
            ((LittleAlbumFragment) mAlbumFragment).updateLoadingState();
            ((LittleAlbumFragment) mAlbumFragment).notifyDataChanged(refreshType, position);
        }
    }

    public void notifyVideoListChanged(int refreshType, List<MediaInfo> mediaInfoList) {
        if (mVideoFragment != null) {
            ((LittleVideoFragment) mVideoFragment).notifyDataChanged(refreshType, mediaInfoList);
        }
    }

    /**
     * Runs on the main thread so the video fragment can be updated directly.
     */
    @YLSubscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumItemClicked(AlbumItemClickEvent clickEvent) {
        if (mVideoFragment != null) {
            ((LittleVideoFragment) mVideoFragment).notifyVideoPositionChanged(clickEvent.getMediaInfo());
        }
    }

    public LittleAlbumPresenter getAlbumPresenter() {
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showError(String error) {
        ToastUtil.show(getApplicationContext(), error);
    }

    /**
     * While the album list is visible, back only hides it; the next back press finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mAlbumFragment != null && mAlbumFragment.isVisible()) {
            YLUIUtil.FragmentOperate.with(getSupportFragmentManager())
                    .bottomAnimation().hide(mAlbumFragment);
        } else {
            super.onBackPressed();
        }
    }

}
