package com.draralio.sdk.common.event;

import java.lang.reflect.Method;

/**
 * A subscriber method found by YLEventEngine: the method, the thread it wants and its event class.
 */
public class EventMethod {
    public final Method method;
    public final ThreadMode threadMode;
    public final Class<?> eventType;

    public EventMethod(Method method, ThreadMode threadMode, Class<?> eventType) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
    }
}
