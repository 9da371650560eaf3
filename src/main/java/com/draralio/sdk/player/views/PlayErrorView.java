/*
 * Supplies the error overlay. It inflates its layout into the parent and returns the error
 * container as the view to show and hide. A click on the retry text becomes message 66308, and
 * reset keeps no state.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;

public class PlayErrorView extends AbstractPlayView implements View.OnClickListener {

    @Override
    protected View initViews(ViewGroup parentView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_play_error_view, parentView);

        View mRetryText = view.findViewById(R.id.player_err_retry_text);
        mRetryText.setOnClickListener(this);
        View mPlayErrorCtLayout = view.findViewById(R.id.play_error_ct_layout);
        return mPlayErrorCtLayout;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_err_retry_text) {
            sendMessage(66308);
        }
    }
}
