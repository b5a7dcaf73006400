package com.vellelia.distro.tech.commons.basis.trace;

import java.util.UUID;

/**
 * Stand-in for the host platform: the trace ids of the service call running on this thread. The
 * host starts a trace for each call (a new trace id and span id, parent span "0") and ends it
 * after; outside a call the ids are null.
 */
public class TraceUtil {
    private static final ThreadLocal<String[]> TRACE = new ThreadLocal<>();

    public static void start() {
        TRACE.set(new String[]{UUID.randomUUID().toString().replace("-", ""), Long.toHexString(UUID.randomUUID().getMostSignificantBits()), "0"});
    }

    public static void end() {
        TRACE.remove();
    }

    private static String get(int index) {
        String[] ids = TRACE.get();
        return ids == null ? null : ids[index];
    }

    public static String getTraceId() {
        return get(0);
    }

    public static String getSpanId() {
        return get(1);
    }

    public static String getParentSpanId() {
        return get(2);
    }
}
