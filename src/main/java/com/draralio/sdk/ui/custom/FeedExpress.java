/*
 * Asks YLFeedRequest for feed items of a channel and passes the result to an optional listener.
 * When a root view is present, it inflates a card for the first item, sizes the cover to 16:9,
 * reports the show, and opens VideoActivity when the card is tapped. Each public show call
 * increments mRequestSeq, and a response is dropped unless it carries the latest number. destroy
 * clears the view, listener and media, so a response that arrives later does nothing.
 */
package com.draralio.sdk.ui.custom;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.uibase.util.ImageLoader;

/**
 * 使用Feed 流样式外部展示视频内容
 * onClick 点击后，会打开一个视频详情页
 */
public class FeedExpress implements View.OnClickListener {
    private String TAG = FeedExpress.class.getSimpleName();

    private ViewGroup mRootView;
    private CustomListener mCustomListener;
    private MediaInfo mMediaInfo;
    /**
     * Counts the show calls. Each request captures its own value, and a response whose value no
     * longer matches is ignored.
     */
    private int mRequestSeq;

    /**
     * 在 rootView 中展示一个视频的封面
     * @param rootView 一个有确定宽高的ViewGroup
     * @param channelId 视频所属频道
     * @param customListener 自定义展示监听
     */
    public void show(ViewGroup rootView, String channelId, CustomListener customListener) {
        // Uses sort 0 and asks for a single item.
        show(rootView, channelId, 0, 1, customListener);
    }

    /**
     * 在 rootView 中展示一个视频的封面
     * @param rootView 一个有确定宽高的ViewGroup
     * @param channelId 视频所属频道
     * @param sort 请求类型
     * @param customListener 自定义展示监听
     */
    public void show(ViewGroup rootView, String channelId, int sort, int num,CustomListener customListener) {
        // Clearing the media first makes onClick ignore taps while the new request is loading.
        mMediaInfo = null;
        // Example: two show calls capture 1 and then 2. When the first response arrives, 1 != 2,
        // so it is dropped.
        final int seq = ++mRequestSeq;
        mRootView = rootView;
        mCustomListener = customListener;
        // At least one output is required. Without a view or a listener, the request would have
        // nowhere to report.
        if (null == mRootView && null == mCustomListener) {
            FSLogcat.e(TAG, "feedExpress must pass rootView or customLister !!!");
            return;
        }
        if(null != mRootView){
            // Removes the previous card while the new request is loading.
            mRootView.removeAllViews();
        }

        // The same timestamp is passed to FFCheck.ss and to the request, so the signature and the
        // time sent with it match.
        final long t = System.currentTimeMillis();
        String sign = FFCheck.ss(t);
        YLFeedRequest.instance().subFeed(t, sign, sort, num, channelId, new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                if (seq != mRequestSeq) return;
                dealError(e);
            }

            @Override
            public void onNext(MediaList mediaList) {
                super.onNext(mediaList);
                if (seq != mRequestSeq) return;
                // After destroy both fields are null, so a response that arrives late stops here.
                if (null == mRootView && null == mCustomListener) {
                    FSLogcat.e(TAG, "feedExpress destoryed");
                    return;
                }

                // Null or empty data goes to noData, so onSuccess is reached only with at least
                // one item.
                if (null == mediaList || null == mediaList.getData() || 0 == mediaList.getData().size()) {
                    FSLogcat.e(TAG, "feedExpress request no data");
                    noData();
                    return;
                }

                show(mediaList);
            }
        });

    }

    /**
     * Each item is tagged with prid "16" and the list's log id before the listener sees it. Only
     * the first item is displayed.
     */
    private void show(MediaList mediaInfos) {
        if (null == mediaInfos || mediaInfos.getData().isEmpty())
            return;

        for (MediaInfo mediaInfo : mediaInfos.getData()) {
            mediaInfo.setPrid("16");
            mediaInfo.setLog_id(mediaInfos.getLogid());
        }

        dealSuccess(mediaInfos);
        // onSuccess has already run by this point, so the listener is called before mMediaInfo is
        // set.
        mMediaInfo = mediaInfos.getData().get(0);

        if (null != mRootView) {
            // inflate with a root argument attaches the layout to mRootView, so the old children
            // are removed first to avoid stacking cards.
            mRootView.removeAllViews();
            LayoutInflater.from(mRootView.getContext()).inflate(R.layout.yl_item_feed_express, mRootView);

            initViews();
            initListeners();
        }
    }

    private void initViews() {
        // If the view has not been laid out, its width is 0 and the measured width is used
        // instead. Example: measured width 720 minus padding 40 gives 680, and 680*9/16 gives a
        // height of 382 after integer division.
        int rootWidth = mRootView.getWidth();
        if (0 == rootWidth) rootWidth = mRootView.getMeasuredWidth();

        int padding = mRootView.getPaddingLeft() + mRootView.getPaddingRight();
        rootWidth -= padding;
        int contentHeight = rootWidth * 9 / 16;

        View mStillLayout = mRootView.findViewById(R.id.layout_content);

        TextView mCpNameTv = (TextView) mRootView.findViewById(R.id.tv_cp_name);     //视频所属作者
        TextView mMediaTitleTv = (TextView) mRootView.findViewById(R.id.tv_media_title);  //视频描述
        ImageView mMediaCoverIv = (ImageView) mRootView.findViewById(R.id.iv_media_cover); // 视频展示封面
        TextView mMediaTimeTv = (TextView) mRootView.findViewById(R.id.tv_media_video_time);   //视频时长
        TextView mPlayCountTv = (TextView) mRootView.findViewById(R.id.tv_media_play_count);  //视频播放次数
        ImageView mCpHeaderIv = (ImageView) mRootView.findViewById(R.id.iv_cp_head);  //作者头像

        ViewGroup.LayoutParams vpl = mStillLayout.getLayoutParams();
        vpl.width = rootWidth;
        vpl.height = contentHeight;
        mStillLayout.setLayoutParams(vpl);

        mMediaTitleTv.setText(mMediaInfo.getTitle());

        ImageLoader.loadWithDefault(mMediaCoverIv, mMediaInfo.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        mMediaTimeTv.setText(FSString.formatDuration(mMediaInfo.getDuration()));

        // The play count view is always hidden.
        mPlayCountTv.setVisibility(View.GONE);
        // The author name and avatar are shown only if the provider exists and has both a
        // non-empty id and a non-empty name.
        if (null == mMediaInfo.getProvider()
                || TextUtils.isEmpty(mMediaInfo.getProvider().getId())
                || TextUtils.isEmpty(mMediaInfo.getProvider().getName())) {
            mCpNameTv.setVisibility(View.GONE);
            mCpHeaderIv.setVisibility(View.GONE);
        } else {
            mCpNameTv.setVisibility(View.VISIBLE);
            mCpHeaderIv.setVisibility(View.VISIBLE);

            mCpNameTv.setText(mMediaInfo.getProvider().getName());
            ImageLoader.load(mCpHeaderIv, mMediaInfo.getProvider().getAvatar());
        }

        // The show is reported only when a card is actually bound to a view, not for responses
        // that go to the listener alone.
        YLReport.instance().reportVideoShow(mMediaInfo);
        dealShow();
    }

    private void initListeners() {
        // The whole root view is clickable, not just the cover.
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // mMediaInfo is null while a request is loading or after destroy, so those taps are
        // ignored.
        if(null == mMediaInfo){
            return;
        }

        VideoActivity.start(v.getContext(), mMediaInfo);
        dealClick();
    }

    /**
     * This does not cancel the pending request. Its response is later dropped because the view and
     * listener are null.
     */
    public void destroy() {
        mMediaInfo = null;
        mRootView = null;
        mCustomListener = null;
    }

    private void dealSuccess(MediaList mediaInfos){
        if (null != mCustomListener){
            // hashCode() here is this FeedExpress's own Object hash, which lets one listener tell
            // several instances apart.
            mCustomListener.onSuccess(hashCode(), mediaInfos);
        }
    }

    private void noData(){
        if (null != mCustomListener){
            mCustomListener.noData(hashCode());
        }
    }

    private void dealError(Throwable e){
        if (null != mCustomListener){
            mCustomListener.onError(hashCode(), e);
        }
    }

    private void dealShow(){
        if (null != mCustomListener){
            mCustomListener.onShow(mRootView, mMediaInfo);
        }
    }

    private void dealClick(){
        if (null != mCustomListener){
            mCustomListener.onClick(mRootView, mMediaInfo);
        }
    }
}
