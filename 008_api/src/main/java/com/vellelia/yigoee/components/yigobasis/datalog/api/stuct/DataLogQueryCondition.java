/*
 * Carries the filters and paging values for IDataLogDBIO queries as a mutable bean with no logic
 * of its own. Every setter stores its argument as given, including the Date and List references,
 * so later changes to those objects show through the condition.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.stuct;

import java.util.Date;
import java.util.List;

public class DataLogQueryCondition {

    private String formKey;
    private String formCaption;
    private String operCode;
    private String operName;
    /**
     * The begin and end bounds are separate nullable Dates, and nothing here checks that begin
     * comes before end.
     */
    private Date logTimeBegin;
    private Date logTimeEnd;
    /**
     * Primitive long, so an unset operator id reads as 0 rather than null; docID behaves the same
     * way.
     */
    private long operID;
    /**
     * Held by reference and null until set, like dataOIDs below.
     */
    private List<String> clusterIps;
    private long docID;
    private String docNo;
    private String fieldName;
    /**
     * Both paging fields are ints that default to 0 when not set.
     */
    private int pageSize;
    private int startRow;
    /**
     * Unlike docID and operID this is a boxed Long, so it stays null until setDataLogOID is
     * called.
     */
    private Long dataLogOID;
    /**
     * Defaults to 0, which matches neither FieldShowType code (10 and 20) in YBSDataLogFormConfig.
     */
    private int showType;
    private List<Long> dataOIDs;
    /**
     * 调用链追踪id
     */
    private String traceId;
    /**
     * 调用链spanid
     */
    private String spanId;

    public int getPageSize() {
        return pageSize;
    }

    /**
     * No range check is done, so zero or negative sizes reach the query implementation as given.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getFormCaption() {
        return formCaption;
    }

    public void setFormCaption(String formCaption) {
        this.formCaption = formCaption;
    }

    public String getOperCode() {
        return operCode;
    }

    public void setOperCode(String operCode) {
        this.operCode = operCode;
    }

    public String getOperName() {
        return operName;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    public Date getLogTimeBegin() {
        return logTimeBegin;
    }

    public void setLogTimeBegin(Date logTimeBegin) {
        this.logTimeBegin = logTimeBegin;
    }

    public Date getLogTimeEnd() {
        return logTimeEnd;
    }

    public void setLogTimeEnd(Date logTimeEnd) {
        this.logTimeEnd = logTimeEnd;
    }

    public long getDocID() {
        return docID;
    }

    public void setDocID(long docID) {
        this.docID = docID;
    }

    public String getDocNo() {
        return docNo;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public long getOperID() {
        return operID;
    }

    public void setOperID(long operID) {
        this.operID = operID;
    }

    public List<String> getClusterIps() {
        return clusterIps;
    }

    public void setClusterIps(List<String> clusterIps) {
        this.clusterIps = clusterIps;
    }

    public Long getDataLogOID() {
        return dataLogOID;
    }

    public void setDataLogOID(Long dataLogOID) {
        this.dataLogOID = dataLogOID;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<Long> getDataOIDs() {
        return dataOIDs;
    }

    public void setDataOIDs(List<Long> dataOIDs) {
        this.dataOIDs = dataOIDs;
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
}
