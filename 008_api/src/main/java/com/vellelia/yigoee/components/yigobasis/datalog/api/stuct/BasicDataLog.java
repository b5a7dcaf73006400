/*
 * Plain holder of the shared log header fields, each a getter and setter pair with no checks.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.stuct;

import java.util.Date;

/**
 * 数据日志基础信息: the log's own OID, when the operation ran, and the form, data object and
 * document number it was recorded for.
 */
public class BasicDataLog {

    /**
     * Primitive, so an unset log reads as OID 0 rather than null.
     */
    private long oid;
    // 操作时间
    private Date optTime;
    /**
     * Key and caption of the form the operation ran on.
     */
    private String formKey;
    private String formCaption;
    /**
     * Key and name of the data object that was changed.
     */
    private String dataObjKey;
    private String dataObjName;
    // 单据编号
    private String docNo;

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    /**
     * Null until set; the setter stores the Date reference as given.
     */
    public Date getOptTime() {
        return optTime;
    }

    public void setOptTime(Date optTime) {
        this.optTime = optTime;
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

    public String getDataObjKey() {
        return dataObjKey;
    }

    public void setDataObjKey(String dataObjKey) {
        this.dataObjKey = dataObjKey;
    }

    public String getDataObjName() {
        return dataObjName;
    }

    public void setDataObjName(String dataObjName) {
        this.dataObjName = dataObjName;
    }

    public String getDocNo() {
        return docNo;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }
}
