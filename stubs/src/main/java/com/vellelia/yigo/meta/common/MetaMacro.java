package com.vellelia.yigo.meta.common;

import com.vellelia.yigo.meta.base.KeyPairMetaObject;

/**
 * Stand-in for the host platform: a macro, a formula called by its key (such as
 * "Macro_ClearCache") from other formulas.
 */
public class MetaMacro extends KeyPairMetaObject {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
