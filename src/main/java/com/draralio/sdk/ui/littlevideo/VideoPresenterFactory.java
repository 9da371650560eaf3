/*
 * Picks the presenter for the short-video screen from a caller-supplied origin string: exactly
 * "AlbumActivity" yields the album presenter, and any other value, null included, yields
 * LittleVideoPresenter.
 */
package com.draralio.sdk.ui.littlevideo;

import android.app.Activity;
import android.text.TextUtils;

import com.draralio.sdk.ui.littlevideo.album.LittleVideoAlbumPresenter;

public class VideoPresenterFactory {

    public static LittleVideoContract.Presenter createLittleVideoPresenter(String fromWhere, Activity mActivity,
                                                                    LittleVideoContract.View mView) {
        LittleVideoContract.Presenter presenter;
        if (TextUtils.equals(fromWhere, "AlbumActivity")) {
            presenter = new LittleVideoAlbumPresenter(mActivity, mView);
        }else {
            presenter = new LittleVideoPresenter(mActivity, mView);
        }
        return presenter;
    }
    
}
