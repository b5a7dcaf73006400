package com.vellelia.distro.tech.commons.basis;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the host platform: facts about an HTTP request.
 */
public class ServletRequestUtil {
    /**
     * The first address of X-Forwarded-For when a proxy set it, else the remote address.
     */
    public static String getClientIp(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        return StringUtils.isBlank(forwarded) ? request.getRemoteAddr() : forwarded.split(",")[0].trim();
    }
}
