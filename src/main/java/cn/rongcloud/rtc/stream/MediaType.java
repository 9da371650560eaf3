/*
 * Media kinds a stream can carry, each with a numeric code and a lowercase name. StatHandler uses
 * the name to build track ids.
 */
package cn.rongcloud.rtc.stream;

public enum MediaType {

    AUDIO(0, "audio"),

    VIDEO(1, "video"),

    APPLICATION(2, "application");

    private int value;
    private String description;

    MediaType(int type, String description) {
        value = type;
        this.description = description;
    }

    /**
     * Unknown codes, e.g. 7, fall back to AUDIO rather than null.
     */
    public static MediaType getMediaType(int type) {
        for (MediaType mediaType : values()) {
            if (type == mediaType.value)
                return mediaType;
        }
        return AUDIO;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
