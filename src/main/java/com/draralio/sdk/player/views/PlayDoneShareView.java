/*
 * Provides an end-of-playback overlay with a clickable area and a share button whose visibility
 * can be toggled. Clicks and related-item taps are turned into messages through sendMessage.
 */
package com.draralio.sdk.player.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.entity.PlayData;

public class PlayDoneShareView extends AbstractPlayView implements View.OnClickListener, PlayDoneRelateAdapter.OnItemClickListener {

    public static final String TAG = PlayDoneShareView.class.getSimpleName();
    private View share;
    /**
     * Defaults to visible and is reapplied in initViews, so setShareVisibility can be called
     * either before or after the views exist.
     */
    private boolean isShare = true;

    @Override
    protected View initViews(ViewGroup parentView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_play_done_share_view, parentView);
        view.findViewById(R.id.play_done_re_layout).setOnClickListener(this);
        share = view.findViewById(R.id.play_done_share);
        share.setOnClickListener(this);
        setShareVisibility(isShare);
        return view.findViewById(R.id.play_done_ctrl_layout);
    }

    public void setShareVisibility(boolean isShow) {
        isShare = isShow;
        if (share != null) {
            if (isShow) {
                share.setVisibility(View.VISIBLE);
            } else {
                share.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setData(PlayData playData) {
        // Only a non-null PlayData with a null or empty video id reaches the base class; any other
        // data is dropped here.
        if (playData != null && TextUtils.isEmpty(playData.getVideoId())) {
            super.setData(playData);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.play_done_re_layout) {
            sendMessage(66315);
        } else if (viewId == R.id.play_done_share) {
            sendMessage(66318);
        }
    }


    @Override
    public void show() {
        super.show();
    }

    // 关联视频 点击
    @Override
    public void onItemClick(PlayData playData) {
        // The tapped PlayData travels as the message payload, so the receiver gets the exact item
        // that was chosen.
        sendMessage(66317, playData);
    }
}
