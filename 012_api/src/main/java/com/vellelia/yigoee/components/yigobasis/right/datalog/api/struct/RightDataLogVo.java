/*
 * Carries one permission change from RightsLogServiceFilter to storage: who was changed, what kind
 * of right, by whom and when, the sorted right keys before and after, and detail entries from
 * providers. The filter fills it field by field. categoryKeys and categoryDescs have no setters
 * and grow together, one description per key at the same index.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.api.struct;

import com.vellelia.yigoee.components.yigobasis.right.datalog.api.enums.RightTypeEnum;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.enums.TgtTypeEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一次权限变更: 变更对象(用户或角色)、权限类型、服务、表单、操作员、时间、变更前后的权限，以及详情的
 * categoryKey 和描述(同一顺序)。
 */
public class RightDataLogVo {

    /**
     * User or role; the filter picks role when the call carries a roleID argument.
     */
    private TgtTypeEnum tgtType;

    /**
     * OID of that user or role.
     */
    private long tgtId;

    private RightTypeEnum rightType;

    /**
     * 服务标识，如 "SetRights/SaveEntryRights/"
     */
    private String service;

    /**
     * 表单操作权限所属的表单，入口菜单权限为 null
     */
    private String formKey;

    /**
     * Id and name of the user who made the change, taken from the call's environment.
     */
    private long operatorId;

    private String operatorName;

    private Date optTime;

    /**
     * 权限变更前信息
     */
    private List<String> oldRights;

    /**
     * 权限变更后信息
     */
    private List<String> newRights;

    /**
     * Start empty and are only appended to; keep both lists the same length, since each key's
     * description sits at its index.
     */
    private List<String> categoryKeys = new ArrayList<>();

    private List<String> categoryDescs = new ArrayList<>();

    public TgtTypeEnum getTgtType() {
        return tgtType;
    }

    public void setTgtType(TgtTypeEnum tgtType) {
        this.tgtType = tgtType;
    }

    public long getTgtId() {
        return tgtId;
    }

    public void setTgtId(long tgtId) {
        this.tgtId = tgtId;
    }

    public RightTypeEnum getRightType() {
        return rightType;
    }

    public void setRightType(RightTypeEnum rightType) {
        this.rightType = rightType;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public Date getOptTime() {
        return optTime;
    }

    public void setOptTime(Date optTime) {
        this.optTime = optTime;
    }

    public List<String> getOldRights() {
        return oldRights;
    }

    public void setOldRights(List<String> oldRights) {
        this.oldRights = oldRights;
    }

    public List<String> getNewRights() {
        return newRights;
    }

    public void setNewRights(List<String> newRights) {
        this.newRights = newRights;
    }

    /**
     * Returns the live list; callers add to it directly.
     */
    public List<String> getCategoryKeys() {
        return categoryKeys;
    }

    public List<String> getCategoryDescs() {
        return categoryDescs;
    }
}
