/*
 * Binds MediaInfo items into a card with a cover, title, provider name, avatar and like count,
 * inside a RecyclerView-backed list through ItemViewHolder. onCreateViewHolder inflates the card
 * and sets the avatar click handler once. onBindViewHolder fills the card for each item and stores
 * the item as a tag on the avatar container, which the click handler reads later to open the
 * provider's detail page. setLayoutManager has to be called before any bind, because the cover
 * size comes from the layout manager's width.
 */
package com.draralio.sdk.ui.littlevideo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KSLittleVideoViewHolder extends ItemViewHolder<MediaInfo, KSLittleVideoViewHolder.InnerViewHolder> {

    private RecyclerView.LayoutManager mLayoutManager;
    private List<Integer> colorList = new ArrayList<>();

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_qsvideoview, parent, false);
        final InnerViewHolder holder = new InnerViewHolder(view);
        // The listener is set once per created holder, so it reads the current item from the tag
        // at click time instead of capturing one; before the first bind there is no MediaInfo tag
        // and the click does nothing.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = holder.avatarContainer.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    Provider provider = ((MediaInfo) object).getProvider();
                    CpDetailActivity.start(v.getContext(), provider, 0);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, MediaInfo item) {
        // A null item leaves the view showing whatever it was last bound to.
        if (item == null) return;
        holder.mediaInfo = item;
        // 固定图片大小
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        // The cover takes half the list width at a 1.46 height ratio, e.g. a width of 1080 gives
        // 540 wide by (int) 788.4 = 788 high.
        int width = mLayoutManager.getWidth();
        params.width = width / 2;
        params.height = (int) (params.width * 1.46);
        holder.cover.setLayoutParams(params);
        holder.title.setText(item.getTitle());
        ImageLoader.load(holder.cover, item.getImage());

        if (item.getProvider() != null) {
            holder.cpName.setVisibility(View.VISIBLE);
            holder.cpName.setText(item.getProvider().getName());
            ImageLoader.loadCpRound(holder.avatar, item.getProvider().getAvatar());
        } else {
            holder.cpName.setVisibility(View.GONE);
        }

        // 点赞数
        holder.likeCount.setText(YLMathUtil.toRoundString(item.getLike_num()));
        // Written on every bind so that a recycled view's avatar click opens the provider of its
        // current item, not an earlier one.
        holder.avatarContainer.setTag(R.id.yl_media, item);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    /**
     * Caches the card's child views, looked up by id once in the constructor, so binding does no
     * view lookups.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        public MediaInfo mediaInfo;
        public TextView title;
        public ImageView cover;
        public ViewGroup stillLayout;
        public ImageView play;
        public TextView cpName;
        public TextView likeCount;
        public ImageView avatar;
        public RelativeLayout avatarContainer;

        public InnerViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            cover = (ImageView) view.findViewById(R.id.cover);
            stillLayout = (ViewGroup) view.findViewById(R.id.layout_content);
            play = (ImageView) view.findViewById(R.id.ic_play);
            cpName = (TextView) view.findViewById(R.id.cpname);
            likeCount = (TextView) view.findViewById(R.id.tv_like_count);
            avatar = (ImageView) view.findViewById(R.id.ic_head);
            avatarContainer = (RelativeLayout) view.findViewById(R.id.rl_head);
        }
    }
}
