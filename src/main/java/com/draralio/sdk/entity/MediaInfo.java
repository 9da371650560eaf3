package com.draralio.sdk.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One video of a feed. The ad entities that the screens hang on a video are kept only in memory.
 */
public class MediaInfo implements Serializable {
    private String video_id;
    private String title;
    private String image;
    private String prid;
    private int duration;
    @SerializedName("islike")
    private int isLike;
    private int like_num;
    private int comment_num;
    private String h5_url;
    private String taskID;
    private int video_w;
    private int video_h;
    private String create_time;
    private String share_url;
    private String referpage;
    private String log_id;
    private Provider provider;
    @SerializedName("album_info")
    private MediaAlbumInfo albumInfo;
    private transient Object coolEntity;
    private transient Object extraEntity;
    private transient Object magicVideoEntity;
    public transient boolean isPreAD;
    public transient boolean isPostAD;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public boolean isLike() {
        return isLike == 1;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public int getVideo_w() {
        return video_w;
    }

    public int getVideo_h() {
        return video_h;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getReferpage() {
        return referpage;
    }

    public void setReferpage(String referpage) {
        this.referpage = referpage;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public MediaAlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public Object getCoolEntity() {
        return coolEntity;
    }

    public void setCoolEntity(Object coolEntity) {
        this.coolEntity = coolEntity;
    }

    public Object getExtraEntity() {
        return extraEntity;
    }

    public void setExtraEntity(Object extraEntity) {
        this.extraEntity = extraEntity;
    }

    public Object getMagicVideoEntity() {
        return magicVideoEntity;
    }

    public void setMagicVideoEntity(Object magicVideoEntity) {
        this.magicVideoEntity = magicVideoEntity;
    }

    /**
     * Two videos are the same when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MediaInfo && TextUtils.equals(video_id, ((MediaInfo) o).video_id);
    }

    @Override
    public int hashCode() {
        return video_id == null ? 0 : video_id.hashCode();
    }
}
