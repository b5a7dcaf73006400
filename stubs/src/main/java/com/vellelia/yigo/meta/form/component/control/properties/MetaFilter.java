package com.vellelia.yigo.meta.form.component.control.properties;

/**
 * Stand-in for the host platform: one filter of a field's items, its expression and the condition
 * under which it applies (both formulas).
 */
public class MetaFilter {
    private String expression;
    private String condition;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
