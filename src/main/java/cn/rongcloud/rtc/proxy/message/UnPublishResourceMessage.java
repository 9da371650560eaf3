package cn.rongcloud.rtc.proxy.message;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import io.rong.imlib.MessageTag;

import java.util.List;

/**
 * Announces the resources a user no longer publishes.
 */
@MessageTag("RCRTC:UnpublishResource")
public class UnPublishResourceMessage extends ResourceMessage {
    public UnPublishResourceMessage(List<MediaResourceInfo> resources) {
        super(resources);
    }

    public UnPublishResourceMessage(byte[] data) {
        super(data);
    }

    public List<MediaResourceInfo> getUnPublishResource() {
        return resources;
    }
}
