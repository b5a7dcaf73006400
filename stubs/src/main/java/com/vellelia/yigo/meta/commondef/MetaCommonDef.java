package com.vellelia.yigo.meta.commondef;

import com.vellelia.yigo.meta.common.MetaMacroCollection;

/**
 * Stand-in for the host platform: the common definitions of a project, the macros every form of it
 * may call.
 */
public class MetaCommonDef {
    private final MetaMacroCollection macroCollection = new MetaMacroCollection();

    public MetaMacroCollection getMacroCollection() {
        return macroCollection;
    }
}
