package com.vellelia.yes.parser;

/**
 * Stand-in for the host platform: the grammar rules of a formula. An item of a rule holds, by
 * factor index:
 * STATEMENT [x]; STATEMENTS [statement, ";", statement, ...]; the binary rules [a, operator, b];
 * PARENTHESIS ["(", e, ")"]; NOT ["!", e]; CONST [token: number, 'string', "string", true, false,
 * or {text} whose value is the text inside the braces]; ID [name]; FUNCTION [name, "(", arg, ",",
 * arg, ..., ")"]; VAR ["var", name, "=", e]; IF ["if", "(", e, ")", "{", statements, "}"]; IF_ELSE
 * as IF then ["else", "{", statements, "}"]; ASSIGN [id, "=", e]; RETURN ["return", e].
 */
public enum Rule {
    STATEMENT(0, null), STATEMENTS(1, null), OR(2, "||"), AND(3, "&&"), EQ(4, "=="), NE(5, "!="), LT(6, "<"),
    PARENTHESIS(7, null), NOT(8, null), LE(9, "<="), GT(10, ">"), GE(11, ">="), ADD(12, "+"), SUB(13, "-"),
    MUL(14, "*"), DIV(15, "/"), MOD(16, "%"), CONST(17, null), ID(18, null), FUNCTION(19, null), VAR(25, null),
    IF(26, null), IF_ELSE(27, null), ASSIGN(31, null), RETURN(32, null);

    private final int index;
    private final String operator;

    Rule(int index, String operator) {
        this.index = index;
        this.operator = operator;
    }

    public int getIndex() {
        return index;
    }

    static Rule ofOperator(String operator) {
        for (Rule rule : values()) {
            if (operator.equals(rule.operator)) {
                return rule;
            }
        }
        return null;
    }
}
