/*
 * Holds the JSON a page sends to onDownloadAdTrigger, read through Gson. Gson builds it with the
 * no-argument constructor, so a missing key keeps the default ("" or 0) and a missing down stays
 * null. JSON keys follow the field names, so the subtitle key is "subtitle" even though the
 * accessors say SubTitle.
 */
package com.draralio.sdk.ui.web;

import com.draralio.sdk.ui.ad.entity.mt.ExtraData;

import java.io.Serializable;

public class H5Down implements Serializable {
    String url = "";    //下载链接
    int clktype = 0;      //目标地址类型
    /**
     * Passed as-is into the ad's ExtraData. It is null when the page sends no such object.
     */
    ExtraData.Download down;      //点击下载参数
    String title = "";
    String subtitle = "";
    String icon = "";

    public String getSubTitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSubTitle(String subTitle) {
        this.subtitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getClktype() {
        return clktype;
    }

    public void setClktype(int clktype) {
        this.clktype = clktype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ExtraData.Download getDown() {
        return down;
    }

    public void setDown(ExtraData.Download down) {
        this.down = down;
    }
}
