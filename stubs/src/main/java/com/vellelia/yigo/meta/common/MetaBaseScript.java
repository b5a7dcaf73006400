package com.vellelia.yigo.meta.common;

/**
 * Stand-in for the host platform: a script of the metadata (an action, an event handler), its
 * formula text.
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
