/*
 * Holds the three pattern lists of the static resource version setting as plain properties. No
 * list has a default, so a list left unset stays null and readers must allow for that. The setters
 * store the caller's list object itself, so later changes the caller makes to that list show
 * through the getters.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config;

import java.util.List;

/** 静态资源版本的主配置：请求路径、资源搜索路径与排除资源的通配符清单。 */
public class StaticUrlVersionSetting {
    /** 需要进行处理的请求路径通配符。 */
    private List<String> requestPathPatterns;
    /** 搜索静态资源的路径模式。 */
    private List<String> resourceSearchPathPatterns;
    /** 排除的资源路径模式。 */
    private List<String> excludeResourcePatterns;

    public List<String> getRequestPathPatterns() {
        return requestPathPatterns;
    }

    public void setRequestPathPatterns(List<String> requestPathPatterns) {
        this.requestPathPatterns = requestPathPatterns;
    }

    public List<String> getResourceSearchPathPatterns() {
        return resourceSearchPathPatterns;
    }

    public void setResourceSearchPathPatterns(List<String> resourceSearchPathPatterns) {
        this.resourceSearchPathPatterns = resourceSearchPathPatterns;
    }

    public List<String> getExcludeResourcePatterns() {
        return excludeResourcePatterns;
    }

    public void setExcludeResourcePatterns(List<String> excludeResourcePatterns) {
        this.excludeResourcePatterns = excludeResourcePatterns;
    }
}
