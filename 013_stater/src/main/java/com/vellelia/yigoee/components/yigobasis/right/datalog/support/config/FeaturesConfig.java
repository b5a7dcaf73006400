/*
 * Holds one feature switch for the permission change log, full mode, on by default.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.support.config;

public class FeaturesConfig {

    /**
     * 全量模式: 菜单 Entry.xml 一并部署
     */
    private boolean fullMode = true;

    public boolean isFullMode() {
        return fullMode;
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }
}
