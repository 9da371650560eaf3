/*
 * Hosts the comment list for one video. newInstance stores the video id and a caller code in the
 * arguments. onActivityCreated first finds the views and wires the listeners, then reads the
 * arguments, builds a CommentManager around the recycler, the loading view and the id of the
 * fragment's parent container, sets the comment type, requests the list and shows the loading
 * state. The input bar opens AddCommentFragment for logged-in, valid users; close removes the
 * fragment and notifies the feed or little-video callback according to the caller code.
 */
package com.draralio.sdk.ui.comment.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.CommentManager;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.ui.comment.add.AddCommentFragment;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

public class CommentFragment extends BaseFragment {
    public static final String FROM = "COMMENT_FROM";
    private String mVideoId;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private Context mContext;
    private CommentManager mCommentManager;
    private View mInputCommentLayout;
    private View mRootView;
    private View mClose;
    /**
     * Caller code read from the arguments: 0 notifies the feed callback on close, 10 the
     * little-video callback, and any other value notifies neither.
     */
    private int from = 0;
    /**
     * Comment type; initViews shows the input bar only for values above 1, and the value is passed
     * to the manager.
     */
    private int commentType = 2;

    public static CommentFragment newInstance(String videoId, int from) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", videoId);
        bundle.putInt(FROM, from);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yl_fragment_comment, null);
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found before listeners are attached and before the manager is built, because
        // both use these fields.
        initViews();
        initListeners();

        Bundle bundle = getArguments();
        // Without arguments the id stays null and the caller code keeps its default of 0.
        mVideoId = null;
        if (bundle != null) {
            // A missing key yields an empty id rather than null.
            mVideoId = bundle.getString("data", "");
            from = bundle.getInt(FROM);
        }

        // The parent container's id is passed to the manager as the detail id; getView is non-null
        // only after onCreateView has returned a view.
        View cv = (View) getView().getParent();
        int pId = cv.getId();
        mCommentManager = new CommentManager.Builder()
                .setContext(mContext)
                .setFragmentManager(getFragmentManager())
                .setRecycler(mRecyclerView)
                .setLoadingView(mLoadingView)
                .setDetailId(pId)
                .build();
        // 默认获取评论列表类型
        mCommentManager.setCommentType(commentType);
        // The request is sent only after the comment type has been set on the manager.
        mCommentManager.request(mVideoId);

        mLoadingView.show(LoadingView.Type.LOADING);

    }

    private void initViews() {
        mLoadingView = (LoadingView) mRootView.findViewById(R.id.loading_view);
        mClose = mRootView.findViewById(R.id.ic_close_comment);

        mInputCommentLayout = mRootView.findViewById(R.id.layout_add_comment);
        if (commentType > 1) {
            mInputCommentLayout.setVisibility(View.VISIBLE);
        } else {
            mInputCommentLayout.setVisibility(View.GONE);
        }

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_video);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initListeners() {
        mInputCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked before validity, and each failed check shows its own toast
                // instead of opening the input dialog.
                if (!YLUser.getInstance().isLogin()) {
                    ToastUtil.show(mContext, R.string.yl_like_comment_must_login);
                } else if (!YLUser.getInstance().isValid()) {
                    ToastUtil.show(mContext, R.string.yl_like_comment_phone);
                } else {
                    AddCommentFragment addCommentFragment = AddCommentFragment.newInstance(mVideoId);
                    // The manager is registered as the dismiss listener so it is told when the add
                    // dialog closes.
                    addCommentFragment.setOnDismissListener(mCommentManager);
                    addCommentFragment.show(getFragmentManager(), AddCommentFragment.class.getSimpleName());
                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is removed by its class-name tag before the caller's hide callback
                // runs.
                FragmentUtil.remove(getFragmentManager(), CommentFragment.class.getSimpleName());
                if (from == 0) {
                    if (FeedConfig.getInstance().getCommentCallback() != null) {
                        FeedConfig.getInstance().getCommentCallback().onCommentHide(mVideoId);
                    }
                } else if (from == 10) {
                    if (LittleVideoConfig.getInstance().getCommentCallback() != null) {
                        LittleVideoConfig.getInstance().getCommentCallback().onCommentHide(mVideoId);
                    }
                }
            }
        });
    }

    /**
     * Before onActivityCreated the value is only stored and used when the manager is built; after
     * that it is also forwarded to the live manager.
     */
    public void setCommentType(int commentType) {
        this.commentType = commentType;
        if (mCommentManager != null) {
            mCommentManager.setCommentType(commentType);
        }
    }
}
