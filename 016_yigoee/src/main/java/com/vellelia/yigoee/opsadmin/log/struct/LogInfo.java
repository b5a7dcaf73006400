/*
 * Holds the fields of one log line as mutable properties: service and instance names, trace, span
 * and parent span ids, message, level, logger name, thread, time as text, a nanosecond count, host
 * name and IP address. It has no logic. Each getter returns what its setter stored. Every field
 * starts as null except nanoTime, which starts at 0.
 */
package com.vellelia.yigoee.opsadmin.log.struct;

/**
 * One log event as the layouts write it.
 */
public class LogInfo {
    private String serviceName;
    private String instanceName;
    private String traceId;
    private String spanId;
    private String parentSpanId;
    private String msg;
    private String level;
    private String loggerName;
    private String thread;
    /**
     * The time is kept as already-formatted text; the numeric count is kept separately in
     * nanoTime.
     */
    private String time;
    /**
     * A primitive long, so an unset value reads as 0 rather than null.
     */
    private long nanoTime;
    private String hostName;
    private String ipAddress;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public String getParentSpanId() {
        return parentSpanId;
    }

    public void setParentSpanId(String parentSpanId) {
        this.parentSpanId = parentSpanId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getNanoTime() {
        return nanoTime;
    }

    public void setNanoTime(long nanoTime) {
        this.nanoTime = nanoTime;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
