package cn.rongcloud.rtc.proxy.message.messagebeans;

import org.json.JSONObject;

/**
 * A room member's change, as the IM server announces it: {userId, state} with state 0 joined,
 * 1 left, 2 offline.
 */
public class UserState {
    public enum State {
        JOIN, LEFT, OFFLINE
    }

    private final String userId;
    private final State state;

    public UserState(JSONObject json) {
        userId = json.optString("userId");
        int value = json.optInt("state");
        state = value >= 0 && value < State.values().length ? State.values()[value] : State.OFFLINE;
    }

    public String getUserId() {
        return userId;
    }

    public State getState() {
        return state;
    }
}
