/*
 * Full-screen list of the replies under one comment, with paging, liking and deleting.
 * onActivityCreated builds a CommentDetailPresenter, puts the RecyclerView behind a MultiAdapter
 * wrapped by a LoadMoreAdapter, then requests the first page for the comment passed in the
 * arguments. The presenter owns the reply list and calls back through notifyDataChanged,
 * notifyDataDel and showError. The same parent entity is reused for the first load, retry, footer
 * taps and paging on scroll. Row actions arrive through CommentListener and reach the presenter
 * only after a login check or a delete confirmation.
 */
package com.draralio.sdk.ui.comment.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.CommentListener;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.CustomDialog;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

public class CommentDetailFragment extends BaseFragment implements CommentDetailContract.View, CommentListener {

    private Context mContext;
    private CommentDetailPresenter mPresenter;
    private View mRootView;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private View mClose;
    private MultiAdapter mAdapter;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LoadMoreView mLoadMoreView;
    /**
     * Parent comment read from the arguments; every reply request is made for it.
     */
    private VideoCommentEntity mOldEntity;

    public static CommentDetailFragment newInstance(VideoCommentEntity data) {
        CommentDetailFragment commentDetailFragment = new CommentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        commentDetailFragment.setArguments(bundle);
        return commentDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yl_fragment_comment_detail, null);
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be created before initViews, which fills the adapter from mPresenter.getList(). The
        // arguments are read only afterwards, right before the first request.
        mPresenter = new CommentDetailPresenter(mContext, this);
        initViews();
        initListeners();
        mPresenter.onCreate();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mOldEntity = (VideoCommentEntity) bundle.getSerializable("data");
        }
        mPresenter.getReplyList(mOldEntity);
    }

    private void initViews() {
        mClose = mRootView.findViewById(R.id.ic_close_comment);
        mRecyclerView = mRootView.findViewById(R.id.rv_video);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLoadingView = mRootView.findViewById(R.id.loading_view);
        mLoadingView.setEmpty("没有评论");
        mLoadingView.setEmptyDrawable(R.drawable.yl_ui_comment_empty);
        mLoadingView.dismiss();

        mAdapter = new MultiAdapter();
        // Rows report like and delete taps back to this fragment through the listener set here.
        CommentDetailViewHolder commentViewHolder = new CommentDetailViewHolder();
        commentViewHolder.setCommentListener(this);
        mAdapter.register(commentViewHolder);

        mLoadMoreView = new LoadMoreView(mContext);
        // The wrapper places mLoadMoreView around the row adapter. All the notify methods below go
        // to this wrapper, not to mAdapter.
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);

        mAdapter.set(mPresenter.getList());
        mRecyclerView.setAdapter(mLoadMoreAdapter);

        mLoadingView = mRootView.findViewById(R.id.loading_view);
        // Shown as the full-screen loading state until the first page arrives; notifyDataChanged
        // or showError then dismisses it.
        mLoadingView.show();
    }

    private void initListeners() {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal looks the fragment up by its simple class name, so it must have been
                // added under that tag.
                FragmentUtil.remove(getFragmentManager(), CommentDetailFragment.class.getSimpleName());
            }
        });

        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry shows the loading state again and requests replies for the same parent.
                mLoadingView.show();
                mPresenter.getReplyList(mOldEntity);
            }
        });

        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPresenter.getReplyList(mOldEntity);
            }

            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                // A null or empty presenter list counts as having no data.
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int type) {
                // 1: loading, 2: no more data, 3: hide
                switch (type) {
                    case 1:
                        mLoadMoreView.show(LoadMoreView.Type.LOADING);
                        break;
                    case 2:
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    case 3:
                        mLoadMoreView.dismiss();
                        break;
                }
            }
        });
        // Tapping the footer switches it to loading and requests the next page.
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.getReplyList(mOldEntity);
            }
        });
    }

    /**
     * Nothing is stored here because the presenter is built directly in onActivityCreated.
     */
    @Override
    public void setPresenter(CommentDetailContract.Presenter presenter) {
    }

    @Override
    public void notifyDataChanged() {
        mLoadingView.dismiss();
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged(int position) {
        mLoadMoreAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyDataDel(int position, VideoCommentEntity entity) {
        // Only the position is used; the removed entity is not needed to update the list.
        mLoadMoreAdapter.notifyItemRemoved(position);
    }

    @Override
    public void showError(LoadingView.Type type) {
        mLoadingView.dismiss();
        // If replies are already shown, the error only turns the footer into its no-data state so
        // those replies stay visible. For example, a failure on page 2 keeps the first 10 rows.
        // With an empty list the full-screen error of the given type is shown.
        if (!mPresenter.getList().isEmpty()) {
            mLoadMoreView.show(LoadMoreView.Type.NODATA);
        } else {
            mLoadingView.show(type);
        }
    }

    @Override
    public void onLike(VideoCommentEntity entity, int position) {
        // Liking requires login; otherwise only a toast is shown.
        if (!YLUser.getInstance().isLogin()) {
            ToastUtil.show(mContext, R.string.yl_like_comment_must_login);
        } else {
            mPresenter.likeComment(entity, position);
        }
    }

    /**
     * Left empty, so reply taps in this list do nothing.
     */
    @Override
    public void onReply(VideoCommentEntity entity, int position) {
    }

    @Override
    public void onAllReply(VideoCommentEntity entity, int position) {
    }

    @Override
    public void onDel(VideoCommentEntity entity, int position) {
        showDelDialog(entity, position);
    }

    private void showDelDialog(final VideoCommentEntity commentEntity, final int position) {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setTitle(mContext.getString(R.string.yl_del_comment))
                .setMessage(null)
                .setOk(mContext.getString(R.string.yl_ok))
                .setCancel(mContext.getString(R.string.yl_cancel))
                .setListener(new CustomDialog.Listener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The dialog closes first. The presenter then deletes using the row
                        // position captured when the dialog was opened.
                        dialog.cancel();
                        mPresenter.delComment(commentEntity, position);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        // Null-guarded before cancelling.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                }).show();
    }
}
