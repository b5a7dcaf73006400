package com.vellelia.yes.common.util;

/**
 * Stand-in for the host platform: string checks.
 */
public class StringUtil {
    /**
     * True for null, the empty string and whitespace only.
     */
    public static boolean isBlankOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True for null and the empty string.
     */
    public static boolean isEmptyStr(String value) {
        return value == null || value.isEmpty();
    }
}
