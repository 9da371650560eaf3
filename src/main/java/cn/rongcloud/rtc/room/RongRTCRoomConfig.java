/*
 * Holds an immutable room setting built through a Builder, which defaults to a NORMAL room with
 * the AUDIO_VIDEO live type. Each of the two enums carries a fixed integer that value() returns.
 */
package cn.rongcloud.rtc.room;

public class RongRTCRoomConfig {
    public enum RoomType {
        /**
         * 会议房间
         */
        NORMAL(0),
        /**
         * 直播房间
         */
        LIVE(2);

        /**
         * Integer code for the room type: 0 for NORMAL and 2 for LIVE.
         */
        private int roomType;

        RoomType(int roomType) {
            this.roomType = roomType;
        }

        public int value() {
            return roomType;
        }
    }

    public enum LiveType {
        /**
         * 音视频直播
         */
        AUDIO_VIDEO(0),
        /**
         * 单音频直播
         */
        AUDIO(1);

        /**
         * Integer code for the live type: 0 for AUDIO_VIDEO and 1 for AUDIO.
         */
        private int type;

        LiveType(int type) {
            this.type = type;
        }

        public int value() {
            return type;
        }
    }

    private RoomType roomType;
    private LiveType liveType;

    private RongRTCRoomConfig(Builder builder) {
        this.roomType = builder.roomType;
        this.liveType = builder.liveType;
    }

    public RoomType getRoomType() {
        return roomType;
    }

    public LiveType getLiveType() {
        return liveType;
    }

    public static class Builder {
        /**
         * These defaults apply when a setter is not called; the setters store whatever they get,
         * null included.
         */
        private RoomType roomType = RoomType.NORMAL;
        private LiveType liveType = LiveType.AUDIO_VIDEO;

        public Builder setRoomType(RoomType roomType) {
            this.roomType = roomType;
            return this;
        }

        public Builder setLiveType(LiveType liveType) {
            this.liveType = liveType;
            return this;
        }

        /**
         * Each build copies the builder's current fields into a new config, so later builder
         * changes leave configs already built unchanged.
         */
        public RongRTCRoomConfig build() {
            return new RongRTCRoomConfig(this);
        }
    }
}
