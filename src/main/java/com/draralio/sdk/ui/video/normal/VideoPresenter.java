/*
 * Presenter for a video detail screen: it holds the current MediaInfo, loads its detail, like
 * state and related list, merges ads into the shared list, and handles like and follow toggles.
 * onCreate must run before requestData, because initListener wires the related-list handler and
 * both ad listeners. mList is shared with the view through getList and mixes MediaInfo items with
 * AdEntity items. onDestroy sets mContext to null, and several callbacks return early on a null
 * context so late network results do no work.
 */
package com.draralio.sdk.ui.video.normal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpInfo;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.relate.RelateAd;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.event.FollowListEvent;
import com.draralio.sdk.ui.video.VideoPlayerContract;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 视频内容处理器 - 负责处理数据以及AD的，点赞/关注...
 */
public class VideoPresenter implements VideoPlayerContract.Presenter {

    private VideoPlayerContract.View mView;
    private MediaInfo mMediaInfo;

    /**
     * Built by initPlayerRelate from at most the first two related items; it is null after an
     * empty or missing related list.
     */
    private List<PlayData> mRelatePlayData;    // for player

    /**
     * Raw list that the view renders: related MediaInfo items plus AdEntity items placed at their
     * ad positions. View positions are these indexes plus the view's header count.
     */
    private List mList;

    private RelateDataModel mRelateDataModel;

    private RelateAd mRelateAd;
    private AdListener mAdListener;

    private PlayerBannerAd mBannerAd;
    private AdListener mBannerAdListener;

    private Context mContext;

    /**
     * Callbacks are not wired here; until onCreate calls initListener, mAdListener and
     * mBannerAdListener are null.
     */
    public VideoPresenter(Context context, VideoPlayerContract.View view) {
        mContext = context;
        mView = view;
        mRelateAd = new RelateAd();
        mBannerAd = new PlayerBannerAd();
        mList = new ArrayList();
        mRelateDataModel = new RelateDataModel();
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mMediaInfo = mediaInfo;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }


    @Override
    public boolean hasMoreData() {
        // Always reports that there are no further pages.
        return false;
    }

    @Override
    public List<PlayData> getRelatePlayData() {
        return mRelatePlayData;
    }

    private void initListener(){
        // A result with no extra data counts as a failure, and the error view is shown only if
        // nothing is displayed yet. Extra data 1 or 2 replaces the list and any other value is
        // ignored.
        mRelateDataModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> mediaInfoListPageInfo, ExtraInfo extraInfo) {
                if (mContext == null) return;
                if (extraInfo == null || extraInfo.getExtraData() == null){
                    // 非法
                    if (getList().isEmpty()) mView.showError(LoadingView.Type.NONET);    //所有数据请求失败，显示网络错误
                }
                else {
                    int type = (int) extraInfo.getExtraData();
                    switch (type){
                        case 1:
                        case 2:
                            mList.clear();
                            List<MediaInfo> relateList = mediaInfoListPageInfo.getDataPageList();
                            // The related items are copied into mList, which may also receive
                            // AdEntity items, while the untouched relateList is what the player
                            // data is built from.
                            mList.addAll(relateList);

                            initPlayerRelate(relateList);

                            mView.notifyDataSetChanged();

                            // Ads are requested after the list is replaced so their positions
                            // apply to the new contents.
                            requestAd(true);

                            break;
                    }
                }
            }
        });

        mAdListener = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                // An ad is used only if its position is at most the list size. For example, with
                // 10 items and 1 header, position 10 is appended at index 10 and view item 11 is
                // notified. Position 4 replaces index 4 only if that slot already holds an
                // AdEntity, and any position above 10 is dropped.
                if(adEntity.getPosition() <= mList.size()){
                    int index = adEntity.getPosition();
                    int headerCount = mView.getHeaderCount();
                    if(adEntity.getPosition() == mList.size()) {
                        mList.add(index, adEntity);
                        mView.notifyItemInsert(index + headerCount);
                    } else {
                        if (mList.get(index) instanceof AdEntity) {
                            mList.set(index, adEntity);
                            // The change notice is sent only when the view is a VideoFragment;
                            // otherwise the list changes silently.
                            if(mView instanceof VideoFragment) ((VideoFragment)mView).notifyItemChange(index + headerCount);
                        }
                    }
                }
            }

            @Override
            public void onAdClicked(AdEntity adEntity, View adView) {
                super.onAdClicked(adEntity, adView);
            }

        };

        // Banner clicks open the ad target through Adjump, using the clicked view's own context
        // rather than mContext.
        mBannerAdListener = new AdListenerAdapter(){
            @Override
            public void onAdClicked(AdEntity adEntity, View view) {
                super.onAdClicked(adEntity, view);
                if (mContext == null) return;
                Adjump.jump(view.getContext(), view, adEntity);
            }
        };
    }

    /** 播放器相关推荐数据 */
    private void initPlayerRelate(List relateList){
        // On a null or empty list, mRelatePlayData is cleared to null.
        if (relateList==null || relateList.isEmpty()) {
            mRelatePlayData = null;
            return;
        }

        int size = relateList.size();

        mRelatePlayData = new ArrayList<>();
        for (int i=0; i<2 && i<size; i++){ // 只取前两条数据
            Object item = relateList.get(i);
            // The cast holds because the list comes from the related page list of MediaInfo. It is
            // done before mAdListener can put ads into mList.
            MediaInfo media = (MediaInfo) item;
            PlayData playData = new PlayData(media.getVideo_id());
            playData.setStill(media.getImage());
            playData.setTitle(media.getTitle());
            mRelatePlayData.add(playData);
        }
    }

    private void requestAd(boolean pull){
        if (mContext == null) return;
        // mContext must be an Activity, or the cast throws. mList is passed so the related ad can
        // work against the current list, and pull is forwarded unchanged.
        mRelateAd.request(mAdListener, (Activity) mContext, "-1000", mList, pull);

        mBannerAd.request((Activity) mContext, mView.getBannerView(), mBannerAdListener);
    }

    @Override
    public void onCreate() {
        initListener();
    }

    @Override
    public void requestData(boolean isInit, boolean isPull) {

        // The list is cleared only when both flags are set, and this happens before the context
        // check, so the view is emptied even after onDestroy.
        if (isInit && isPull){
            getList().clear();
            mView.notifyDataSetChanged();
        }

        if (mContext == null) return;

        // Detail, like state and related list are requested independently with no ordering between
        // their replies. setMediaInfo must have been called first, since each request reads
        // mMediaInfo.
        requestDetail();

        checkLike(mMediaInfo);

        mRelateDataModel.queryRelate(mMediaInfo.getVideo_id());

    }

    private void requestDetail(){
        // A failure is only printed. On success five fields are copied into mMediaInfo and the
        // follow state is checked for the newly set provider, so follow status depends on detail
        // loading.
        YLFeedRequest.instance().getVideoDetail(mMediaInfo.getVideo_id(), new NSubscriber<MediaDetail>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(MediaDetail mediaDetail) {
                super.onNext(mediaDetail);
                mMediaInfo.setProvider(mediaDetail.getProvider());
                mMediaInfo.setTitle(mediaDetail.getTitle());
                mMediaInfo.setImage(mediaDetail.getImage());
                mMediaInfo.setCreate_time(mediaDetail.getCreate_time());
                mMediaInfo.setShare_url(mediaDetail.getShare_url());
                mView.updateCpViews(mMediaInfo);

                checkFollow(mMediaInfo.getProvider());
            }
        });
    }

    @Override
    public List getList() {
        // Rebuilds the list if it is null, so callers never get null.
        if (mList == null) mList = new ArrayList();
        return mList;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The ads are released, then mContext is cleared to mark the presenter as destroyed for
        // later callbacks.
        if (mBannerAd != null) mBannerAd.destroy();

        if (mRelateAd != null) mRelateAd.destroy();

        mContext = null;
    }

    /**
     * Forwards a single ad entity to the related ad loader.
     */
    public void requestAd(AdEntity adEntity){
        mRelateAd.requestAd(adEntity);
    }


    public void praise(){
        // The server call goes out before the local toggle, so its is_del value is the like state
        // before the change. The count and flag then flip either way: like_num 5 with a like
        // becomes 4 and unliked. The result is cached by video id, and the server reply does not
        // undo the change.
        if (YLUser.getInstance().isLogin()) likeVideo(mMediaInfo);

        if (mMediaInfo.isLike()){
            int likeNum = mMediaInfo.getLike_num() - 1;
            mMediaInfo.setLike_num(likeNum);
            mMediaInfo.setIsLike(0);
            mView.setPraised(mMediaInfo);
        }
        else{
            int likeNum = mMediaInfo.getLike_num() + 1;
            mMediaInfo.setLike_num(likeNum);
            mMediaInfo.setIsLike(1);
            mView.setPraised(mMediaInfo);
        }
        MemoryCache.getInstance().put(mMediaInfo.getVideo_id(), mMediaInfo);
    }
    private void likeVideo(MediaInfo info){
        if (YLUser.getInstance().isLogin()){
            Map<String, Object> params = new HashMap<>();
            params.put("id", info.getVideo_id());
            params.put("is_del", (info.getIsLike()));
            params.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().likeUgcVideo(params, new NSubscriber<BaseEntity>() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(BaseEntity o) {

                }
            });
        }
    }

    /**
     * Does nothing for a logged-out user, leaving the like flag as it is.
     */
    public void checkLike(final MediaInfo mediaInfo){
        if (YLUser.getInstance().isLogin()){
            Map<String, Object> params = new HashMap<>();
            params.put("ids", mediaInfo.getVideo_id());
            params.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().checkUgcLike(params, new NSubscriber<UgcIsLike>() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(UgcIsLike ugcIsLike) {
                    // An empty reply is skipped, and so is a reply for a MediaInfo that is no
                    // longer the current one, so a slow reply cannot overwrite a newer video.
                    if (ugcIsLike.getData().video.isEmpty()) return;
                    if (!mediaInfo.equals(mMediaInfo)) return;
                    // The title is refreshed only when the view is a VideoFragment.
                    mediaInfo.setIsLike(ugcIsLike.getData().video.get(0).islike);
                    if(mView instanceof VideoFragment) ((VideoFragment)mView).updateTitle(mMediaInfo);
                }
            });
        }
    }

    /**
     * Replaces the provider with the fetched CP data only when the reply carries data, and then
     * redraws the CP views.
     */
    private void getCpInfo(){
        if (mMediaInfo.getProvider() != null){
            YLFeedRequest.instance().getCpInfo(mMediaInfo.getProvider().getId(), new NSubscriber<CpInfo>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(CpInfo cpInfo) {
                    super.onNext(cpInfo);
                    if (cpInfo.getData() != null){
                        mMediaInfo.setProvider(cpInfo.getData());
                        mView.updateCpViews(mMediaInfo);
                    }
                }
            });
        }
    }


    public void checkFollow(final Provider provider){

        // A null provider or an empty id is ignored. A logged-out user gets the cached follow
        // flag, and a logged-in user gets the server's answer.
        if (provider != null && !TextUtils.isEmpty(provider.getId())){
            if (!YLUser.getInstance().isLogin()){
                provider.setFollowd(MemoryCache.getInstance().isFollowd(provider.getId()));
                updateFollow(provider);
            }
            else{
                Map<String, Object> params = new HashMap<>();
                params.put("ids", provider.getId());
                params.put("user_hash", YLUser.getInstance().getUserHash());
                YLUserRequest.instance().checkFollow(params, new NSubscriber<CpIsFollowEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(CpIsFollowEntity cpIsFollowEntity) {
                        super.onNext(cpIsFollowEntity);
                        // The flag changes only on an ok reply with at least one cp entry, where
                        // islike 1 means followed.
                        if (cpIsFollowEntity.isOk()){
                            if (cpIsFollowEntity.getData().cp.size() > 0){
                                provider.setFollowd(cpIsFollowEntity.getData().cp.get(0).islike == 1);
                                updateFollow(provider);
                            }
                        }
                    }
                });
            }
        }

    }

    public void followCp(){
        if (mMediaInfo.getProvider() != null && !TextUtils.isEmpty(mMediaInfo.getProvider().getId())){
            final Provider provider = mMediaInfo.getProvider();
            // Taken before the flip: a followed provider gives is_del 1, which asks the server to
            // unfollow, and an unfollowed one gives 0.
            final int is_del = provider.isFollowd() ? 1 : 0;
            // The UI and cache are updated before the request; onError restores them.
            provider.setFollowd(!provider.isFollowd());
            updateFollow(provider);
            MemoryCache.getInstance().put(provider.getId(), provider);
            // A logged-out user keeps the toggled state only in the local cache.
            if (YLUser.getInstance().isLogin()){
                Map<String, Object> params = new HashMap<>();
                params.put("id", provider.getId());
                // Sent as a string, whereas likeVideo sends its is_del as an int.
                params.put("is_del", (is_del +""));
                params.put("user_hash", YLUser.getInstance().getUserHash());
                YLUserRequest.instance().followCp(params, new NSubscriber<BaseEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        provider.setFollowd(is_del == 1);
                        MemoryCache.getInstance().put(provider.getId(), provider);
                        // The UI is restored only while the presenter is alive and the provider is
                        // still the current one; the cache is restored regardless.
                        if (mContext != null && provider == mMediaInfo.getProvider()) updateFollow(provider);
                    }

                    @Override
                    public void onNext(BaseEntity entity) {
                        super.onNext(entity);
                        if (mContext != null) Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                        // Both events are posted after a successful request so other listeners can
                        // refresh their follow state.
                        FollowEvent followEvent = new FollowEvent();
                        followEvent.setProvider(provider);
                        YLEventEngine.getDefault().post(followEvent);
                        YLEventEngine.getDefault().post(new FollowListEvent());
                    }
                });
            }
        }
    }

    /**
     * The single path by which follow state reaches the view, shared by checkFollow and followCp.
     */
    private void updateFollow(Provider provider){
        mView.updateFollow(provider);
    }


}
