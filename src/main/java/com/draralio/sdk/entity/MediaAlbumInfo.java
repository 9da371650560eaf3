/*
 * Serializable album record with public fields and read-only getters. There are no setters, so
 * values come from deserialization or from writing the public fields directly.
 */
package com.draralio.sdk.entity;

import java.io.Serializable;

public class MediaAlbumInfo implements Serializable{
    public String album_id;
    public String name;
    /**
     * Unlike order_num, this is a String, so callers must parse it before doing arithmetic.
     */
    public String video_num;
    public int order_num;
    public String order_desc;
    public String icon;
    public String display;

    public String getAlbum_id() {
        return album_id;
    }

    public String getName() {
        return name;
    }

    public String getVideo_num() {
        return video_num;
    }

    public int getOrder_num() {
        return order_num;
    }

    public String getOrder_desc() {
        return order_desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getDisplay() {
        return display;
    }
}
