/*
 * Maps ad entities in a RecyclerView list to ad view holders. getType reads the item from the
 * subclass's getList and turns its source style into a view type. Styles "1", "2", "4", "5" and
 * "6" give 101, 102, 104, 105 and 106, any other or missing style gives 107, and non-ad items give
 * -99. onCreateHolder turns these types back into holders and takes 107 from createDefaultHolder.
 * onBindHolder binds only AdViewHolder instances and returns false for any other holder.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;

import java.util.List;

/**
 * 传入广告ViewType返回广告Holder
 */
public abstract class AdOnCreateViewHolderListener implements OnCreateHolderListener {

    @Override
    public final RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Types with no branch, such as 103 or -99, return null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 101) {
            holder = FeedLeftImageHolder.createViewHolder(parent);
        } else if (viewType == 102) {
            holder = FeedRightImageHolder.createViewHolder(parent);
        } else if (viewType == 104) {
            holder = FeedBigImageHolder.createViewHolder(parent);
        } else if (viewType == 105) {
            holder = FeedBottomImageHolder.createViewHolder(parent);
        } else if (viewType == 106) {
            holder = FeedBottomVideoHolder.createViewHolder(parent);
        } else if (viewType == 107) {
            // Default holders skip scaling; because the base createDefaultHolder returns null,
            // type 107 gets no holder unless a subclass overrides it.
            holder = createDefaultHolder(parent);
            if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).needScale = false;
            }
        }

        // Every ad holder takes needPlayIcon from this listener, which subclasses can override.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).needPlayIcon = needPlayIcon();
        }
        return holder;
    }

    public boolean needPlayIcon() {
        return true;
    }

    /**
     * return default holder
     *
     * @param parent parent view
     * @return ViewHolder
     */
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object data) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).onBindViewHolder(position, data);
            // true tells the caller that the row was bound here.
            return true;
        }
        return false;
    }

    @Override
    public int getType(int position) {
        Object data = getList().get(position);
        if (data instanceof AdEntity) {
            // A missing source or style falls back to the default type.
            if (((AdEntity) data).getAdSource() == null || ((AdEntity) data).getAdSource().getStyle() == null) {
                return 107;
            }
            if ("1".equals(((AdEntity) data).getAdSource().getStyle())) {
                return 101;
            } else if ("2".equals(((AdEntity) data).getAdSource().getStyle())) {
                return 102;
            } else if ("4".equals(((AdEntity) data).getAdSource().getStyle())) {
                return 104;
            } else if ("5".equals(((AdEntity) data).getAdSource().getStyle())) {
                return 105;
            } else if ("6".equals(((AdEntity) data).getAdSource().getStyle())) {
                return 106;
            }
            return 107;
        }
        return -99;
    }

    /**
     * List that getType indexes with the adapter position.
     */
    public abstract List getList();
}
