// Stand-in for the IM SDK's delivered message: content, sender and conversation target.
package io.rong.imlib.model;

public class Message {
    private final MessageContent content;
    private final String senderUserId;
    private final String targetId;

    public Message(String targetId, String senderUserId, MessageContent content) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public String toString() {
        return "Message{target=" + targetId + ", sender=" + senderUserId + ", content=" + content + "}";
    }
}
