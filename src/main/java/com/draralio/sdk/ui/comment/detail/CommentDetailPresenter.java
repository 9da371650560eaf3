/*
 * Drives the replies screen for one comment. onCreate creates the paged model and registers the
 * handler, getReplyList records the parent's video id and asks the model for the next page, and
 * the handler appends each loaded page to the shared list and refreshes the whole view. Like and
 * delete each send a request with the entry's video and comment ids; on a successful response they
 * update or remove the entry and notify the view. onCreate must run before getReplyList or
 * hasMoreData, since both use the model it creates.
 */
package com.draralio.sdk.ui.comment.detail;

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

public class CommentDetailPresenter implements CommentDetailContract.Presenter {
    private static final String TAG = CommentDetailPresenter.class.getSimpleName();
    private CommentDetailContract.View mView;
    /**
     * Backing list shared with the view's adapter, created lazily by getList; the page handler
     * calls getList before touching mList directly, so mList is non-null there.
     */
    private List mList;
    private CommentDetailModel mCommentModel;
    private final Context mContext;
    private String mVideoId;

    CommentDetailPresenter(Context context, CommentDetailContract.View view) {
        mView = view;
        mContext = context;
    }

    @Override
    public void onCreate() {
        // An existing model is kept, so a repeated onCreate keeps its paging state and only
        // registers the handler again.
        if (null == mCommentModel) {
            mCommentModel = new CommentDetailModel();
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


    /**
     * Registers the one callback through which each loaded page reaches the presenter, successful
     * or failed.
     */
    public void initListener() {
        mCommentModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<VideoCommentEntity>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<VideoCommentEntity> listPageInfo, ExtraInfo infoType) {
                if (mView != null) {
                    // Error states replace the screen only while nothing is shown yet: a null page
                    // or null data list gives NONET, an empty one gives EMPTY. Once entries exist,
                    // a failed or empty later page leaves the list as it is.
                    if (getList().isEmpty()) {
                        if (listPageInfo == null || listPageInfo.getDataList() == null) {
                            mView.showError(LoadingView.Type.NONET);
                            return;
                        } else if (listPageInfo.getDataList().isEmpty()) {
                            mView.showError(LoadingView.Type.EMPTY);
                            return;
                        }
                    }
                    // With entries already shown, a null page info ends here without touching the
                    // list.
                    if (listPageInfo == null) {
                        return;
                    }
                    List<VideoCommentEntity> result = listPageInfo.getDataPageList();
                    // Each loaded reply is stamped with the video id stored by getReplyList, so
                    // later like and delete requests can send it.
                    for (VideoCommentEntity me : result) {
                        me.setVideoId(mVideoId);
                    }
                    mList.addAll(result);
                    // The whole list is redrawn after each page, not just the appended range.
                    mView.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void getReplyList(VideoCommentEntity entity) {
        // The video id is stored before querying so the handler can stamp it on the replies that
        // come back.
        mVideoId = entity.getVideoId();
        mCommentModel.setSource(entity);
        mCommentModel.queryNextPage();
    }

    @Override
    public boolean hasMoreData() {
        // Reads the model's page info, so onCreate must have run first.
        return mCommentModel.getListPageInfo().hasMore();
    }

    @Override
    public void likeComment(final VideoCommentEntity entity, final int position) {
        NSubscriber2<BaseEntityOld> nSubscriber2 = new NSubscriber2<BaseEntityOld>() {
            @Override
            public void onError(Throwable e) {
                // A failed request only shows a toast; the entry is left unchanged.
                ToastUtil.show(BaseApp.get(), R.string.yl_like_comment_fail);
            }

            @Override
            public void onNext(BaseEntityOld result) {
                super.onNext(result);
                // On success the like is applied locally: the flag becomes 1 and the count grows
                // by one (4 becomes 5). Only the row at the position given at click time is
                // redrawn.
                if (null != result && result.isOk()) {
                    ToastUtil.show(BaseApp.get(), R.string.yl_like_comment_success);
                    entity.setIs_like(1);
                    entity.setLike_num(entity.getLike_num() + 1);
                    mView.notifyDataChanged(position);
                } else {
                    // On a failed response the server's return code is appended to the message, or
                    // nothing when the response is null.
                    ToastUtil.show(BaseApp.get(), mContext.getString(R.string.yl_like_comment_fail) + (result == null ? "" : result.getRetcode()));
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
                    // The reply's current index is looked up when the response arrives, since
                    // earlier removals may have shifted it.
                    int index = getList().indexOf(entity);
                    // An entry no longer in the list, for example one already removed by an
                    // earlier response, is ignored.
                    if (index < 0) {
                        return;
                    }
                    getList().remove(index);
                    // Removing the last reply forces a full refresh and then the EMPTY state.
                    // Otherwise only the removal at its index is reported: deleting index 1 of 3
                    // gives notifyDataDel(1, entity) and leaves 2 entries.
                    if (getList().isEmpty()) {
                        mView.notifyDataChanged();
                        mView.showError(LoadingView.Type.EMPTY);
                    } else {
                        mView.notifyDataDel(index, entity);
                    }
                } else {
                    ToastUtil.show(BaseApp.get(), mContext.getString(R.string.yl_comment_fail) + (result == null ? "" : result.getRetcode()));
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("video_id", entity.getVideoId());
        map.put("comment_id", entity.getComment_id());
        YLCommentRequest.instance().delComment(map, nSubscriber2);
    }

    /**
     * Creates the raw list on first use, so callers always get a non-null list.
     */
    public List getList() {
        if (mList == null) {
            mList = new ArrayList();
        }
        return mList;
    }
}
