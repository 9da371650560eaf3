/*
 * Backs a horizontal strip of related videos. Each item shows a PlayData title and still image,
 * sized from the layout manager's width, and a tap hands the item's PlayData to the registered
 * OnItemClickListener. The list is kept as the same reference that was passed in, and a null list
 * counts as empty.
 */
package com.draralio.sdk.player.views;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.player.R;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.uibase.ylglide.Glide;

import java.util.List;

public class PlayDoneRelateAdapter extends RecyclerView.Adapter<PlayDoneRelateAdapter.MediaViewHolder> {
    /**
     * Used only for its current width when sizing items.
     */
    private final LinearLayoutManager mLinearLayoutManager;
    private List<PlayData> mList;
    private OnItemClickListener mOnItemClickListener;

    public PlayDoneRelateAdapter(LinearLayoutManager linearLayoutManager, List<PlayData> list) {
        mList = list;
        mLinearLayoutManager = linearLayoutManager;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yl_mp_item_relate, parent, false);
        final MediaViewHolder viewHolder = new MediaViewHolder(view);
        // The listener is looked up at click time, so a listener set after binding still receives
        // taps. The position is also read at click time, so it follows any later moves of the
        // item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(mList.get(position));
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        PlayData info = mList.get(position);
        holder.title.setText(info.getTitle());
        // three items per row, 16:9 thumbnails
        final int w = mLinearLayoutManager.getWidth() / 3;
        final float h = 1f * w * 9 / 16;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, (int) h);
        holder.still.setLayoutParams(params);
        final RecyclerView.LayoutParams params1 = new RecyclerView.LayoutParams(w, (int) h + FSScreen.dip2px(holder.title.getContext(), 30));
        holder.itemView.setLayoutParams(params1);
        Glide.with(holder.itemView.getContext()).load(info.getStill()).into(holder.still);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView still;
        TextView title;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            still = (ImageView) itemView.findViewById(R.id.yl_player_relate_still);
            title = (TextView) itemView.findViewById(R.id.yl_player_relate_title);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(PlayData playData);
    }
}
