package com.draralio.sdk.ui.ad.entity;

import java.util.List;

/**
 * The plan of one ad position: its frontier slots in order, the common slot that fills the rest,
 * whether the frontier loops, the gap marks and the interval.
 */
public class AdSlotConfig {
    private List<AdEntity> frontierAds;
    private AdEntity commonAd;
    private String isLoop;
    private String mark_pos;
    private int num;

    public List<AdEntity> getFrontierAds() {
        return frontierAds;
    }

    public void setFrontierAds(List<AdEntity> frontierAds) {
        this.frontierAds = frontierAds;
    }

    public AdEntity getCommonAd() {
        return commonAd;
    }

    public void setCommonAd(AdEntity commonAd) {
        this.commonAd = commonAd;
    }

    public String getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(String isLoop) {
        this.isLoop = isLoop;
    }

    public String getMark_pos() {
        return mark_pos;
    }

    public void setMark_pos(String mark_pos) {
        this.mark_pos = mark_pos;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
