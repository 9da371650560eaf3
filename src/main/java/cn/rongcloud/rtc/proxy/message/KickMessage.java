package cn.rongcloud.rtc.proxy.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * The IM server's notice that this user was removed from the room.
 */
@MessageTag("RCRTC:kick")
public class KickMessage extends MessageContent {
    private final String json;

    public KickMessage(byte[] data) {
        json = new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encode() {
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
