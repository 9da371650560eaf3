/*
 * Places related ads into a content list. request takes ad configs (four on the first call, later
 * up to two from a shared pool of leftovers, or two fresh ones when the pool is empty). It
 * computes each ad's position relative to the previous ad and inserts the ads that fit into
 * rawList. Ads that don't fit go back into the pool. requestAd loads one entity through a
 * RelateAdItem, checkAdd inserts loaded ads from mRequestAdList into a data list, and destroy
 * cancels all started items.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.app.Activity;

import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RelateAd {
    private static final String TAG = RelateAd.class.getSimpleName();
    /**
     * Both lists are static, so every RelateAd instance shares the pool and the request list.
     * destroy clears only mRequestAdList.
     */
    private static List<AdEntity> mRequestAdList;
    private static List<AdEntity> mRemainAdConfigList;
    private final int mCountFirst = 4;
    private final int mCountCommon = 2;
    private List<RelateAdItem> mChildItems;
    private AdListener mAdListener;
    private Activity mActivity;

    public void request(AdListener adListener, Activity activity, String channelId, List rawList, boolean isInit) {
        // Returns before any state is set, so the activity and listener from an earlier call stay
        // in use.
        if (rawList == null || rawList.isEmpty()) return;
        mActivity = activity;
        mAdListener = adListener;
        if (mChildItems == null) {
            mChildItems = new ArrayList<>();
        }
        if (mRemainAdConfigList == null) {
            mRemainAdConfigList = new ArrayList<>();
        }
        if (mRequestAdList == null) {
            mRequestAdList = new ArrayList<>();
        }

        if (isInit) {
            mRequestAdList.clear();
            mRemainAdConfigList.clear();
        }
        List<AdEntity> adEntityList = getAdConfigEntity(channelId, isInit);
        if (null != adEntityList) {
            // The loop runs to the end of rawList, so adEntityPre is the last ad already in it.
            AdEntity adEntityPre = null;
            for (int i = 0; i < rawList.size(); i++) {
                Object o = rawList.get(i);
                if (o instanceof AdEntity) {
                    adEntityPre = (AdEntity) o;
                }
            }

            int idx, curIndex;
            for (Iterator<AdEntity> it = adEntityList.iterator(); it.hasNext(); ) {
                AdEntity adEntity = it.next();
                idx = adEntity.getIdx();
                // When the list has no ad yet, idx is an absolute index and may equal the size (an
                // append). With 10 items and idx 3, the ad goes in at 3 with position 3. An ad
                // that doesn't fit leaves adEntityPre null, so the next one is also placed
                // absolutely.
                if (adEntityPre == null) {//列表中还没有广告
                    adEntity.setPosition(idx);
                    if (idx <= rawList.size()) {
                        rawList.add(idx, adEntity);
                        adEntityPre = adEntity;
                    } else {
                        mRemainAdConfigList.add(adEntity);
                        it.remove();
                    }
                } else {
                    // Later ads use idx as a gap after the previous ad. With a previous position
                    // of 3 and idx 5, the position is 9, and the ad is inserted only if 9 < size.
                    // adEntityPre moves on even when the ad goes to the pool, so following
                    // positions chain from it.
                    idx = adEntityPre.getPosition() + idx + 1;
                    adEntity.setPosition(idx);
                    adEntityPre = adEntity;
                    if (idx < rawList.size()) {
                        rawList.add(idx, adEntity);
                    } else {
                        mRemainAdConfigList.add(adEntity);
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * 第一次请求返回配置的4条广告
     * 后边请求把池子按下标由小到大排序取前两条（不足两条则取一条）
     * 若池子的数据是空的，则向AdConfig请求两条
     */
    private List<AdEntity> getAdConfigEntity(String channelId, boolean isInit) {
        List<AdEntity> adEntityList;
        if (isInit) {
            adEntityList = AdConfig.getInstance().requestRelateAd(channelId, isInit, mCountFirst);
        } else {
            // Sorts the pool by getIndex in ascending order, then takes two entities, or one when
            // only one is left.
            Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                @Override
                public int compare(AdEntity adEntity, AdEntity t1) {
                    return adEntity.getIndex() - t1.getIndex();
                }
            });

            if (mRemainAdConfigList != null && !mRemainAdConfigList.isEmpty()) {
                int size = mRemainAdConfigList.size();
                adEntityList = new ArrayList();
                if (size >= mCountCommon) {
                    for (int i = 0; i < mCountCommon; i++) {
                        adEntityList.add(mRemainAdConfigList.remove(0));
                    }
                } else {
                    adEntityList.add(mRemainAdConfigList.remove(0));
                }
            } else {
                // Fresh configs are requested only when the pool is empty.
                adEntityList = AdConfig.getInstance().requestRelateAd(channelId, isInit, mCountCommon);
            }
        }
        return adEntityList;
    }

    private void requestNewAds(Activity activity, List<AdEntity> oldList, AdListener adListener) {
        if (null == oldList || oldList.isEmpty() || adListener == null) return;
        for (AdEntity adEntity : oldList) {
            RelateAdItem adItem = new RelateAdItem();
            adItem.request(activity, null, adEntity, adListener);
            addToList(adEntity, mRequestAdList);

            mChildItems.add(adItem);
        }
    }

    public void requestAd(AdEntity adEntity) {
        // The requesting flag is set before loading starts, so repeated calls start no second load
        // for an entity that is loading or already loaded. The call uses the activity and listener
        // stored by the last request.
        if (!adEntity.isSuccess() && !adEntity.isRequesting()) {
            adEntity.setRequesting(true);
            RelateAdItem adItem = new RelateAdItem();
            mChildItems.add(adItem);
            adItem.request(mActivity,null,  adEntity, mAdListener);
        }
    }

    /**
     * Adds the entity only when no entry with the same getIndex exists.
     */
    private void addToList(AdEntity adEntity, List<AdEntity> adList) {
        boolean result = false;
        for (Iterator<AdEntity> it = adList.iterator(); it.hasNext(); ) {
            AdEntity ad = it.next();
            if (ad.getIndex() == adEntity.getIndex()) {
                result = true;
            }
        }
        if (!result) adList.add(adEntity);
    }

    /**
     * Each started item is cancelled and destroyed. The pool and the child list are kept.
     */
    public void destroy() {
        if (null != mChildItems) {
            for (RelateAdItem child : mChildItems) {
                child.destroy();
            }
        }
        if (null != mRequestAdList) mRequestAdList.clear();
    }

    /**
     * 真实数据中，是否要插广告
     */
    public synchronized int checkAdd(List dataList) {
        int insertIndex = -1;
        if (dataList == null || dataList.isEmpty() || mRequestAdList == null) {
            return insertIndex;
        }
        int currentRealIndex = 0;
        for (Iterator<AdEntity> it = mRequestAdList.iterator(); it.hasNext(); ) {
            AdEntity adEntity = it.next();
            currentRealIndex += adEntity.getIdx();
            if (currentRealIndex < 0 || currentRealIndex >= dataList.size()) {
                addToList(adEntity, mRemainAdConfigList);
                continue;
            }

            Object obj = dataList.get(currentRealIndex);
            if (obj instanceof AdEntity) {
                //判断是否广告
                currentRealIndex++;
                continue;
            }

            if (adEntity.isSuccess()) {
                dataList.add(currentRealIndex, adEntity);
                insertIndex = currentRealIndex;
                currentRealIndex++;
            }
        }
        return insertIndex;
    }

    public interface OnRequestListener {
        List getRawList();

        void onSuccess(List<AdEntity> list, int index);
    }

}
