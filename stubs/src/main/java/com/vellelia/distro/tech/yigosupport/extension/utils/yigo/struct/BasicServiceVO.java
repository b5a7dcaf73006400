package com.vellelia.distro.tech.yigosupport.extension.utils.yigo.struct;

/**
 * Stand-in for the host platform: the service call running on this thread, its trace ids.
 */
public class BasicServiceVO {
    private final String traceId;
    private final String spanId;
    private final String parentSpanId;

    public BasicServiceVO(String traceId, String spanId, String parentSpanId) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.parentSpanId = parentSpanId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public String getParentSpanId() {
        return parentSpanId;
    }
}
