/*
 * Keeps the current Event for each thread in a ThreadLocal. Callers set it, read it back with
 * getCurrentEvent, and call clear afterwards so that reused threads do not carry a stale event.
 */
package com.vellelia.yigoee.prod.components.security.context;

import com.vellelia.yigoee.prod.components.security.def.Event;

/**
 * 事件上下文
 *
 */
public class EventContext {

    private static final ThreadLocal<Event> EVENT_THREAD_LOCAL = new ThreadLocal<>();

    public static Event getCurrentEvent() {
        return EVENT_THREAD_LOCAL.get();
    }

    public static void setEvent(Event event) {
        EVENT_THREAD_LOCAL.set(event);
    }

    public static void clear() {
        EVENT_THREAD_LOCAL.remove();
    }
}
