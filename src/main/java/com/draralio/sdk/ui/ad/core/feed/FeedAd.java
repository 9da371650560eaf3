/*
 * Inserts ad entities into a feed list, then loads them one at a time on demand. request takes
 * entities from the config, or from those left over by earlier calls, and inserts them into
 * rawData. When the list holds no ad, the first entity goes at its idx. Each later entity is
 * placed a gap after the previous ad, and the gap comes from the mark entry for the current ad
 * count or else from getFeedNum. Entities whose position lies past the end of the list are kept
 * for the next non-first call. requestAd starts a FeedAdItem for each entity that is neither
 * loaded nor loading, and destroy tears them all down.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdNumConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FeedAd {

    /**
     * Ads inserted since the last first request; it selects the mark entry for the next gap.
     */
    private int count = 0;
    private final int mCountFirst = 4;
    private final int mCountCommon = 4;

    private static final String TAG = FeedAd.class.getSimpleName();
    private AdListener mAdListener;
    private Activity mActivity;
    private List<FeedAdItem> mFeedItems;
    /**
     * Gap settings keyed by ad count, loaded once for the channel of the first call.
     */
    private SparseArray<AdNumConfig> mark;
    /**
     * Entities that did not fit; a first request clears them, and later requests reuse them in
     * index order.
     */
    private List<AdEntity> mRemainAdConfigList;

    public FeedAd() {

    }

    public void request(AdListener adListener, Activity activity, String channelId, List rawData, boolean isFirstReq) {
        // An empty list gets no ads and leaves all state, count included, unchanged.
        if (rawData == null || rawData.isEmpty()) return;
        this.mAdListener = adListener;
        this.mActivity = activity;
        if (mFeedItems == null) mFeedItems = new ArrayList<>();
        if (mRemainAdConfigList == null) mRemainAdConfigList = new ArrayList<>();
        if (mark == null) {
            mark = AdConfig.getInstance().getMarkFeedPos(channelId);
        }
        if (isFirstReq) count = 0;
        List<AdEntity> adEntityList = getAdConfigEntity(channelId, isFirstReq);
        if (adEntityList == null) return;


        AdEntity tmpEntity = null;
        int cursor = rawData.size() - 1;

        /* Obtain the last AdEntity from raw data */
        for (int i = cursor; i >= 0; i--) {
            Object obj = rawData.get(i);
            if (obj instanceof AdEntity) {
                tmpEntity = (AdEntity) obj;
                break;
            }
        }
        Iterator<AdEntity> iterator = adEntityList.iterator();

        /* Try to insert the first AdEntity at its idx field.*/
        if (iterator.hasNext() && tmpEntity == null) {
            tmpEntity = iterator.next();
            if (tmpEntity.getIdx() > 0) {
                int index = tmpEntity.getIdx();
                tmpEntity.setPosition(index);
                // An index equal to the size appends the entity at the end.
                if (index <= rawData.size()) {
                    count++;
                    rawData.add(index, tmpEntity);
                    tmpEntity.setSuccess(false);
                    tmpEntity.setRequesting(false);
                } else {
                    mRemainAdConfigList.add(tmpEntity);
                    iterator.remove();
                }
            }
        }
        if (tmpEntity == null) return;

        // Both read the same value, so the check below ends the loop when the configured gap is 0,
        // whatever mark holds.
        int nextCount = AdConfig.getInstance().getFeedNum(channelId);
        int preCount = AdConfig.getInstance().getFeedNum(channelId);

        while (iterator.hasNext()) {
            AdEntity entity = iterator.next();
            if (nextCount == 0 && preCount == 0) return;
            int idx = nextCount;
            if (mark != null) {
                for (int i = 0; i < mark.size(); i++) {
                    int key = mark.keyAt(i);
                    // SparseArray keys are sorted, so the first key not below count wins; with
                    // keys 3 and 10 and a count of 5, the entry for 10 is used.
                    if (count <= key) {
                        AdNumConfig adNumConfig = mark.valueAt(i);
                        if (adNumConfig.getMax() == adNumConfig.getMin()) {
                            idx = adNumConfig.getMax();
                        } else {
                            int random = YLMathUtil.randomInt(adNumConfig.getMax() - adNumConfig.getMin());
                            int num = adNumConfig.getMin() + random;
                            idx = num;
                        }
                        break;
                    }
                }
            }
            // A zero or negative gap stops placement, and the entities left in adEntityList are
            // neither inserted nor kept.
            if (idx <= 0) {
                return;
            }
            // With the previous ad at 5 and a gap of 4 this gives 10, leaving 4 feed items between
            // the two ads.
            int index = tmpEntity.getPosition() + idx + 1;
            entity.setPosition(index);
            // The chain advances even when this entity goes to the remainder, so every later
            // entity lands further out and is kept too.
            tmpEntity = entity;

            if (index < rawData.size()) {
                entity.setSuccess(false);
                entity.setRequesting(false);
                count++;
                rawData.add(index, entity);
                System.out.println("------addfeed:" + index);
            } else {
                mRemainAdConfigList.add(entity);
                iterator.remove();
            }
        }
    }

    /**
     * A first request clears the remainder and asks the config for mCountFirst entities. Otherwise
     * the sorted remainder supplies mCountCommon entities if it holds that many, and only one if
     * it holds fewer: 5 left gives 4, 3 left gives 1. An empty remainder asks the config again.
     */
    private List<AdEntity> getAdConfigEntity(String chName, boolean isFirstReq) {
        List<AdEntity> adEntityList = null;
        if (!isFirstReq) {
            Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                @Override
                public int compare(AdEntity adEntity, AdEntity t1) {
                    return adEntity.getIndex() - t1.getIndex();
                }
            });
            if (mRemainAdConfigList == null || mRemainAdConfigList.isEmpty()) {
                adEntityList = AdConfig.getInstance().requestFeedAd(chName, isFirstReq, mCountFirst);
            } else {
                int configsLength = mRemainAdConfigList.size();
                adEntityList = new ArrayList<>();
                if (configsLength >= mCountCommon) {
                    for (int i = 0; i < mCountCommon; i++) {
                        adEntityList.add(mRemainAdConfigList.remove(0));
                    }
                } else {
                    AdEntity adEntity = mRemainAdConfigList.remove(0);
                    adEntityList.add(adEntity);
                }
            }
        } else {
            mRemainAdConfigList.clear();
            adEntityList = AdConfig.getInstance().requestFeedAd(chName, isFirstReq, mCountFirst);
        }
        return adEntityList;
    }

    public void requestAd(AdEntity adEntity) {
        // Loaded or loading entities are skipped, and the flag is set before the request so
        // repeated binds start only one load.
        if (adEntity.isSuccess()) return;
        if (adEntity.isRequesting()) return;
        adEntity.setRequesting(true);
        FeedAdItem feedAdItem = new FeedAdItem();
        // Each item is kept so destroy can reach it.
        mFeedItems.add(feedAdItem);
        feedAdItem.request(mActivity, null, adEntity, mAdListener);
    }

    public void destroy() {
        if (mFeedItems != null) {
            for (FeedAdItem feedAdItem : mFeedItems) {
                feedAdItem.destroy();
            }
        }
    }

    /**
     * Shows the view that the entity carries, if any, with the listener from the last request.
     */
    public void show(ViewGroup container, AdEntity entity) {
        if (entity != null && entity.getAdView() != null) {
            entity.getAdView().show(container, mAdListener);
        }
    }
}
