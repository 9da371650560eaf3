package cn.rongcloud.rtc;

/**
 * Result codes of the call SDK. Values from 10000 up come from the media server (10000 is
 * success, 400xx are its refusals); 500xx are found by the SDK itself. valueOf maps a server
 * result code, an IM error value or an HTTP status; anything unknown becomes UnknownError.
 */
public enum RTCErrorCode {
    RongRTCCodeServerOK(10000, "OK"),
    RongRTCCodeTokenInvalid(40001, "RTC token invalid"),
    RongRTCCodeTokenNotInRoom(40002, "RTC token does not belong to the room"),
    RongRTCCodeTokenExpired(40003, "RTC token expired"),
    RongRTCCodePublishStreamsHasReachedMaxCount(40004, "published streams reached the maximum count"),
    RongRTCCodeParameterError(50001, "parameter error"),
    RongRTCCodeMediaServerRequestError(50002, "media server request failed"),
    RongRTCCodeNetworkUnavailable(50003, "network unavailable"),
    RongRTCCodeRTCConnectionIsNull(50004, "RTC connection is null"),
    PublishMediaStreamIsNull(50005, "media stream to publish is null"),
    RongRTCCodeNotInRoom(50006, "not in a room"),
    RongRTCCodeSessionNegotiateSetRemoteError(50007, "setting the remote SDP failed"),
    RongRTCCodeJoinRepeatedRoom(50008, "already in a room"),
    RongRTCCodeHttpError(50009, "HTTP error"),
    RongRTCCodeIMError(50010, "IM error"),
    ConnectionAddStreamFailed(50011, "adding a stream to the connection failed"),
    RongRTCCodeSignalServerNotConnect(50012, "IM is not connected"),
    RongRTCCodeSessionNegotiateOfferError(50013, "creating the SDP offer failed"),
    RongRTCCodeHttpTimeoutError(50014, "HTTP timeout"),
    LiveInfoIsNull(50015, "live info is null"),
    JsonParseError(50016, "JSON parse error"),
    RongRTCTokenError(50017, "getting the RTC token failed"),
    RongRTCCodeVoIPNotAvailable(50018, "VoIP service not available"),
    UnknownError(-1, "unknown error");

    private final int value;
    private final String reason;

    RTCErrorCode(int value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public int getValue() {
        return value;
    }

    public String getReason() {
        return reason;
    }

    public static RTCErrorCode valueOf(int value) {
        for (RTCErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UnknownError;
    }
}
