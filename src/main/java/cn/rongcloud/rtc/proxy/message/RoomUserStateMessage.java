package cn.rongcloud.rtc.proxy.message;

import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The IM server's notice of members joining, leaving or going offline: {"users":[{userId, state}]}.
 */
@MessageTag("RCRTC:state")
public class RoomUserStateMessage extends MessageContent {
    private final String json;

    public RoomUserStateMessage(byte[] data) {
        json = new String(data, StandardCharsets.UTF_8);
    }

    public List<UserState> getUserStates() {
        List<UserState> states = new ArrayList<>();
        try {
            JSONArray users = new JSONObject(json).getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                states.add(new UserState(users.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // a malformed notice carries the states read before the fault
        }
        return states;
    }

    @Override
    public byte[] encode() {
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
