package io.rong.calllib;

public class RongCallCommon {
    public enum CallDisconnectedReason {
        HANGUP, REMOTE_HANGUP, REJECT, REMOTE_REJECT, NO_RESPONSE, NETWORK_ERROR
    }

    public enum CallMediaType {
        AUDIO, VIDEO
    }

    public enum CallErrorCode {
        ENGINE_ERROR, NETWORK_UNAVAILABLE, KICKED_BY_SERVER
    }

    public enum ServerRecordingErrorCode {
        SUCCESS, NOT_SUPPORTED, FAILED
    }
}
