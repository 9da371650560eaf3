/*
 * Shows the end-of-playback overlay: a clickable area that sends message 66315 and a horizontal
 * RecyclerView of related videos. Each show asks the RelateListener for the related list. When
 * that list is non-empty, it binds a fresh PlayDoneRelateAdapter with this view as the item
 * listener, so a tap sends message 66317 with that item; otherwise the list is hidden.
 */
package com.draralio.sdk.player.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;

public class PlayDoneView extends AbstractPlayView implements View.OnClickListener, PlayDoneRelateAdapter.OnItemClickListener {

    public static final String TAG = PlayDoneView.class.getSimpleName();
    private RecyclerView mRecyclerView; // 相关视频
    private LinearLayoutManager linearLayoutManager;
    private IBusiness.RelateListener mRelateListener;

    @Override
    protected View initViews(ViewGroup parentView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_play_done_view, parentView);
        view.findViewById(R.id.play_done_re_layout).setOnClickListener(this);
        // Clicks on the container itself are consumed here and only logged, so they do not reach
        // the views beneath the overlay.
        view.findViewById(R.id.play_done_ctrl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("PlayDoneView", "点击了 PlayView Container");
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.play_done_relate);
        // Shared with the adapter, which reads its width to size the items.
        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        return view.findViewById(R.id.play_done_ctrl_layout);
    }

    @Override
    public void reset() {

    }

    @Override
    public void setData(PlayData playData) {
        // Same filter as the share view: the video id must be null or empty before the data is
        // passed on.
        if (playData != null && TextUtils.isEmpty(playData.getVideoId())) {
            super.setData(playData);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_done_re_layout) {
            sendMessage(66315);
        }
    }


    @Override
    public void show() {
        super.show();
        // A null listener, a null list or an empty list all hide the strip. A new adapter is built
        // on every show, so the strip reflects whatever getRelate returns at that moment.
        if (mRelateListener != null && (mRelateListener.getRelate() != null) && !mRelateListener.getRelate().isEmpty()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            PlayDoneRelateAdapter adapter = new PlayDoneRelateAdapter(linearLayoutManager, mRelateListener.getRelate());
            adapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(adapter);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    public void setRelateListener(IBusiness.RelateListener relateListener) {
        mRelateListener = relateListener;
    }

    @Override
    public void onItemClick(PlayData playData) {
        sendMessage(66317, playData);
    }
}
