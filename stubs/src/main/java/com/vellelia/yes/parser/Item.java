package com.vellelia.yes.parser;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform: a node of a parsed formula. An item of a rule has factors (see
 * {@link Rule}); a token has none and no rule, only its text and, for a constant, its value. A
 * dotted name a.b.c has the lex value c, the object a.b and the full lex value a.b.c.
 */
public class Item {
    private final Rule rule;
    private final List<Item> factors;
    private final String lexValue;
    private final String obj;
    private Object value;

    Item(Rule rule, Item... factors) {
        this(rule, Arrays.asList(factors), null, null, null);
    }

    Item(Rule rule, List<Item> factors, String lexValue, String obj, Object value) {
        this.rule = rule;
        this.factors = factors;
        this.lexValue = lexValue;
        this.obj = obj;
        this.value = value;
    }

    public Rule getRule() {
        return rule;
    }

    public Item getFactor(int index) {
        return factors.get(index);
    }

    public int getChildCount() {
        return factors.size();
    }

    public String getLexValue() {
        return lexValue;
    }

    public String getObj() {
        return obj;
    }

    public String getFullLexValue() {
        return obj == null ? lexValue : obj + "." + lexValue;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
