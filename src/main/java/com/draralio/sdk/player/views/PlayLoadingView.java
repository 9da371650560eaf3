package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;

/**
 * Spinner shown while a source is being prepared (state 0).
 */
public class PlayLoadingView extends AbstractPlayView {

    @Override
    protected View initViews(ViewGroup parentView) {
        LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_loading, parentView);
        return parentView.findViewById(R.id.player_loading_ctrl_layout);
    }

    @Override
    public void reset() {
    }
}
