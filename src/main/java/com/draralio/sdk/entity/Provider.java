package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * A content provider ("cp"): the creator of videos that users can follow.
 */
public class Provider implements Serializable {
    private String id;
    private String name;
    private String avatar;
    private String aword;
    private int fans;
    private int videos;
    private int type;
    private boolean followd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAword() {
        return aword;
    }

    public int getFans() {
        return fans;
    }

    public int getVideos() {
        return videos;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFollowd() {
        return followd;
    }

    public void setFollowd(boolean followd) {
        this.followd = followd;
    }
}
