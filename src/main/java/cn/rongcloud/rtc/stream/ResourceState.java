/*
 * Whether a stream's resource is usable, with a numeric code.
 */
package cn.rongcloud.rtc.stream;

public enum ResourceState {

    DISABLED(0),

    NORMAL(1);

    int value;

    /**
     * Overloads the generated valueOf(String); codes other than 0 and 1 map to NORMAL.
     */
    public static ResourceState valueOf(int state) {
        for (ResourceState resourceState : values()) {
            if (state == resourceState.value) {
                return resourceState;
            }
        }
        return NORMAL;
    }

    ResourceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
