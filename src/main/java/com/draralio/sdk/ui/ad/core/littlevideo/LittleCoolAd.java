/*
 * Attaches ad slot entities to existing MediaInfo items of a feed list through their cool-entity
 * field, instead of adding new rows. request gets a batch from getAdConfigEntity and places each
 * entity idx items after the previously placed ad. On a first request the batch is up to four
 * vertical ads from AdConfig; on later requests it is drawn from entities that earlier calls could
 * not place. Entities that fall past the end of the list go into a static leftover list that every
 * instance shares. requestAd then loads one slot through a LittleCoolAdItem, using the activity
 * and listener saved by the latest request.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LittleCoolAd {
    private Activity mActivity;
    private AdListener mAdListener;

    private final int mCountFirst = 4;
    private final int mCountCommon = 4;
    /**
     * Static, so leftovers outlive any single instance and carry over between pages. It is created
     * lazily by request and drained by getAdConfigEntity.
     */
    private static List<AdEntity> mRemainAdConfigList;
    private static final String TAG = LittleCoolAd.class.getSimpleName();

    public void request(AdListener adListener, Activity activity, String channelId, List rawData, boolean isFirstRequest) {
        mAdListener = adListener;
        mActivity = activity;
        // Must exist before getAdConfigEntity runs, because non-first requests sort it and remove
        // from it.
        if (mRemainAdConfigList == null) {
            mRemainAdConfigList = new ArrayList<>();
        }
        List<AdEntity> adEntityList = getAdConfigEntity(channelId, isFirstRequest);

        if (adEntityList == null) {
            return;
        }

        AdEntity lastEntity = null;

        // Searches backwards for the newest item that already carries an AdEntity, so a new batch
        // continues the spacing from the previous batch's last ad rather than from the top of the
        // list.
        for (int i = rawData.size() - 1; i >= 0; i--) {
            Object o = rawData.get(i);
            if (o instanceof MediaInfo && ((MediaInfo) o).getCoolEntity() instanceof AdEntity) {
                lastEntity = (AdEntity) ((MediaInfo) o).getCoolEntity();
                break;
            }
        }
        Iterator<AdEntity> it = adEntityList.iterator();
        while (it.hasNext()) {
            AdEntity adEntity = it.next();
            int idx = adEntity.getIdx();
            if (lastEntity == null) {
                // With no earlier ad, the slot's idx is used directly as its first candidate
                // index.
                adEntity.setPosition(idx);
                int position = insert(adEntity, rawData);
                if (position < 0) {
                    // A negative result means insert ran off the end of the list. The entity is
                    // parked for a later page and dropped from this batch.
                    mRemainAdConfigList.add(adEntity);
                    it.remove();
                } else {
                    // insert may have moved past items that are not MediaInfo, so the index
                    // actually used is stored and becomes the base for the next entity.
                    adEntity.setPosition(position);
                    lastEntity = adEntity;
                }
            } else {
                int lastPosition = lastEntity.getPosition();
                // For example, a last ad at 5 with idx 3 gives a candidate of 9, leaving three
                // items between the two ads.
                int newPos = lastPosition + idx + 1;

                adEntity.setPosition(newPos);

                int position = insert(adEntity, rawData);
                if (position < 0) {
                    mRemainAdConfigList.add(adEntity);
                    it.remove();
                } else {
                    adEntity.setPosition(position);
                    lastEntity = adEntity;
                }
            }
        }

    }


    /**
     * 广告插入规则
     */
    private int insert(AdEntity adEntity, List rawListCache) {

        // Probes recursively from the entity's position. The first MediaInfo at or after that
        // index receives the entity, and its index is returned. Other item types are skipped one
        // step at a time, and -1 comes back once the position reaches the list size. For example,
        // a non-MediaInfo item at 4 followed by a MediaInfo at 5 yields 5. The recursion depth
        // grows with each run of consecutive non-MediaInfo items.
        int position = -1;

        if (adEntity.getPosition() < rawListCache.size()) {
            Object item = rawListCache.get(adEntity.getPosition());
            if (item instanceof MediaInfo) {
                ((MediaInfo) item).setCoolEntity(adEntity);
                position = adEntity.getPosition();
            } else {
                adEntity.setPosition(adEntity.getPosition() + 1);
                position = insert(adEntity, rawListCache);
            }
        }
        return position;
    }

    /**
     * 获取广告配置实体
     */
    private List<AdEntity> getAdConfigEntity(String page, boolean isFirstRequest) {
        List<AdEntity> adEntityList;
        // First requests always ask AdConfig for a fresh batch. Later requests prefer leftovers
        // and only ask AdConfig when none remain.
        if (isFirstRequest) {
            adEntityList = AdConfig.getInstance().requestVerticalAd(page, isFirstRequest, mCountFirst);
        } else {
            // Sorting by index hands leftovers out in slot order, whichever page failed to place
            // them.
            Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                @Override
                public int compare(AdEntity o1, AdEntity o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });

            if (mRemainAdConfigList == null || mRemainAdConfigList.isEmpty()) {

                adEntityList = AdConfig.getInstance().requestVerticalAd(page, isFirstRequest, mCountCommon);
            } else {
                int size = mRemainAdConfigList.size();

                adEntityList = new ArrayList<>();

                // Four or more leftovers yield exactly four. Fewer yield only one, so with three
                // leftovers the batch has one entity and two stay queued.
                if (size >= mCountCommon) {
                    for (int i = 0; i < mCountCommon; i++) {
                        adEntityList.add(mRemainAdConfigList.remove(0));
                    }
                } else {

                    adEntityList.add(mRemainAdConfigList.remove(0));

                }
            }
        }
        return adEntityList;
    }

    public void requestAd(AdEntity adEntity) {

        // Skips slots that are already loaded or already loading. The requesting flag is set
        // before the item starts, so a repeat call made while a load is pending does nothing.
        if (adEntity == null || adEntity.isSuccess() || adEntity.isRequesting()) {
            return;
        }
        adEntity.setRequesting(true);
        LittleCoolAdItem feedAdItem = new LittleCoolAdItem();
        feedAdItem.request(mActivity, null, adEntity, mAdListener);
    }

    /**
     * Appends adEntity only when no entry with the same index is already in the list.
     */
    private void addToList(AdEntity adEntity, List<AdEntity> mRequestAdList) {
        Iterator<AdEntity> iterator = mRequestAdList.iterator();
        boolean r = false;
        while (iterator.hasNext()) {
            AdEntity remainAd = iterator.next();
            if (remainAd.getIndex() == adEntity.getIndex()) {
                r = true;
            }
        }
        if (!r) {
            mRequestAdList.add(adEntity);
        }
    }

    public void destroy() {

    }

}
