/*
 * Holds a user id and an extra string, both fixed at construction. toString shows only the id, and
 * release does nothing here, leaving RongRTCRemoteUser to override it and release its streams.
 */
package cn.rongcloud.rtc.user;

/**
 * RongRTCUser : 用户基本信息
 */
public class RongRTCUser{

    private String userId;
    private String extra;

    public RongRTCUser(String userId, String extra) {
        this.userId = userId;
        this.extra = extra;
    }

    /**
     * 用户携带的数据信息
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 用户 ID
     *
     * @return 用户ID
     */
    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "RongRTCUser{" +
                "userId='" + userId + '\'' +
                '}';
    }

    protected void release() {
    }
}
