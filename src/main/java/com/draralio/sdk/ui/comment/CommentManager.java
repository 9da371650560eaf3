/*
 * Drives a comment list in a RecyclerView for one video: it wires a CommentPresenter to a
 * MultiAdapter wrapped in a LoadMoreAdapter, serves as the view the presenter reports back to, and
 * handles the like, reply, show-all-replies and delete actions raised by CommentViewHolder.
 * Instances come from Builder; the RecyclerView and Context must be set before request(), which
 * creates the presenter, builds the adapters, starts the first fetch and then attaches the retry
 * and load-more listeners. The presenter's list is the shared data: the adapter is given it, and
 * onDismiss edits it directly when a reply is posted.
 */
package com.draralio.sdk.ui.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.add.AddCommentFragment;
import com.draralio.sdk.ui.comment.detail.CommentDetailFragment;
import com.draralio.sdk.ui.comment.list.CommentContract;
import com.draralio.sdk.ui.comment.list.CommentPresenter;
import com.draralio.sdk.ui.comment.list.CommentViewHolder;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.CustomDialog;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

public class CommentManager implements CommentContract.View, CommentListener, AddCommentFragment.OnDismissListener{

    private Context mContext;
    private String  mVideoId;

    private RecyclerView mRecyclerView;
    private LoadingView  mLoadingView;
    private LoadMoreView mLoadMoreView;
    private FragmentManager mFragmentManager;

    private MultiAdapter        mAdapter;
    private LoadMoreAdapter     mLoadMoreAdapter;

    private CommentPresenter mPresenter;

    /**
     * Read only in initViews, so setCommentType must be called before request() to reach the view
     * holder.
     */
    private int commentType  = 2;
    /**
     * Container view id for the detail fragment; 0 disables onAllReply.
     */
    private int detailId;


    /**
     * Order matters: the presenter must exist before initViews reads its list, and the listeners
     * are attached after the first fetch is started. Calling it again builds a fresh presenter and
     * fresh adapters.
     */
    public void request(String videoId){
        mVideoId = videoId;
        mPresenter = new CommentPresenter(mContext,this);
        initViews();
        mPresenter.onCreate();
        mPresenter.getCommentList(mVideoId);
        initListeners();
    }


    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }


    public void setLoadingView(LoadingView loadingView) {
        this.mLoadingView = loadingView;
    }


    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }


    public Context getContext() {
        return mContext;
    }


    public void setContext(Context context) {
        this.mContext = context;
    }


    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }


    public void setCommentType(int commentType){
        this.commentType = commentType;
    }


    /**
     * Gives the loading view its empty-state setup and hides it, registers one CommentViewHolder
     * that reports clicks back here, and installs the load-more wrapper as the RecyclerView's
     * adapter; mRecyclerView must be non-null.
     */
    private void initViews(){
        if (mLoadingView != null){
            // Empty-state text and image for the loading view.
            mLoadingView.setEmpty("\u6ca1\u6709\u8bc4\u8bba");
            mLoadingView.setEmptyDrawable(R.drawable.yl_ui_comment_empty);
            mLoadingView.dismiss();
        }

        mAdapter = new MultiAdapter();
        CommentViewHolder commentViewHolder = new CommentViewHolder();
        commentViewHolder.setCommentListener(this);
        commentViewHolder.setCommentType(commentType);
        mAdapter.register(commentViewHolder);

        mLoadMoreView = new LoadMoreView(mContext);
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter,mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);
        mAdapter.set(mPresenter.getList());

        // The wrapper, not mAdapter, is attached, so every notify call in this class goes through
        // mLoadMoreAdapter.
        mRecyclerView.setAdapter(mLoadMoreAdapter);
    }

    private void initListeners() {
        if (mLoadingView != null){
            // Retry shows the loading view again and repeats the same fetch.
            mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
                @Override
                public void onRetry() {
                    mLoadingView.show();
                    mPresenter.getCommentList(mVideoId);
                }
            });
        }

        // Load-more reuses the same getCommentList call as the first load and the retry.
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPresenter.getCommentList(mVideoId);
            }


            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                // True for a null or an empty list.
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int status) {
                // Only statuses 2 and 3 change the footer: 2 shows the NODATA footer, 3 hides it;
                // any other status is ignored.
                switch (status){
                    case 2:
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    case 3:
                        mLoadMoreView.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // Tapping the footer shows its loading state and fetches again.
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.getCommentList(mVideoId);
            }
        });
    }

    @Override
    public void notifyDataChanged(int startPos, int size) {
        if (mLoadingView != null){
            mLoadingView.dismiss();
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadMoreAdapter.notifyItemRangeInserted(startPos,size);
    }

    @Override
    public void notifyDataChanged(int position) {
        mLoadMoreAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyDataDel(int position, VideoCommentEntity commentEntity) {
        mLoadMoreAdapter.notifyItemRemoved(position);
    }

    @Override
    public void showError(LoadingView.Type type) {
        if (mLoadingView != null){
            mLoadingView.dismiss();
        }

        if (!mPresenter.getList().isEmpty()){
            mLoadMoreView.show(LoadMoreView.Type.NODATA);
        } else {
            if (mLoadingView != null){
                mLoadingView.show(type);
            }
            mLoadMoreView.show(LoadMoreView.Type.NODATA);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(CommentContract.Presenter presenter) {

    }

    @Override
    public void onLike(VideoCommentEntity commentEntity, int position){
        // Without a login, a toast is shown and the presenter is never called.
        if (!YLUser.getInstance().isLogin()){
            ToastUtil.show(mContext, R.string.yl_like_comment_must_login);
            return;
        }

        mPresenter.likeComment(commentEntity, position);
    }

    @Override
    public void onReply(VideoCommentEntity commentEntity, int position) {
        if (!YLUser.getInstance().isLogin()){
            ToastUtil.show(mContext, R.string.yl_comment_must_login);
            return;
        }
        // The reply sheet needs a FragmentManager; without one the tap does nothing. This manager
        // is the sheet's dismiss listener, so onDismiss receives the posted reply.
        if (mFragmentManager != null){
            AddCommentFragment addCommentFragment = AddCommentFragment.newInstance(commentEntity);
            addCommentFragment.setOnDismissListener(this);
            addCommentFragment.show(mFragmentManager, AddCommentFragment.class.getSimpleName());
        }
    }

    @Override
    public void onAllReply(VideoCommentEntity commentEntity, int position) {
        // A detailId of 0 means no container was given, so the detail fragment is not opened.
        // FragmentUtil.add tags it with its simple class name, which is the tag
        // CommentManagerHelper.canBack removes.
        if (detailId != 0){
            FragmentUtil.add(detailId, mFragmentManager, CommentDetailFragment.newInstance(commentEntity));
        }
    }


    @Override
    public void onDel(final VideoCommentEntity commentEntity, final int position) {
        showDelDialog(commentEntity, position);
    }

    /**
     * Deletion runs only from the positive button; the dialog is cancelled first, then the
     * presenter deletes the comment at the given position.
     */
    private void showDelDialog(final VideoCommentEntity commentEntity, final int position) {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setTitle(mContext.getString(R.string.yl_del_comment))
                .setMessage(null)
                .setOk(mContext.getString(R.string.yl_ok))
                .setCancel(mContext.getString(R.string.yl_cancel))
                .setListener(new CustomDialog.Listener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.cancel();
                        mPresenter.delComment(commentEntity, position);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                })
                .show();
    }


    @Override
    public void onDismiss(int position, VideoCommentEntity baseCommentEntity, VideoCommentEntity replyEntity) {
        if (replyEntity != null){
            if ( baseCommentEntity != null && mPresenter.getList().contains(baseCommentEntity)){
                int index = mPresenter.getList().indexOf(baseCommentEntity);
                baseCommentEntity.getReply().add(replyEntity);
                baseCommentEntity.setReply_num(baseCommentEntity.getReply_num() + 1);
                notifyDataChanged(index);
            } else if(mPresenter.getList() != null){
                mPresenter.getList().add(0, replyEntity);
                if (mLoadingView != null){
                    mLoadingView.dismiss();
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                mLoadMoreAdapter.notifyItemInserted(0);
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Private, so instances come only from Builder.
     */
    private CommentManager(){}


    /**
     * Collects the views and the detail container id and copies them onto a new CommentManager;
     * commentType keeps its default and the video id is passed later to request().
     */
    public static class Builder{
        private Context context;
        private FragmentManager fragmentManager;
        private RecyclerView recyclerView;
        private LoadingView loadingView;
        private int detailId;
        private String videoId;

        public Builder setContext(Context context){
            this.context = context;
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager){
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setRecycler(RecyclerView recyclerView){
            this.recyclerView = recyclerView;
            return this;
        }


        public Builder setLoadingView(LoadingView loadingView){
            this.loadingView = loadingView;
            return this;
        }

        public Builder setDetailId(int detailId){
            this.detailId = detailId;
            return this;
        }


        public CommentManager build(){
            CommentManager commentManager = new CommentManager();
            commentManager.setContext(context);
            commentManager.setFragmentManager(fragmentManager);
            commentManager.setRecyclerView(recyclerView);
            commentManager.setLoadingView(loadingView);
            commentManager.setDetailId(detailId);
            return commentManager;
        }
    }

}
