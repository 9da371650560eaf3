/*
 * Places little-video ads into a feed list and starts their loads. request inserts copies of the
 * configured ad entities into the caller's list at computed gaps after the last placed ad, moving
 * through the configured list in order. Once as many ads as there are entries have been placed, it
 * either loops through the list again or repeats a common ad. It returns the last entity placed so
 * the caller can pass it back for the next page. The insertion count and the cached configured
 * list persist between calls and are reset when no last ad is given. requestAd gives each entity
 * to its own LittleAdItem, and destroy tears them all down.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;
import android.util.SparseArray;

import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdNumConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class LittleAd {

    private static final String TAG = LittleAd.class.getSimpleName();
    private List<AdEntity> adEntities;
    private AdEntity commonEntity;
    /**
     * Maps insertion-count thresholds to gap ranges. It is loaded from config at most once per
     * instance.
     */
    private SparseArray<AdNumConfig> mark;
    private boolean isLoop = false; //是否从最后一个重头开始请
    private int count = 0; //广告已经插入多少个

    private final int mCountFirst = 4; // 从广告列表中选择个数
    private final int mCountCommon = 4;

    private AdListener mAdListener;
    private Activity mActivity;
    /**
     * Every LittleAdItem started by requestAd, kept so destroy can cancel them.
     */
    private List<LittleAdItem> mChildItems;
    private static List<AdEntity> mRequestAdList; // 待请求队列
    private static List<AdEntity> mRemainAdConfigList; // 剩余请求队列

    public LittleAd() {

    }

    /**
     * 在列表中插入小视频广告占位：
     * 首先获取 mark 的广告间隔标记 {@link AdConfig#getMarkLittlePos()}
     * 再从配置里面取出 lv 广告的请求信息 {@link AdConfig#getLittleVideoAd()}
     * 从上一个广告的位置起，按间隔依次插入配置列表中的下一个广告；
     * 配置列表用完后，循环时重头开始，否则插入公共广告。
     * 返回最后插入的广告。
     */
    public AdEntity request(AdListener adListener, Activity activity, List data, int position, AdEntity lastLoadedAd) {
        // The listener and activity are stored for later requestAd calls, not used by the
        // placement itself.
        mAdListener = adListener;
        mActivity = activity;
        if (mark == null) {
            mark = AdConfig.getInstance().getMarkLittlePos();
        }
        // A null lastLoadedAd means placement restarts, so the configured list is fetched again
        // from config instead of reusing the cached one.
        if (lastLoadedAd == null) {
            adEntities = null; // 从头开始请求清空缓存列表
        }

        if (adEntities == null) {
            adEntities = AdConfig.getInstance().getLittleVideoAd();
        }
        // The common ad is refreshed on every call, because it may be needed once the configured
        // entries are used up.
        commonEntity = AdConfig.getInstance().getLittleCommonAd();
        AdEntity returnEntity = null;
        // Returns null without touching data when nothing is configured or the list is empty.
        if (adEntities == null || adEntities.isEmpty()) {
            return returnEntity;
        }
        isLoop = AdConfig.getInstance().isLittleLoop();

        if (data == null || data.isEmpty()) {
            return returnEntity;
        }
        int rl = 0;// 上一个广告在配置列表中的下标
        // Looks up the last ad by slot id. If it is not found, rl stays 0 and placement continues
        // with entry 1.
        if (lastLoadedAd != null) {
            String id = lastLoadedAd.getAdSlotId();
            for (int i = 0; i < adEntities.size(); i++) {
                if (id.equals(adEntities.get(i).getAdSlotId())) {
                    rl = i;
                    break;
                }
            }
        } else {
            // 从头开始重新加载,重置计数
            // 并且从data的最后往前遍历广告,找到其在配置列表中的下标
            count = 0;
            // Scans backwards and stops at the newest ad whose slot id is configured. If none
            // match, lastLoadedAd ends as the earliest ad in data and rl stays 0.
            for (int i = data.size() - 1; i >= 0; i--) {
                Object o = data.get(i);
                if (o instanceof AdEntity) {
                    lastLoadedAd = (AdEntity) o;
                    String id = lastLoadedAd.getAdSlotId();
                    boolean found = false;
                    for (int j = 0; j < adEntities.size(); j++) {
                        if (id.equals(adEntities.get(j).getAdSlotId())) {
                            rl = j;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }

        // No ad exists yet, so the first configured entry goes at its idx, pushed on by littleNum
        // + 1 until it reaches position. With idx 3, littleNum 4 and position 10 it moves 3, 8,
        // 13, and is inserted only if 13 is within data's size.
        if (lastLoadedAd == null) {
            AdEntity adEntity = adEntities.get(0);
            int next = adEntity.getIdx();
            // 从第一个广告的 idx 开始向后推,直到不小于当前位置
            while (next < position) {
                next += AdConfig.getInstance().getLittleNum() + 1;
            }
            if (next <= data.size()) {
                addNewAd(data, next, adEntity);
                lastLoadedAd = adEntity;
                // The position is set on the configured entry itself, not the copy in data. Later
                // gaps are measured from it.
                lastLoadedAd.setPosition(next);
            }
        }

        if (lastLoadedAd != null) {
            // Both values are littleNum and never change in the loop, so insertion continues only
            // when littleNum is nonzero.
            int loadedIdex = AdConfig.getInstance().getLittleNum();
            int diffIdx = AdConfig.getInstance().getLittleNum();

            // Starts from the entry after the last placed one, wrapping to 0 after the end of the
            // list.
            int index = (rl + 1) % adEntities.size(); // adEntities 请求的配置列表中下一个广告

            while (lastLoadedAd.getPosition() < data.size() && (loadedIdex != 0 || diffIdx != 0)) {
                // loadedIdex, diffIdx 都为0退出

                int mark = diffIdx; // 广告间隔

                // SparseArray keys are in ascending order, so the smallest threshold not below
                // count decides the gap. If count is above every key, littleNum is kept.
                if (this.mark != null) { // 如果有标记广告位设置，则按标记取间隔
                    for (int i = 0; i < this.mark.size(); i++) {
                        int mLittleMark = this.mark.keyAt(i);
                        // count(已经插入的广告个数)不超过标记位时使用该标记的间隔
                        if (count <= mLittleMark) {
                            AdNumConfig anc = this.mark.valueAt(i);
                            // 固定间隔
                            if (anc.getMax() == anc.getMin()) {
                                mark = anc.getMax();
                                break;
                            }
                            // With thresholds {2: 3..3, 10: 5..8}, a count of 1 gives a fixed gap
                            // of 3. A count of 5 gives 5 plus YLMathUtil.randomInt(3).
                            mark = anc.getMin() + YLMathUtil.randomInt(anc.getMax() - anc.getMin());
                            break;
                        }
                    }
                }
                // count includes every insertion since the last reset, including the first
                // placement and any common ads.
                if (count >= adEntities.size()) {
                    if (isLoop) {
                        AdEntity adEntity = adEntities.get(index);
                        // Wrapping back to entry 0 resets its idx to the configured little idx.
                        if (index == 0) { // 循环回到第一个时重置 idx
                            adEntity.setIdx(AdConfig.getInstance().getLittleIdx());
                        }

                        // The next slot is gap + 1 after the last ad, stepped past position. Last
                        // at 5 with gap 4 gives 10. If position is 12, it moves on to 15.
                        int next = lastLoadedAd.getPosition() + mark + 1;
                        // next跟当前页比较,如果当前页加载过了,继续往下推迟
                        while (next <= position) {
                            next += mark + 1;
                        }
                        // This check is strict, unlike the first placement, so an ad is never
                        // appended at the very end. Running out of room returns the last ad
                        // placed.
                        if (next < data.size()) {
                            addNewAd(data, next, adEntity);
                            lastLoadedAd = adEntity;
                            lastLoadedAd.setPosition(next);
                            index = (index + 1) % adEntities.size();
                        } else {
                            return lastLoadedAd;
                        }
                    } else {
                        // 当已经达到请求个数标准，如果存在公共广告的话，插入公共广告
                        if (commonEntity != null) {
                            AdEntity adEntity = commonEntity;

                            int next = lastLoadedAd.getPosition() + mark + 1;
                            // next跟当前页比较,如果当前页加载过了,继续往下推迟
                            while (next <= position) {
                                next += mark + 1;
                            }
                            if (next < data.size()) {
                                addNewAd(data, next, adEntity);
                                lastLoadedAd = adEntity;
                                lastLoadedAd.setPosition(next);
                            } else {
                                return lastLoadedAd;
                            }
                        } else {
                            return lastLoadedAd;
                        }
                    }
                } else {
                    // Entries are placed in configured order until count reaches the list size.
                    AdEntity adEntity = adEntities.get(index);

                    int next = lastLoadedAd.getPosition() + mark + 1;

                    // next跟当前页比较,如果当前页加载过了,继续往下推迟
                    while (next <= position) {
                        next += mark + 1;
                    }
                    if (next < data.size()) {
                        addNewAd(data, next, adEntity);
                        lastLoadedAd = adEntity;
                        lastLoadedAd.setPosition(next);
                        index = (index + 1) % adEntities.size();
                    } else {
                        return lastLoadedAd;
                    }
                }
            }
            // Returns the entity holding the last inserted position. The caller passes it back as
            // lastLoadedAd to continue on the next page.
            return lastLoadedAd;
        }
        return returnEntity;
    }

    /**
     * Inserts the common ad every idx + 1 items, working backwards from the end of data. Going
     * backwards keeps the lower indices valid as items shift. With idx 4 and 20 items it inserts
     * at 14, 9 and 4. An idx of 0 is skipped.
     */
    public void requestCommonAd(List data) {
        commonEntity = AdConfig.getInstance().getLittleCommonAd();
        if (commonEntity != null) {

            int mLittleIdx = commonEntity.getIdx() + 1;
            if (data.size() > mLittleIdx && mLittleIdx != 1) {
                int next = data.size() - 1 - mLittleIdx;
                if (next >= 1) {
                    while (next > 1) {
                        addNewAd(data, next, commonEntity);
                        next -= mLittleIdx;
                    }
                }
            }
        }
    }

    /**
     * Each inserted item is a fresh entity with its own request id and position and index 0, so
     * flags and views set on it later leave the configured entry alone. next equal to the size
     * appends at the end.
     */
    private void addNewAd(List data, int next, AdEntity lastLoadedAd) {
        if (next <= data.size()) {
            count++;
            AdEntity adEntity = new AdEntity();
            adEntity.setAdSlotId(lastLoadedAd.getAdSlotId());
            adEntity.setIdx(lastLoadedAd.getIdx());
            adEntity.setIndex(0);
            adEntity.setAd_effect(lastLoadedAd.getAd_effect());
            adEntity.setIs_loop(lastLoadedAd.getIs_loop());
            adEntity.setSources(lastLoadedAd.getSources());
            adEntity.setAdPos(lastLoadedAd.getAdPos());
            adEntity.setReqId(UUID.randomUUID().toString());
            adEntity.setPosition(next);
            data.add(next, adEntity);

            System.out.println("---------position:" + next);
        }
    }

    private List<AdEntity> getAdConfigEntity(String position, boolean isFirstRequest) {
        List<AdEntity> adEntityList = null;
        if (isFirstRequest) {
            adEntityList = AdConfig.getInstance().requestLittleAd(position, isFirstRequest, mCountFirst);
        } else {
            if (mRemainAdConfigList != null && !mRemainAdConfigList.isEmpty()) {
                Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                    @Override
                    public int compare(AdEntity o1, AdEntity o2) {
                        return o1.getIndex() - o2.getIndex();
                    }
                });
                int listSize = mRemainAdConfigList.size();
                adEntityList = new ArrayList<>();
                if (listSize >= mCountFirst) {
                    for (int i = 0; i < mCountFirst; i++) {
                        adEntityList.add(mRemainAdConfigList.remove(0));
                    }
                } else {
                    adEntityList.add(mRemainAdConfigList.remove(0));
                }
            } else {
                adEntityList = AdConfig.getInstance().requestLittleAd(position, isFirstRequest, mCountFirst);
            }
        }
        return adEntityList;
    }

    /**
     * Skips entities that are already loaded or have a load in flight. The requesting flag is set
     * before the load starts, so a repeat call during the load does nothing.
     */
    public void requestAd(AdEntity adEntity) {
        if (adEntity != null && !adEntity.isSuccess() && !adEntity.isRequesting()) {
            adEntity.setRequesting(true);
            LittleAdItem feedAdItem = new LittleAdItem();
            if (mChildItems == null) mChildItems = new ArrayList<>();
            mChildItems.add(feedAdItem);
            feedAdItem.request(mActivity, null, adEntity, mAdListener);
        }
    }

    /**
     * 添加到列表中
     */
    private void addToList(AdEntity adEntity, List<AdEntity> mRequestAdList) {
        boolean contains = false;
        for (AdEntity remainAd : mRequestAdList) {
            if (remainAd.getIndex() == adEntity.getIndex()) {
                contains = true;
            }
        }
        if (!contains) {
            mRequestAdList.add(adEntity);
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Destroys every item started by this instance, so their pending callbacks see the cancel
        // flag.
        if (mChildItems != null) {
            for (LittleAdItem item : mChildItems) {
                item.destroy();
            }
        }
        if (mRequestAdList != null) {
            mRequestAdList.clear();
        }
    }

}
