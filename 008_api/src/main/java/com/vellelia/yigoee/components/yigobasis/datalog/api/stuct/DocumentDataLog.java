package com.vellelia.yigoee.components.yigobasis.datalog.api.stuct;

import java.util.List;

/**
 * 单据数据差异日志: a DataLogHead with the operator's OID, the document state it was saved in, the
 * trace of the call, the host it ran on and one TableDataLog per changed row. Stores turn its
 * getters into fields (fastjson), so it has no other getters.
 */
public class DocumentDataLog extends DataLogHead {

    private long operID;
    // 单据状态: 1 新增, 2 修改, 3 删除
    private int modifiedMark;
    private String traceId;
    private String spanId;
    private String parentSpanId;
    private String hostName;
    private String ipAddr;
    private List<TableDataLog> tableList;

    public long getOperID() {
        return operID;
    }

    public void setOperID(long operID) {
        this.operID = operID;
    }

    public int getModifiedMark() {
        return modifiedMark;
    }

    public void setModifiedMark(int modifiedMark) {
        this.modifiedMark = modifiedMark;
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

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public List<TableDataLog> getTableList() {
        return tableList;
    }

    public void setTableList(List<TableDataLog> tableList) {
        this.tableList = tableList;
    }
}
