/*
 * Describes one outgoing message: its title, content, priority and type codes, a linked form,
 * recipient groups, actions and attachments. A caller starts from one of the static create
 * factories, since the constructor is private. It then chains the mutators, each of which returns
 * the same instance. The factories always fill sendTargets with one group. The add and assign
 * methods create the actions and attachments lists on their first use, so these stay null until
 * then.
 */
package com.vellelia.yigoee.components.message.api.struct;

import com.vellelia.yigoee.components.message.api.enums.MsgType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageVo implements Serializable {
    /**
     * Fixed so that serialized instances stay readable; changing it makes older serialized
     * messages fail to deserialize.
     */
    private static final long serialVersionUID = 4464569501597282168L;
    /**
     * 消息标题
     */
    private String title;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息优先级
     */
    private int priorityCode;

    /**
     * The messageType initializer still runs on construction, so a new message has type code 10
     * (COMMON) until messageType() or the setter changes it.
     */
    private MessageVo() {
    }

    /**
     * 消息类型
     * 10: 普通消息
     * 20: 通知消息
     */
    private int messageType = MsgType.COMMON.getCode();

    /**
     * 关联单据Key
     */
    private String associatedFormKey;

    /**
     * 关联单据OID
     */
    private Long associatedFormOid;

    /**
     * 关联单据标题
     */
    private String associatedFormCaption;

    /**
     * 关联单据编号
     */
    private String associatedFormNo;

    /**
     * 是否需要反馈
     */
    private boolean requiredFeedBack;

    /**
     * 接收人
     */
    private List<SendTargetVo> sendTargets;

    /**
     * 消息-操作
     */
    private List<ActionVo> actions;

    /**
     * 消息附件
     */
    private List<AttachmentVo> attachments;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * This field stays 0 unless priority() or the setter assigns it, and no range check is made
     * against PriorityEnum's codes.
     */
    public int getPriorityCode() {
        return priorityCode;
    }

    public void setPriorityCode(int priorityCode) {
        this.priorityCode = priorityCode;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getAssociatedFormKey() {
        return associatedFormKey;
    }

    public void setAssociatedFormKey(String associatedFormKey) {
        this.associatedFormKey = associatedFormKey;
    }

    /**
     * The boxed Long stays null until assignForm or the setter gives it a value.
     */
    public Long getAssociatedFormOid() {
        return associatedFormOid;
    }

    public void setAssociatedFormOid(Long associatedFormOid) {
        this.associatedFormOid = associatedFormOid;
    }

    public String getAssociatedFormNo() {
        return associatedFormNo;
    }

    public void setAssociatedFormNo(String associatedFormNo) {
        this.associatedFormNo = associatedFormNo;
    }

    /**
     * assignForm does not touch the caption, so only this setter fills it.
     */
    public String getAssociatedFormCaption() {
        return associatedFormCaption;
    }

    public void setAssociatedFormCaption(String associatedFormCaption) {
        this.associatedFormCaption = associatedFormCaption;
    }

    public boolean isRequiredFeedBack() {
        return requiredFeedBack;
    }

    public void setRequiredFeedBack(boolean requiredFeedBack) {
        this.requiredFeedBack = requiredFeedBack;
    }

    /**
     * This returns the live list rather than a copy, so edits through it change the message; it is
     * null until the first addAttachment unless it is set directly.
     */
    public List<AttachmentVo> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentVo> attachments) {
        this.attachments = attachments;
    }

    /**
     * After any create factory this list holds at least one group; changes made through the
     * returned list affect the message.
     */
    public List<SendTargetVo> getSendTargets() {
        return sendTargets;
    }

    public void setSendTargets(List<SendTargetVo> sendTargets) {
        this.sendTargets = sendTargets;
    }

    public List<ActionVo> getActions() {
        return actions;
    }

    public void setActions(List<ActionVo> actions) {
        this.actions = actions;
    }

    /**
     * A group of recipient ids that all share one target item key; the factories without a key use
     * "Operator".
     */
    public static class SendTargetVo implements Serializable {
        private String targetItemKey;
        private List<Long> targetOids;

        public String getTargetItemKey() {
            return targetItemKey;
        }

        public void setTargetItemKey(String targetItemKey) {
            this.targetItemKey = targetItemKey;
        }

        public List<Long> getTargetOids() {
            return targetOids;
        }

        public void setTargetOids(List<Long> targetOids) {
            this.targetOids = targetOids;
        }
    }

    /**
     * Pairs a display name with a formula string, which is only stored here and not evaluated.
     */
    public static class ActionVo implements Serializable {
        private String name;
        private String formula;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFormula() {
            return formula;
        }

        public void setFormula(String formula) {
            this.formula = formula;
        }
    }

    /**
     * Each addAttachment overload fills either the bytes and fileName or only the fileId, and
     * leaves the other fields null.
     */
    public static class AttachmentVo implements Serializable {
        private String fileId;
        private byte[] bytes;
        private String fileName;

        public byte[] getBytes() {
            return bytes;
        }

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
    }

    /**
     * For a call with exactly one long, Java picks this fixed-arity overload before the varargs
     * one. For example, create("t", "c", 7L) gives sendTargets = [{Operator, [7]}].
     */
    public static MessageVo create(String title, String content, long operatorId) {
        MessageVo message = new MessageVo();
        message.title = title;
        message.content = content;
        message.sendTargets = new ArrayList<>();
        SendTargetVo sendTarget = new SendTargetVo();
        sendTarget.setTargetItemKey("Operator");
        List<Long> operatorIds = new ArrayList<>();
        operatorIds.add(operatorId);
        sendTarget.setTargetOids(operatorIds);
        message.getSendTargets().add(sendTarget);
        return message;
    }

    /**
     * Every id goes into a single Operator group, so create("t", "c", 1, 2, 3) gives one group [1,
     * 2, 3]. With no ids, the message still holds one Operator group with an empty id list.
     */
    public static MessageVo create(String title, String content, long... operatorIds) {
        MessageVo message = new MessageVo();
        message.title = title;
        message.content = content;
        message.sendTargets = new ArrayList<>();
        SendTargetVo sendTarget = new SendTargetVo();
        sendTarget.setTargetItemKey("Operator");
        // A mutable list is needed here because the loop below appends to it through the getter.
        sendTarget.setTargetOids(new ArrayList<Long>());
        for (long operatorId : operatorIds) {
            sendTarget.getTargetOids().add(operatorId);
        }
        message.getSendTargets().add(sendTarget);
        return message;
    }

    /**
     * This works like the varargs Operator factory, but all ids are filed under the caller's key.
     */
    public static MessageVo create(String title, String content, String targetItemKey, long... targetIds) {
        MessageVo message = new MessageVo();
        message.title = title;
        message.content = content;
        message.sendTargets = new ArrayList<>();
        SendTargetVo sendTarget = new SendTargetVo();
        sendTarget.setTargetItemKey(targetItemKey);
        sendTarget.setTargetOids(new ArrayList<Long>());
        for (long targetId : targetIds) {
            sendTarget.getTargetOids().add(targetId);
        }
        message.getSendTargets().add(sendTarget);
        return message;
    }

    /**
     * The null check covers a list that was cleared through setSendTargets(null). Each call
     * appends a new group and never merges with an existing one, so after create(t, c, 5L) a call
     * to addTarget("Operator", 6) leaves two Operator groups, [5] and [6].
     */
    public MessageVo addTarget(String targetItemKey, long... targetIds) {
        List<SendTargetVo> sendTargets = this.getSendTargets();
        if (sendTargets == null) {
            sendTargets = new ArrayList<>();
            this.sendTargets = sendTargets;
        }
        SendTargetVo sendTarget = new SendTargetVo();
        sendTarget.setTargetItemKey(targetItemKey);
        sendTarget.setTargetOids(new ArrayList<Long>());
        for (long targetId : targetIds) {
            sendTarget.getTargetOids().add(targetId);
        }
        sendTargets.add(sendTarget);
        return this;
    }

    /**
     * This overwrites any earlier form values, including with nulls, and leaves
     * associatedFormCaption as it was.
     */
    public MessageVo assignForm(String formKey, Long formOID, String formNo) {
        this.associatedFormKey = formKey;
        this.associatedFormOid = formOID;
        this.associatedFormNo = formNo;
        return this;
    }

    /**
     * Actions are appended in call order, and a repeated name adds a second entry instead of
     * replacing the first.
     */
    public MessageVo assignAction(String actionName, String actionFormula) {
        List<ActionVo> actions = this.getActions();
        if (actions == null) {
            actions = new ArrayList<>();
            this.actions = actions;
        }
        ActionVo actionVo = new ActionVo();
        actionVo.setFormula(actionFormula);
        actionVo.setName(actionName);
        actions.add(actionVo);
        return this;
    }

    public MessageVo addAttachment(String name, byte[] bytes) {
        List<AttachmentVo> attachments = this.getAttachments();
        if (attachments == null) {
            attachments = new ArrayList<>();
            this.attachments = attachments;
        }
        AttachmentVo attachment = new AttachmentVo();
        // The array is kept by reference, so a caller who changes it later also changes the
        // attachment.
        attachment.setBytes(bytes);
        attachment.setFileName(name);
        attachments.add(attachment);
        return this;
    }

    /**
     * Only the file id is set here, so getBytes() and getFileName() return null for this entry.
     */
    public MessageVo addAttachment(String fileId) {
        List<AttachmentVo> attachments = this.getAttachments();
        if (attachments == null) {
            attachments = new ArrayList<>();
            this.attachments = attachments;
        }
        AttachmentVo attachment = new AttachmentVo();
        attachment.setFileId(fileId);
        attachments.add(attachment);
        return this;
    }

    /**
     * The value is stored without checking it against PriorityEnum.
     */
    public MessageVo priority(int priority) {
        this.priorityCode = priority;
        return this;
    }

    /**
     * The value is stored as given; it is not checked against MsgType's codes 10 and 20.
     */
    public MessageVo messageType(int messageType) {
        this.messageType = messageType;
        return this;
    }

    /**
     * This sets the same flag as setRequiredFeedBack, which starts as false.
     */
    public MessageVo requiredFeedBack(boolean required) {
        this.requiredFeedBack = required;
        return this;
    }
}
