/*
 * Inserts new AdEntity rows directly into a feed list, cycling through the slot list that AdConfig
 * provides. request resumes from lastAd when one is given, otherwise from the newest magic_video
 * row already in the list, otherwise it places the first slot. It then keeps placing the following
 * slot idx + 1 after the previous ad, beyond nowPosition, until a position falls past the list
 * end. After each slot has been placed once, it either cycles the slots again when AdConfig
 * reports looping, or repeats the common ad. The entity it returns is meant to come back as lastAd
 * on the next call, while adEntities and count persist on the instance between calls.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;
import android.text.TextUtils;

import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.List;
import java.util.UUID;

public class LittleMVideoAd {
    private Activity mActivity;
    private AdListener mAdListener;

    /**
     * Cached slot list. It is kept between calls and reloaded whenever request receives no lastAd.
     */
    private List<AdEntity> adEntities;
    private AdEntity commonEntity;
    /**
     * Number of rows inserted since the last reset. Once it reaches the slot count, one full round
     * is complete and the loop or common-ad rules apply.
     */
    private int count = 0;
    private boolean isLoop;

    public AdEntity request(AdListener adListener, Activity activity, List rawData, int nowPosition, AdEntity lastAd) {
        mAdListener = adListener;
        mActivity = activity;
        //没有上一次的广告时重新加载广告集合
        if (lastAd == null) adEntities = null;
        if (adEntities == null) {
            adEntities = AdConfig.getInstance().getLittleMVideoAd();
        }
        //非循环显示广告
        commonEntity = AdConfig.getInstance().getLittleMVCommonAd();

        if (adEntities == null || adEntities.isEmpty() || rawData == null || rawData.isEmpty()) {
            return null;
        }

        isLoop = AdConfig.getInstance().isLittleMVideoLoop();
        //上一次的广告
        AdEntity lastEntity = lastAd;
        //最新广告应该从哪个循环开始
        int adPosition = 0;
        //上次被触发的广告不为空，则走上次的流程
        if (lastEntity != null) {
            // Finds the slot matching the last ad, so cycling resumes with the slot after it. If
            // no slot matches, adPosition stays 0.
            for (int i = 0; i < adEntities.size(); i++) {
                if (lastEntity.getAdSlotId().equals(adEntities.get(i).getAdSlotId())) {
                    adPosition = i;
                    break;
                }
            }
        } else {
            //若为空 新计算一次广告流程
            count = 0;
            // Starting fresh without lastAd, so the round counter is reset as well.
            for (int i = rawData.size() - 1; i >= 0; i--) {
                Object o = rawData.get(i);
                // Scans back over inserted magic_video entries and stops at the newest one.
                if (o instanceof AdEntity && TextUtils.equals(((AdEntity) o).getAdPos(), "magic_video")) {
                    lastEntity = (AdEntity) o;
                    for (int j = 0; j < adEntities.size(); j++) {
                        if (lastEntity.getAdSlotId().equals(adEntities.get(j).getAdSlotId())) {
                            adPosition = j;
                            break;
                        }
                    }
                    break;
                }
            }

        }
        //没有任何广告 算出位置 插入第一条广告
        if (lastEntity == null) {
            AdEntity first = adEntities.get(0);
            int idx = first.getIdx();
            // Steps idx by the slot's gap until it reaches nowPosition, e.g. idx 3 with nowPosition
            // 10 gives 3, 7, 11.
            while (idx < nowPosition) {
                idx += first.getIdx() + 1;
            }
            // Unlike later placements, this allows idx equal to the list size, which appends the
            // first ad at the end.
            if (idx <= rawData.size()) {
                addNewAd(rawData, idx, first);
                lastEntity = first;
                lastEntity.setPosition(idx);
            }
        }
        //有上一次的广告
        if (lastEntity != null) {
            // The slot after the last one, wrapping around; for example, three slots with
            // adPosition 2 give start 0.
            int start = (adPosition + 1) % adEntities.size();
            // Stops when the last ad sits at or beyond the list end, or when its idx is not
            // positive, because positions could then stop advancing.
            while (true) {
                //广告位置超出数组长度 或者 间隔不大于0
                if (lastEntity.getPosition() >= rawData.size() || lastEntity.getIdx() <= 0)
                    break;
                //广告已全部插入过一轮
                if (count >= adEntities.size()) {
                    //循环显示广告
                    if (isLoop) {
                        AdEntity next = adEntities.get(start);
                        // Each time the cycle wraps back to the first slot, that slot's idx is
                        // overwritten with AdConfig's getLittleIdx. From then on, the first slot
                        // uses that gap in place of its configured one.
                        if (start == 0) {
                            next.setIdx(AdConfig.getInstance().getLittleIdx());
                        }
                        // For example, a last ad at 8 with idx 4 gives 13. With nowPosition 15,
                        // that steps by 5 to 18.
                        int newPos = lastEntity.getPosition() + next.getIdx() + 1;

                        //跳过当前位置及之前的位置
                        while (newPos <= nowPosition) {
                            newPos += next.getIdx() + 1;
                        }
                        if (newPos < rawData.size()) {
                            addNewAd(rawData, newPos, next);
                            lastEntity = next;
                            lastEntity.setPosition(newPos);
                            start = (start + 1) % adEntities.size();
                        } else {
                            break;
                        }
                    } else {
                        if (commonEntity != null) {
                            AdEntity next = commonEntity;
                            int newPos = lastEntity.getPosition() + next.getIdx() + 1;
                            while (newPos <= nowPosition) {
                                newPos += next.getIdx() + 1;
                            }
                            if (newPos < rawData.size()) {
                                addNewAd(rawData, newPos, next);
                                lastEntity = next;
                                lastEntity.setPosition(newPos);
                                // Keeps placing the common ad until one would fall past the list
                                // end. Because lastEntity is now commonEntity itself, each
                                // placement builds on the previous one.
                                continue;
                            }
                        }
                        break;
                    }
                } else {
                    //广告还能展示 展示一条
                    AdEntity next = adEntities.get(start);

                    int newPos = lastEntity.getPosition() + next.getIdx() + 1;
                    //跳过当前位置及之前的位置
                    while (newPos <= nowPosition) {
                        newPos += next.getIdx() + 1;
                    }
                    // Strictly less than the size here, so cycled ads are never appended as the
                    // final row.
                    if (newPos < rawData.size()) {
                        addNewAd(rawData, newPos, next);
                        lastEntity = next;
                        lastEntity.setPosition(newPos);
                        start = (start + 1) % adEntities.size();
                    } else {
                        break;
                    }
                }
            }
        }

        // Returns the config entity for the most recently placed slot. If nothing new fits, it
        // returns the given or found anchor, and null if there was neither an anchor nor a first
        // placement.
        return lastEntity;
    }

    private void addNewAd(List rawData, int position, AdEntity next) {
        // Each row gets its own copy with a fresh reqId and index 0, so repeated slots stay
        // distinct. The caller sets the position on the config entity separately.
        if (position <= rawData.size()) {
            count++;
            AdEntity adEntity = new AdEntity();
            adEntity.setAdSlotId(next.getAdSlotId());
            adEntity.setIdx(next.getIdx());
            adEntity.setIndex(0);
            adEntity.setAd_effect(next.getAd_effect());
            adEntity.setIs_loop(next.getIs_loop());
            adEntity.setSources(next.getSources());
            adEntity.setAdPos(next.getAdPos());
            adEntity.setReqId(UUID.randomUUID().toString());
            adEntity.setPosition(position);
            // Inserting shifts later items right by one. Later positions therefore build on this
            // row's index instead of the original numbering.
            rawData.add(position, adEntity);
        }
    }

}
