/*
 * Supplies the placeholder row for an empty comment list: it inflates yl_item_no_comment into a
 * CommentViewHolder.InnerViewHolder and binds nothing, so the row shows the layout exactly as
 * inflated and the NoCommentEntity is ignored.
 */
package com.draralio.sdk.ui.comment.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.comment.NoCommentEntity;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;

/**
 * 暂无评论
 */

public class NoCommentViewHolder extends ItemViewHolder<NoCommentEntity, CommentViewHolder.InnerViewHolder> {

    @Override
    public CommentViewHolder.InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int itemType) {
        View view = inflater.inflate(R.layout.yl_item_no_comment, parent, false);
        return new CommentViewHolder.InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder.InnerViewHolder holder, int position, NoCommentEntity entity) {
    }
}
