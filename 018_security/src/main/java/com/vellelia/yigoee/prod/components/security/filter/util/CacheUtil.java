package com.vellelia.yigoee.prod.components.security.filter.util;

import java.util.Arrays;

/**
 * 规则缓存的工具方法
 */
public class CacheUtil {

    /**
     * The number of path segments of a url pattern: "/servlet/**" gives 2, "/*" gives 1, null 0.
     */
    public static int calculateUrlSplitDepth(String url) {
        return url == null ? 0 : (int) Arrays.stream(url.split("/")).filter(part -> !part.isEmpty()).count();
    }
}
