/*
 * Binds one reply entry into a row and routes taps on it to a CommentListener. onCreateViewHolder
 * inflates the row layout and caches its child views in InnerViewHolder. onBindViewHolder fills
 * those views from the entity and attaches a fresh ItemClick that holds that entity and holder. At
 * tap time ItemClick reads the holder's adapter position and calls the listener method matching
 * the tapped view's id.
 */
package com.draralio.sdk.ui.comment.detail;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.CommentListener;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

public class CommentDetailViewHolder extends ItemViewHolder<VideoCommentEntity, CommentDetailViewHolder.InnerViewHolder> {

    /**
     * May be null or set later; ItemClick reads it at tap time, and taps are ignored while it is
     * null.
     */
    private CommentListener mCommentListener;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_comment_detail, parent, false);
        InnerViewHolder holder = new InnerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, VideoCommentEntity entity) {
        holder.entity = entity;
        // The avatar is loaded as a rounded image into the header view.
        ImageLoader.loadCpRound(holder.mHeaderIv, entity.getAvatar());
        holder.mCommentTv.setText(entity.getContent());
        holder.mNameTv.setText(entity.getNickname());
        holder.mTimeTv.setText(entity.getCreate_time());

        // A new click handler is made on each bind, so a recycled row's taps always refer to the
        // entity bound last.
        ItemClick itemClick = new ItemClick(entity, holder);
        // The icon shows the liked state, and the count is shown as a plain number.
        holder.mLikeIv.setImageResource(entity.isLike() ? R.drawable.yl_ic_liked : R.drawable.yl_ic_like);
        holder.mLikeLayout.setOnClickListener(itemClick);
        holder.mLikeTv.setText(String.valueOf(entity.getLike_num()));
        holder.mDelBtn.setOnClickListener(itemClick);
        // The delete button shows only when the entry's user id equals the current user's hash.
        // TextUtils.equals treats two nulls as equal, so the button also shows in that case.
        holder.mDelBtn.setVisibility(TextUtils.equals(entity.getUser_id(), YLUser.getInstance().getUserHash()) ? View.VISIBLE : View.GONE);
    }

    public void setCommentListener(CommentListener mCommentListener) {
        this.mCommentListener = mCommentListener;
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;
        private ImageView mHeaderIv;
        private TextView mCommentTv;
        private TextView mTimeTv;

        private LinearLayout mLikeLayout;
        private ImageView mLikeIv;
        private View mDelBtn;
        /**
         * Holds the entity from the latest bind of this row.
         */
        private VideoCommentEntity entity;
        public TextView mLikeTv;

        public InnerViewHolder(View view) {
            super(view);
            mNameTv = (TextView) itemView.findViewById(R.id.tv_name);
            mHeaderIv = (ImageView) itemView.findViewById(R.id.iv_header);
            mCommentTv = (TextView) itemView.findViewById(R.id.tv_comment);
            mTimeTv = (TextView) itemView.findViewById(R.id.tv_time);

            mLikeLayout = (LinearLayout) view.findViewById(R.id.layout_like);
            mLikeIv = (ImageView) view.findViewById(R.id.iv_like);
            mLikeTv = (TextView) view.findViewById(R.id.tv_like);
            mDelBtn = view.findViewById(R.id.btn_del);
        }
    }

    class ItemClick implements View.OnClickListener {
        private VideoCommentEntity mEntity;
        private InnerViewHolder mHolder;

        public ItemClick(VideoCommentEntity entity, InnerViewHolder holder) {
            mEntity = entity;
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            if (mCommentListener != null) {
                // The position is read at tap time, so it reflects earlier insertions and
                // removals. It is RecyclerView.NO_POSITION (-1) when the holder is no longer bound
                // to the adapter.
                int position = mHolder.getAdapterPosition();
                if (v.getId() == R.id.layout_like) {
                    // Taps on an already-liked entry are dropped, so no second like request is
                    // sent.
                    if (mEntity.isLike()) {
                        return;
                    }
                    mCommentListener.onLike(mEntity, position);
                }
                if (v.getId() == R.id.btn_reply) {
                    mCommentListener.onReply(mEntity, position);
                }
                if (v.getId() == R.id.tv_all_reply) {
                    mCommentListener.onAllReply(mEntity, position);
                }
                if (v.getId() == R.id.btn_del) {
                    mCommentListener.onDel(mEntity, position);
                }
            }
        }
    }

}
