package com.vellelia.yigo.meta.commondef;

import com.vellelia.yigo.meta.base.KeyPairCompositeObject;
import com.vellelia.yigo.meta.common.MetaBaseScript;

/**
 * Stand-in for the host platform: an operation of a form's toolbar, its caption, its Enable and
 * Visible formulas and its action.
 */
public class MetaOperation extends KeyPairCompositeObject {
    private String caption;
    private String enable;
    private String visible;
    private MetaBaseScript action;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public MetaBaseScript getAction() {
        return action;
    }

    public void setAction(MetaBaseScript action) {
        this.action = action;
    }
}
