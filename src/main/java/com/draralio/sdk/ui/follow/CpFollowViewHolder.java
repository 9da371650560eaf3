/*
 * Shows one followed provider in the follow screen's horizontal header row and opens that
 * provider's detail screen when tapped. onCreateViewHolder attaches the click listener once per
 * holder, and onBindViewHolder stores the bound Provider as a tag on the item view. The listener
 * reads that tag at click time, so a recycled holder opens the provider it currently shows rather
 * than the one it was created for.
 */
package com.draralio.sdk.ui.follow;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class CpFollowViewHolder extends ItemViewHolder<Provider, CpFollowViewHolder.InnerViewHolder> {
    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        final View v = layoutInflater.inflate(R.layout.yl_follow_head_holder,viewGroup,false);
        final InnerViewHolder holder = new InnerViewHolder(v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set in onBindViewHolder under the same R.id.yl_cp key, so a click before any
                // bind would get null here.
                Provider cpInfo = (Provider) holder.itemView.getTag(R.id.yl_cp);
                // The third argument is the provider type modulo 2. For example, type 3 passes 1
                // and type 4 passes 0, while a negative odd type would pass -1.
                CpDetailActivity.start(view.getContext(), cpInfo,cpInfo.getType() % 2);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder innerViewHolder, int position, Provider provider) {
        innerViewHolder.nickname.setText(provider.getName());
        ImageLoader.loadCpRound(innerViewHolder.avatar, provider.getAvatar());
        innerViewHolder.itemView.setTag(R.id.yl_cp,provider);
        // getTextAuthorColor is used as a color resource id and resolved against this view's
        // context on every bind, not once when the holder is created.
        innerViewHolder.nickname.setTextColor(ContextCompat.getColor(innerViewHolder.nickname.getContext(), FeedConfig.getInstance().getTextAuthorColor()));
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;

        public InnerViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.image_avatar);
            nickname = itemView.findViewById(R.id.nick_name);
        }
    }
}
