/*
 * Drives the comment list for one video. onCreate creates the paged model and registers the
 * handler, getCommentList records the video id and requests the next page, and the handler appends
 * each page and reports only the inserted range. Like and delete each send a request with the
 * entry's video and comment ids and, on a successful response, update or remove the entry and
 * notify the view. onCreate must run before getCommentList or hasMoreData.
 */
package com.draralio.sdk.ui.comment.list;

import android.content.Context;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.BaseEntityOld;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLCommentRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentPresenter implements CommentContract.Presenter {
    private static final String TAG = CommentPresenter.class.getSimpleName();
    private CommentContract.View mView;
    /**
     * Shared with the view's adapter and created lazily by getList; the handler calls getList
     * before using mList directly.
     */
    private List mList;
    private CommentModel mCommentModel;
    private final Context mContext;
    private String mVideoId;

    public CommentPresenter(Context context, CommentContract.View view) {
        mView = view;
        mContext = context;
    }

    @Override
    public void onCreate() {
        // A repeated onCreate keeps the existing model and its paging state.
        if (null == mCommentModel) {
            mCommentModel = new CommentModel();
        }
        initListener();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }


    public void initListener() {
        mCommentModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<VideoCommentEntity>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<VideoCommentEntity> listPageInfo, ExtraInfo infoType) {
                if (mView != null) {
                    // Error states are shown only while the list is empty: a null page or data
                    // list gives NONET, an empty one gives EMPTY. Later failed or empty pages
                    // leave the shown entries alone.
                    if (getList().isEmpty()) {
                        if (listPageInfo == null || listPageInfo.getDataList() == null) {
                            mView.showError(LoadingView.Type.NONET);
                            return;
                        } else if (listPageInfo.getDataList().isEmpty()) {
                            mView.showError(LoadingView.Type.EMPTY);
                            return;
                        }
                    }
                    if (listPageInfo == null) {
                        return;
                    }
                    List<VideoCommentEntity> result = listPageInfo.getDataPageList();
                    // Loaded comments are stamped with the stored video id, which like and delete
                    // requests send.
                    for (VideoCommentEntity me : result) {
                        me.setVideoId(mVideoId);
                    }
                    // The old size is the start of the inserted range: with 10 shown and 7 loaded,
                    // the view gets notifyDataChanged(10, 7).
                    int i = mList.size();
                    mList.addAll(result);
                    mView.notifyDataChanged(i, result.size());
                }
            }
        });
    }

    @Override
    public void getCommentList(String videoId) {
        // Stored before querying so the handler can stamp it on the loaded comments.
        mVideoId = videoId;
        mCommentModel.setSource(videoId);
        mCommentModel.queryNextPage();
    }

    @Override
    public boolean hasMoreData() {
        return mCommentModel.getListPageInfo().hasMore();
    }

    @Override
    public void likeComment(final VideoCommentEntity entity, final int position) {
        NSubscriber2<BaseEntityOld> nSubscriber2 = new NSubscriber2<BaseEntityOld>() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.show(BaseApp.get(), R.string.yl_like_comment_fail);
            }

            @Override
            public void onNext(BaseEntityOld result) {
                super.onNext(result);
                if (null != result && result.isOk()) {
                    ToastUtil.show(BaseApp.get(), R.string.yl_like_comment_success);
                    // On success the like is applied locally, for example a count of 4 becomes 5,
                    // and only the row at the click-time position is redrawn.
                    entity.setIs_like(1);
                    entity.setLike_num(entity.getLike_num() + 1);
                    mView.notifyDataChanged(position);
                } else {
                    // The server's return code is appended to the failure message when a response
                    // exists.
                    ToastUtil.show(BaseApp.get(), mContext.getString(R.string.yl_like_comment_fail) + (null == result ? "" : result.getRetcode()));
                }
            }
        };
        Map map = new HashMap();
        map.put("video_id", entity.getVideoId());
        map.put("comment_id", entity.getComment_id());
        YLCommentRequest.instance().likeComment(map, nSubscriber2);
    }

    @Override
    public void delComment(final VideoCommentEntity entity, final int position) {
        NSubscriber2<BaseEntityOld> nSubscriber2 = new NSubscriber2<BaseEntityOld>() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.show(BaseApp.get(), R.string.yl_comment_del_fail);
            }

            @Override
            public void onNext(BaseEntityOld result) {
                super.onNext(result);
                if (null != result && result.isOk()) {
                    ToastUtil.show(BaseApp.get(), R.string.yl_comment_del_success);
                    // The comment's current index is looked up when the response arrives, since
                    // earlier removals may have shifted it.
                    int index = getList().indexOf(entity);
                    // An entry already removed, for example by an earlier response, is ignored.
                    if (index < 0) {
                        return;
                    }
                    getList().remove(index);
                    // Removing the last comment still reports the removal, then switches the view
                    // to the EMPTY state.
                    if (getList().isEmpty()) {
                        mView.notifyDataDel(index, entity);
                        mView.showError(LoadingView.Type.EMPTY);
                    } else {
                        mView.notifyDataDel(index, entity);
                    }
                } else {
                    ToastUtil.show(BaseApp.get(), mContext.getString(R.string.yl_comment_del_fail) + (null == result ? "" : result.getRetcode()));
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("video_id", entity.getVideoId());
        map.put("comment_id", entity.getComment_id());
        YLCommentRequest.instance().delComment(map, nSubscriber2);
    }

    /**
     * Creates the raw list on first use, so callers never get null.
     */
    public List getList() {
        if (mList == null) {
            mList = new ArrayList();
        }
        return mList;
    }
}
