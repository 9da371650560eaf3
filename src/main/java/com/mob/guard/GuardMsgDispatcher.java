package com.mob.guard;

import com.mob.commons.GuardMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the guard messages received, in order of arrival.
 */
public class GuardMsgDispatcher {
    private static final List<GuardMsg> messages = new ArrayList<>();

    public static synchronized void dispatch(GuardMsg msg) {
        messages.add(msg);
    }

    public static synchronized List<GuardMsg> getMessages() {
        return new ArrayList<>(messages);
    }
}
