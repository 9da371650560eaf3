package cn.rongcloud.rtc.proxy.message;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import io.rong.imlib.MessageTag;

import java.util.List;

/**
 * Announces a changed state (muted or disabled) of a user's resources.
 */
@MessageTag("RCRTC:ModifyResource")
public class ModifyResourceMessage extends ResourceMessage {
    public ModifyResourceMessage(List<MediaResourceInfo> resources) {
        super(resources);
    }

    public ModifyResourceMessage(byte[] data) {
        super(data);
    }

    public List<MediaResourceInfo> getModifyResource() {
        return resources;
    }
}
