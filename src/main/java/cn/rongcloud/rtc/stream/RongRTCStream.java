/*
 * Holds the descriptive fields of one media stream: type, URL, id, tag, owner and resource state.
 * Two streams count as the same when they share media type and tag, whatever their id, URL or
 * owner. release clears the per-session fields and keeps the identity fields.
 */
package cn.rongcloud.rtc.stream;

import android.text.TextUtils;

public class RongRTCStream {


    /**
     * 媒体类型
     */
    MediaType mediaType;

    /**
     * 媒体地址
     */
    String mediaUrl;

    /**
     * 流的ID
     */
    String mediaId;

    /**
     * 流标识
     */
    String tag;

    /**
     * 流属于的用户ID
     */
    String userId;

    /**
     * 是否可用
     */
    ResourceState resourceState = ResourceState.NORMAL;

    public RongRTCStream() {

    }

    /**
     * Constructors chain upward, so the full form sets type and id first, then URL, then tag,
     * owner and state. Forms without a state argument keep the NORMAL default.
     */
    public RongRTCStream(String mediaId, MediaType mediaType) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
    }

    public RongRTCStream(String mediaId, MediaType mediaType, String mediaUrl) {
        this(mediaId, mediaType);
        this.mediaUrl = mediaUrl;
    }

    /**
     * Passing null for resourceState replaces the NORMAL default with null.
     */
    public RongRTCStream(String mediaId, MediaType mediaType, String mediaUrl, String tag, String userId, ResourceState resourceState) {
        this(mediaId, mediaType, mediaUrl);
        this.tag = tag;
        this.userId = userId;
        this.resourceState = resourceState;
    }

    /**
     * get media location
     *
     * @return String
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * 设置媒体地址
     *
     * @param mediaUrl mediaUrl
     */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * get media type
     *
     * @return MediaType
     */
    public MediaType getMediaType() {
        return this.mediaType;
    }

    /**
     * get stream tag
     *
     * @return String
     */
    public String getTag() {
        return this.tag;
    }

    /**
     * get stream id
     *
     * @return string
     */
    public String getMediaId() {
        return this.mediaId;
    }

    /**
     * 设置媒体类型
     *
     * @param mediaType
     */
    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * 设置流ID
     *
     * @param mediaId
     */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * 设置流标识
     *
     * @param tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 设置用户id
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * 获取发布流的用户id
     *
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 流是否可用
     *
     * @return
     */
    public ResourceState getResourceState() {
        return resourceState;
    }

    /**
     * 设置资源状态
     */
    public void setResourceState(ResourceState resourceState) {
        this.resourceState = resourceState;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (!result && obj instanceof RongRTCStream) {
            result = getMediaType() == ((RongRTCStream) obj).getMediaType()
                    && TextUtils.equals(getTag(), ((RongRTCStream) obj).getTag());

        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses only mediaType and tag, matching equals, so equal streams share a hash; null fields
        // count as 0.
        int result = mediaType != null ? mediaType.hashCode() : 0;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RongRTCStream{" +
                "mediaType=" + mediaType +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", tag='" + tag + '\'' +
                ", userId='" + userId + '\'' +
                ", resourceState=" + resourceState +
                '}';
    }

    /**
     * Clears the URL and id and resets the state to NORMAL. Type and tag are kept, so equals and
     * hashCode give the same results after release.
     */
    protected void release()  {
        this.mediaUrl = null;
        this.mediaId = null;
        this.resourceState = ResourceState.NORMAL;
    }
}
