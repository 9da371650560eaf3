/*
 * Shows one followed creator's row, with avatar, name, tagline and a follow toggle icon, and
 * passes taps on that icon, with the holder's adapter position, to an OnItemViewClickListener. It
 * keeps no follow state of its own: the caller updates the Provider and then rebinds or calls
 * updateFollow.
 */
package com.draralio.sdk.ui.cp;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.ui.listener.OnTimeClickListener;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.util.ImageLoader;

public class FollowViewHolder extends RecyclerView.ViewHolder {

    private OnItemViewClickListener clickListener;

    public FollowViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.image_avatar);
        nickname = (TextView) itemView.findViewById(R.id.tv_nickName);
        desc = (TextView) itemView.findViewById(R.id.tv_desc);
        follow = (ImageView) itemView.findViewById(R.id.iv_follow);
        // Only the follow icon is wired here, and other taps on the row are left to the adapter.
        // The position is read at tap time, so it stays correct after rows are inserted.
        follow.setOnClickListener(new OnTimeClickListener() {
            @Override
            public void onTimeClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view, getAdapterPosition());
                }
            }
        });
    }

    public static FollowViewHolder createViewHolder(ViewGroup parent){
        View view = View.inflate(parent.getContext(), R.layout.yl_follow_viewholder, null);
        return new FollowViewHolder(view);
    }

    /**
     * Returns this so the call can be chained onto createViewHolder.
     */
    public FollowViewHolder setOnClickListener(OnItemViewClickListener listener) {
        clickListener = listener;
        return this;
    }

    private ImageView avatar;
    private TextView nickname;
    private TextView desc;
    private ImageView follow;

    public void bindData(Provider provider) {
        ImageLoader.loadCpRound(avatar, provider.getAvatar());
        nickname.setText(provider.getName());
        if (TextUtils.isEmpty(provider.getAword())) {
            // Fallback text shown when the creator's tagline is null or empty.
            desc.setText("这个人很懒，什么都没有留下～");
        } else {
            desc.setText(provider.getAword());
        }
        updateFollow(provider.isFollowd());
    }

    public void updateFollow(boolean isFollow) {
        // The icon shows the action a tap will take, so a followed creator gets the unfollow icon.
        if (isFollow) {
            follow.setImageResource(R.drawable.yl_icon_unfollow);
        } else {
            follow.setImageResource(R.drawable.yl_icon_follow);
        }
    }

    public interface OnItemViewClickListener {
        void onClick(View view, int pos);
    }
}
