/*
 * Binds one VideoCommentEntity to a comment row inflated from yl_item_comment: avatar, text,
 * nickname, time, a preview of up to two replies, like state and count, and a delete button.
 * onCreateViewHolder builds an InnerViewHolder that looks up each child view once, and
 * onBindViewHolder fills it and attaches a fresh ItemClick on every bind. ItemClick forwards like,
 * reply, see-all and delete clicks to the CommentListener set through setCommentListener. That
 * listener and commentType are fields of this one instance, so every row it binds shares them.
 */
package com.draralio.sdk.ui.comment.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.sdk.entity.comment.CommentEntity;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.CommentListener;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

/**
 * 评论列表
 */

public class CommentViewHolder extends ItemViewHolder<VideoCommentEntity, CommentViewHolder.InnerViewHolder> {

    /**
     * Compared against 1 in onBindViewHolder: values above 1 show the like and reply controls, and
     * others hide them. Of the CommentConfig.CommentType values, only SHOW_COMMENT_ALL (2) is
     * above 1, and the default 2 shows them.
     */
    private int commentType = 2;//评论列表类型

    /**
     * Takes effect on each row's next bind; rows already on screen keep their current visibility
     * until rebound.
     */
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int itemType) {
        // attachToRoot is false so the RecyclerView adds the row itself; parent is passed so the
        // XML layout params are applied.
        View view = inflater.inflate(R.layout.yl_item_comment, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, final VideoCommentEntity entity) {
        // Stored on the holder; click handling uses the entity captured in ItemClick instead.
        holder.entity = entity;
        ImageLoader.loadCpRound(holder.mHeaderIv, entity.getAvatar());
        holder.mCommentTv.setText(entity.getContent());
        holder.mNameTv.setText(entity.getNickname());
        holder.mTimeTv.setText(entity.getCreate_time());

        // 更新评论回复信息
        if (entity.getReply_num() == 0) {
            // Zero replies: the preview is hidden and the button keeps the plain reply label.
            holder.mReplyLayout.setVisibility(View.GONE);
            holder.mReplyBtn.setText(R.string.yl_reply_ta);
        } else if (entity.getReply() != null && entity.getReply().size() > 0) {
            holder.mReplyLayout.setVisibility(View.VISIBLE);
            holder.mReplyBtn.setText(R.string.yl_reply_ta);
            // Branches on how many replies were delivered, not on reply_num. Example: reply_num 5
            // with a list of 3 takes the default branch, shows the first two and formats 5 into
            // the see-all text; reply_num 5 with a list of 1 shows one reply and no see-all link.
            switch (entity.getReply().size()) {
                case 1:
                    updateReply(holder.itemView.getContext(), holder.mReplyOne, entity.getReply().get(0));
                    visibleReply(holder, View.VISIBLE, View.GONE, View.GONE);
                    break;
                case 2:
                    updateReply(holder.itemView.getContext(), holder.mReplyOne, entity.getReply().get(0));
                    updateReply(holder.itemView.getContext(), holder.mReplyTwo, entity.getReply().get(1));
                    visibleReply(holder, View.VISIBLE, View.VISIBLE, View.GONE);
                    break;
                default:
                    updateReply(holder.itemView.getContext(), holder.mReplyOne, entity.getReply().get(0));
                    updateReply(holder.itemView.getContext(), holder.mReplyTwo, entity.getReply().get(1));
                    holder.mAllReplyTv.setText(String.format(holder.itemView.getContext().getString(R.string.yl_see_all_reply), entity.getReply_num()));
                    visibleReply(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                    break;
            }
        } else {
            holder.mReplyLayout.setVisibility(View.GONE);
            // Reached when reply_num is positive but the list is null or empty, so the count goes
            // on the reply button instead of into a preview.
            holder.mReplyBtn.setText(String.format(holder.itemView.getContext().getString(R.string.yl_n_reply), entity.getReply_num()));
        }

        // Runs after the reply branches, so hiding the reply button here overrides whichever label
        // was set above.
        if (commentType > 1) {
            holder.mLikeLayout.setVisibility(View.VISIBLE);
            holder.mReplyBtn.setVisibility(View.VISIBLE);
        } else {
            holder.mLikeLayout.setVisibility(View.GONE);
            holder.mReplyBtn.setVisibility(View.GONE);
        }

        // A new listener per bind captures this entity and holder, so a recycled row never reports
        // the comment it showed before.
        ItemClick click = new ItemClick(entity, holder);
        // Icon and count are reset on every bind because recycled rows keep whatever the previous
        // entity set.
        holder.mLikeIv.setImageResource(entity.isLike() ? R.drawable.yl_ic_liked : R.drawable.yl_ic_like);
        holder.mAllReplyTv.setOnClickListener(click);
        holder.mLikeLayout.setOnClickListener(click);
        holder.mLikeTv.setText(String.valueOf(entity.getLike_num()));
        holder.mReplyBtn.setOnClickListener(click);
        holder.mDelBtn.setOnClickListener(click);
        // Delete is offered only when the comment's user_id equals YLUser's current user hash;
        // TextUtils.equals treats two nulls as equal and one null as unequal.
        holder.mDelBtn.setVisibility(TextUtils.equals(entity.getUser_id(), YLUser.getInstance().getUserHash()) ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新回复信息
     */
    private void updateReply(Context context, TextView textView, CommentEntity entity) {
        // Renders as "nickname: content"; a null reply leaves the view's existing text in place.
        if (entity != null)
            textView.setText(entity.getNickname() + ": " + entity.getContent());
    }

    /**
     * 回复列表显示或隐藏
     */
    private void visibleReply(InnerViewHolder holder, int visble1, int visble2, int visbleAll) {
        // Callers pass View.VISIBLE or View.GONE for the first reply, the second reply and the
        // see-all link, in that order.
        holder.mReplyOne.setVisibility(visble1);
        holder.mReplyTwo.setVisibility(visble2);
        holder.mAllReplyTv.setVisibility(visbleAll);
    }

    /**
     * 评论点击监听
     */
    class ItemClick implements View.OnClickListener {
        private VideoCommentEntity mEntity;
        private InnerViewHolder mHolder;

        public ItemClick(VideoCommentEntity entity, InnerViewHolder holder) {
            mEntity = entity;
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, every click is dropped.
            if (mCommentListener != null) {
                // Read at click time, so it reflects moves since binding; RecyclerView returns
                // NO_POSITION (-1) when the holder has no current adapter position.
                int position = mHolder.getAdapterPosition();
                if (v.getId() == R.id.layout_like) {
                    // Clicks on an already liked comment are ignored, so this row never sends an
                    // unlike.
                    if (mEntity.isLike()) {
                        return;
                    } else {
                        mCommentListener.onLike(mEntity, position);
                    }
                }
                // Each view carries one id, so at most one of these calls runs per click.
                if (v.getId() == R.id.btn_reply)
                    mCommentListener.onReply(mEntity, position);
                if (v.getId() == R.id.tv_all_reply)
                    mCommentListener.onAllReply(mEntity, position);
                if (v.getId() == R.id.btn_del)
                    mCommentListener.onDel(mEntity, position);
            }
        }
    }

    /**
     * Caches each child view once per row; NoCommentViewHolder reuses this class for its own
     * layout.
     */
    public static class InnerViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;
        private ImageView mHeaderIv;
        private TextView mCommentTv;
        private TextView mTimeTv;
        private TextView mReplyBtn;
        private LinearLayout mReplyLayout;
        private TextView mReplyOne;
        private TextView mReplyTwo;
        private TextView mAllReplyTv;
        private LinearLayout mLikeLayout;
        private ImageView mLikeIv;
        public TextView mLikeTv;
        private View mDelBtn;

        private VideoCommentEntity entity;

        public InnerViewHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.tv_name);
            mHeaderIv = (ImageView) itemView.findViewById(R.id.iv_header);
            mCommentTv = (TextView) itemView.findViewById(R.id.tv_comment);
            mTimeTv = (TextView) itemView.findViewById(R.id.tv_time);
            mReplyBtn = (TextView) itemView.findViewById(R.id.btn_reply);
            mReplyLayout = (LinearLayout) itemView.findViewById(R.id.layout_reply);
            mReplyOne = (TextView) itemView.findViewById(R.id.tv_reply_1);
            mReplyTwo = (TextView) itemView.findViewById(R.id.tv_reply_2);
            mAllReplyTv = (TextView) itemView.findViewById(R.id.tv_all_reply);
            mLikeLayout = (LinearLayout) itemView.findViewById(R.id.layout_like);
            mLikeIv = (ImageView) itemView.findViewById(R.id.iv_like);
            mLikeTv = (TextView) itemView.findViewById(R.id.tv_like);
            mDelBtn = itemView.findViewById(R.id.btn_del);
        }
    }

    // regin Listener
    private CommentListener mCommentListener;

    /**
     * ItemClick reads this field at click time, so replacing the listener also changes where
     * clicks on rows already on screen go.
     */
    public void setCommentListener(CommentListener commentListener) {
        mCommentListener = commentListener;
    }
    // endregin
}
