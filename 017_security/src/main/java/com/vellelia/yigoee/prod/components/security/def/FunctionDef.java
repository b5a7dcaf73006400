/*
 * Plain mutable holder describing a function found in a form: the form it belongs to, its name and
 * parameter text, its FunctionType, and, when it sits in an event, the Event. It also carries
 * where it came from, who calls it, and the form version. Nothing here validates or derives
 * values; every field is just set and read.
 */
package com.vellelia.yigoee.prod.components.security.def;

public class FunctionDef {

    private String formKey;
    private String formCaption;
    private String name;
    /**
     * Stored as a single unparsed String. Nothing here splits it into separate parameters.
     */
    private String params;

    /**
     * 若该函数为事件中的公式，则有值
     */
    private Event event;

    private FunctionType functionType;

    /**
     * Distinct from the Event's source: this field is a plain String, while the event carries a
     * KeyPairMetaObject.
     */
    private String source;

    /**
     * 被谁调用
     */
    private String callBy;

    /**
     * A boxed Integer, so an unknown version stays null rather than 0.
     */
    private Integer formVersion;

    /**
     * 函数来源
     */
    private String generateFrom;

    /**
     * Leaves every field null, for callers that fill it through setters.
     */
    public FunctionDef() {
    }

    /**
     * Sets only the five identifying fields. event, source, callBy, formVersion and generateFrom
     * stay null until set.
     */
    public FunctionDef(String formKey, String formCaption, String name, String params, FunctionType functionType) {
        this.formKey = formKey;
        this.formCaption = formCaption;
        this.name = name;
        this.params = params;
        this.functionType = functionType;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    public void setFunctionType(FunctionType functionType) {
        this.functionType = functionType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCallBy() {
        return callBy;
    }

    public void setCallBy(String callBy) {
        this.callBy = callBy;
    }

    public Integer getFormVersion() {
        return formVersion;
    }

    public void setFormVersion(Integer formVersion) {
        this.formVersion = formVersion;
    }

    public String getGenerateFrom() {
        return generateFrom;
    }

    public void setGenerateFrom(String generateFrom) {
        this.generateFrom = generateFrom;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null one prints as 'null'. event, functionType
        // and formVersion print unquoted through their own toString.
        return "FunctionDef{" +
                "formKey='" + formKey + '\'' +
                ", formCaption='" + formCaption + '\'' +
                ", name='" + name + '\'' +
                ", params='" + params + '\'' +
                ", event=" + event +
                ", functionType=" + functionType +
                ", source='" + source + '\'' +
                ", callBy='" + callBy + '\'' +
                ", formVersion=" + formVersion +
                ", generateFrom='" + generateFrom + '\'' +
                '}';
    }
}
