/*
 * Holds the always-present top overlay, whose back button sends message 66307 when clicked. The
 * button is always visible in layout state 100; in other states its visibility follows the flag
 * set by setSmallBackVisibility.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draralio.sdk.player.R;

public class PermanentView extends AbstractPlayView implements View.OnClickListener {

    /**
     * Kept so that setLayoutState can reapply the choice outside layout state 100, and so that the
     * flag can be set before initViews creates the button.
     */
    private boolean mSmallVisiable = true;

    private ImageView mTopBack;

    @Override
    protected View initViews(ViewGroup parentView) {
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.yl_mp_layout_control_view_per, parentView);
        mTopBack = (ImageView) view.findViewById(R.id.per_player_goback);
        mTopBack.setOnClickListener(this);
        return parentView.findViewById(R.id.player_per_ctrl_layout);
    }

    @Override
    public void reset() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.per_player_goback) {
            sendMessage(66307);
        }
    }

    public void setSmallBackVisibility(boolean visibility) {
        mSmallVisiable = visibility;
        if (mTopBack != null)
            mTopBack.setVisibility(mSmallVisiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Left empty, so the controller's hideAll never hides this view.
     */
    @Override
    public void hide() {
    }

    @Override
    public void setLayoutState(int layoutState) {
        super.setLayoutState(layoutState);
        // 100: full-screen layout always shows the back button
        if (mLayoutState == 100) {
            mTopBack.setVisibility(View.VISIBLE);
        } else {
            mTopBack.setVisibility(mSmallVisiable ? View.VISIBLE : View.GONE);
        }
    }
}
