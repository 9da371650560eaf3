/*
 * Subscription lifecycle of an incoming stream, each state with a numeric code and a text name.
 */
package cn.rongcloud.rtc.stream;

public enum RongRTCAVInputStreamState {
    /**
     * 初始化
     */
    INIT(0, "init"),
    /**
     * 正在订阅
     */
    SUBSCRIBING(1, "subscribing"),
    /**
     * 订阅成功
     */
    SUBSCRIBED(2, "Subscribed"),
    /**
     * 正在取消订阅
     */
    UNSUBSCRIBING(3, "unSubscribing");

    private int value;
    private String description;

    RongRTCAVInputStreamState(int type, String description) {
        value = type;
        this.description = description;
    }

    /**
     * Looks up the state whose code matches; any unmatched code, e.g. 9, gives INIT rather than
     * null. Note that the SUBSCRIBED description is capitalized, unlike the other names.
     */
    public static RongRTCAVInputStreamState getAVInputStreamState(int type) {
        for (RongRTCAVInputStreamState streamState : values()) {
            if (type == streamState.value) {
                return streamState;
            }
        }
        return INIT;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
