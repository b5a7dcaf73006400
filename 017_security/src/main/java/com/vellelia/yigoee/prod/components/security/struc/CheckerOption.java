/*
 * Holds one check rule: the content type and URL it is matched by, and the IRuleChecker that
 * performs the check. It is a plain mutable bean with no logic; all three fields start as null.
 */
package com.vellelia.yigoee.prod.components.security.struc;

import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;

/**
 * 一条检查规则: the content type and url pattern it applies to and its initialised checker.
 */
public class CheckerOption {

    private String contentType;
    private String url;
    private IRuleChecker checker;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IRuleChecker getChecker() {
        return checker;
    }

    public void setChecker(IRuleChecker checker) {
        this.checker = checker;
    }
}
