package cn.rongcloud.rtc.proxy.message;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import io.rong.imlib.MessageTag;

import java.util.List;

/**
 * Announces the resources a user has just published.
 */
@MessageTag("RCRTC:PublishResource")
public class PublishResourceMessage extends ResourceMessage {
    public PublishResourceMessage(List<MediaResourceInfo> resources) {
        super(resources);
    }

    public PublishResourceMessage(byte[] data) {
        super(data);
    }

    public List<MediaResourceInfo> getPublishResource() {
        return resources;
    }
}
