/*
 * Overlay shown when playback would use the mobile network. It inflates its layout into the player
 * root, fills in the tip text from the selected Play's size when data arrives, and sends a message
 * through the controller when continue is tapped.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.player.R;
import com.draralio.sdk.player.entity.PlayData;

public class MobileTipView extends AbstractPlayView implements View.OnClickListener {

    private TextView mContinue;
    private TextView mTip;

    @Override
    protected View initViews(ViewGroup parentView) {
        // Passing parentView as the root attaches the layout and returns the parent. The lookups
        // therefore search the parent, and the inner layout is returned as the view that show and
        // hide work on.
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_mp_llayout_control_view_mobile, parentView);
        mTip = view.findViewById(R.id.tip);
        mContinue = view.findViewById(R.id.continue_play);
        mContinue.setOnClickListener(this);
        return view.findViewById(R.id.player_mobile_ctrl_layout);
    }

    @Override
    public void reset() {

    }

    @Override
    public void setData(PlayData data) {
        super.setData(data);
        // Data is stored before the null checks, so a null selection keeps the previous tip text.
        if (data == null || data.getSelectedPlay() == null) {
            return;
        }
        Play currentPlay = data.getSelectedPlay();
        long size = currentPlay.getSize();
        // A positive size is formatted by FSString.getFileSize into the string resource; a zero or
        // negative size uses the text without a size.
        if (size > 0) {
            String str = mContext.getResources().getString(R.string.yl_mp_use_mobile_play);
            mTip.setText(String.format(str, FSString.getFileSize(size)));
        } else {
            mTip.setText(R.string.yl_mp_use_mobile_play_tip);
        }
    }

    @Override
    public void onClick(View v) {
        // The constant goes to whichever IMessageController the owning view controller set;
        // without one, the tap does nothing.
        if (v.getId() == R.id.continue_play) {
            // 继续使用移动网络播放
            sendMessage(66316);
        }
    }
}
