package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.utils.Constant;
import com.draralio.sdk.player.utils.TimeUtil;

/**
 * Play/pause button, played and total time, seek bar with buffer and the full-screen toggle.
 * Clicks and drags go to the controller as messages: 66301 pause, 66302 play, 66303 toggle
 * layout, 66305 seek start, 66306 seek to the Integer position.
 */
public class PlayPauseView extends AbstractPlayView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final int MAX = 1000;

    private ImageView mPlayBtn;
    private ImageView mExpand;
    private TextView mPlayTime;
    private TextView mTotalTime;
    private SeekBar mProgress;
    private int mPlayState;
    private boolean mTracking;

    @Override
    protected View initViews(ViewGroup parentView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_center, parentView);
        mPlayBtn = view.findViewById(R.id.player_play_btn);
        mExpand = view.findViewById(R.id.btn_expand);
        mPlayTime = view.findViewById(R.id.play_time);
        mTotalTime = view.findViewById(R.id.total_time);
        mProgress = view.findViewById(R.id.progress_bar);
        mProgress.setMax(MAX);
        mPlayBtn.setOnClickListener(this);
        mExpand.setOnClickListener(this);
        mProgress.setOnSeekBarChangeListener(this);
        return view.findViewById(R.id.player_center_ctrl_layout);
    }

    /**
     * Constant.STATE_PLAYING shows the pause button; any other state shows play.
     */
    public void setPlayState(int state) {
        mPlayState = state;
        mPlayBtn.setImageResource(state == Constant.STATE_PLAYING ? R.drawable.yl_mp_ic_center_pause : R.drawable.yl_mp_ic_center_play);
    }

    @Override
    public void setData(PlayData playData) {
        super.setData(playData);
        if (playData == null || mTracking || playData.getDuration() <= 0) {
            return;
        }
        long duration = playData.getDuration();
        mPlayTime.setText(TimeUtil.convertTime((int) playData.getCurrentPos()));
        mTotalTime.setText(TimeUtil.convertTime((int) duration));
        mProgress.setProgress((int) (playData.getCurrentPos() * MAX / duration));
        mProgress.setSecondaryProgress(playData.getBufferPercent() * MAX / 100);
    }

    @Override
    public void setLayoutState(int state) {
        super.setLayoutState(state);
        mExpand.setImageResource(state == Constant.LAYOUT_LANDSCAPE ? R.drawable.yl_mp_ic_shrink : R.drawable.yl_mp_ic_expand);
    }

    @Override
    public void reset() {
        mProgress.setProgress(0);
        mProgress.setSecondaryProgress(0);
        mPlayTime.setText(TimeUtil.convertTime(0));
        mTotalTime.setText(TimeUtil.convertTime(0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_play_btn) {
            sendMessage(mPlayState == Constant.STATE_PLAYING ? 66301 : 66302);
        } else if (v.getId() == R.id.btn_expand) {
            sendMessage(66303);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mPlayData != null) {
            mPlayTime.setText(TimeUtil.convertTime((int) (progress * mPlayData.getDuration() / MAX)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTracking = true;
        sendMessage(66305);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTracking = false;
        if (mPlayData != null) {
            sendMessage(66306, (int) (seekBar.getProgress() * mPlayData.getDuration() / MAX));
        }
    }
}
