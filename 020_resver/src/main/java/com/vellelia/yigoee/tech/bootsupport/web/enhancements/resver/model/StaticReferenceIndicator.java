/*
 * Pairs request path patterns with the search paths of the resources those requests reference. The
 * constructor stores the given arrays themselves, so later changes the caller makes to them show
 * through the getters. The exclude patterns are always null.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model;

/** 引用配置：一组请求路径及其引用的静态资源所在的搜索路径。 */
public class StaticReferenceIndicator {
    private final String[] requestPathPatterns;
    private final String[] resourceSearchPathPatterns;

    public StaticReferenceIndicator(String[] requestPathPatterns, String[] resourceSearchPathPatterns) {
        this.requestPathPatterns = requestPathPatterns;
        this.resourceSearchPathPatterns = resourceSearchPathPatterns;
    }

    public String[] getRequestPathPatterns() {
        return requestPathPatterns;
    }

    public String[] getResourceSearchPathPatterns() {
        return resourceSearchPathPatterns;
    }

    /** 此构造方式的引用配置不排除任何资源。 */
    public String[] getExcludeResourcePatterns() {
        return null;
    }
}
