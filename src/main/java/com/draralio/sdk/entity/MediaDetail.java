package com.draralio.sdk.entity;

/**
 * The detail response of one video; its fields sit in data.
 */
public class MediaDetail extends BaseEntity {
    private MediaInfo data;

    public MediaInfo getData() {
        return data;
    }

    public String getTitle() {
        return data == null ? null : data.getTitle();
    }

    public String getImage() {
        return data == null ? null : data.getImage();
    }

    public String getCreate_time() {
        return data == null ? null : data.getCreate_time();
    }

    public String getShare_url() {
        return data == null ? null : data.getShare_url();
    }

    public Provider getProvider() {
        return data == null ? null : data.getProvider();
    }
}
