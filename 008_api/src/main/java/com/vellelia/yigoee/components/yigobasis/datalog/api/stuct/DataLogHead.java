/*
 * Describes one operation on a form document: who performed it, the form type, the operation key,
 * type, name and description, the document ID and cluster tag, plus a list of row-level
 * DataLogDetail entries. Form key and caption, data object key and name, document number and
 * operation time live in BasicDataLog and are set through its setters. Being a BasicDataLog, a
 * head can be passed to IDataLogSaveTask.addTask.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.stuct;

import java.util.Date;
import java.util.List;

/**
 * 表单数据操作记录
 */
public class DataLogHead extends BasicDataLog {

    /**
     * Primitive long, so it reads 0 until set and can never be null.
     */
    private long docID;

    // 操作人员编码
    private String operCode = "";
    private String operName = "";
    // 表单类型
    private String formType = "";
    // 操作类型键
    private String optKey = "";
    /**
     * Head-level operation type. Each DataLogDetail has its own optType, which is set separately
     * and not copied from here.
     */
    private String optType = "";
    private String optName = "";
    private String optDesc = "";
    // 日志归集标识
    private String docClusterID = "";

    /**
     * Stored as given, not copied. It stays null after the no-arg constructor until setDetailList
     * is called.
     */
    private List<DataLogDetail> detailList;

    public DataLogHead() {
        super();
    }

    /**
     * Overwrites every string default with its argument, so a null passed here leaves that field
     * null. logTime is stored as the base class's optTime, and detailList keeps the caller's list
     * reference.
     */
    public DataLogHead(String operCode, String operName, String formKey, String formCaption, String formType, String optKey, String optType, String optName, String optDesc,
            String docClusterID, String dataObjKey, String dataObjName, long docID, String docNo, Date logTime, List<DataLogDetail> detailList) {
        super();
        this.operCode = operCode;
        this.operName = operName;
        this.setFormKey(formKey);
        this.setFormCaption(formCaption);
        this.formType = formType;
        this.optKey = optKey;
        this.optType = optType;
        this.optName = optName;
        this.optDesc = optDesc;
        this.docClusterID = docClusterID;
        this.setDataObjKey(dataObjKey);
        this.setDataObjName(dataObjName);
        this.docID = docID;
        this.setDocNo(docNo);
        this.setOptTime(logTime);
        this.detailList = detailList;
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

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getOptKey() {
        return optKey;
    }

    public void setOptKey(String optKey) {
        this.optKey = optKey;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public String getOptName() {
        return optName;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }

    public String getOptDesc() {
        return optDesc;
    }

    public void setOptDesc(String optDesc) {
        this.optDesc = optDesc;
    }

    public String getDocClusterID() {
        return docClusterID;
    }

    public void setDocClusterID(String docClusterID) {
        this.docClusterID = docClusterID;
    }

    public long getDocID() {
        return docID;
    }

    public void setDocID(long docID) {
        this.docID = docID;
    }

    public List<DataLogDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<DataLogDetail> detailList) {
        this.detailList = detailList;
    }
}
