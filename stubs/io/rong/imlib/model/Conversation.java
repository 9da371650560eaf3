// Stand-in for the IM SDK's conversation types.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, RTC_ROOM
    }
}
