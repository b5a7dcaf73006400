package com.vellelia.yes.common.util;

/**
 * Stand-in for the host platform: checks on strings.
 */
public class StringUtil {
    public static boolean isEmptyStr(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlankOrNull(String text) {
        return text == null || text.trim().isEmpty();
    }
}
