package com.vellelia.yigo.meta.base;

/**
 * Stand-in for the host platform: a formula script of a form part (a button's click, the items of
 * a combo box), its text.
 */
public class MetaBaseScript {
    private final String content;

    public MetaBaseScript(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
