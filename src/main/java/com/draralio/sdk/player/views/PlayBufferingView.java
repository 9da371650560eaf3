/*
 * Supplies the buffering overlay. It inflates its layout into the parent and returns the buffering
 * container as the view to show and hide; reset keeps no state.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;

public class PlayBufferingView extends AbstractPlayView {

    @Override
    protected View initViews(ViewGroup parentView) {
        LayoutInflater.from(parentView.getContext()).inflate(R.layout.yl_mp_layout_control_view_buffering, parentView);
        return parentView.findViewById(R.id.player_buffering_ctrl_layout);
    }

    @Override
    public void reset() {

    }
}
