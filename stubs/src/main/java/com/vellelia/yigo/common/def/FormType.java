package com.vellelia.yigo.common.def;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform: form type codes and their names.
 */
public class FormType {
    private static final List<String> NAMES = Arrays.asList("Entity", "View", "Dict", "Report");

    public static int parse(String name) {
        int code = NAMES.indexOf(name);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown form type '" + name + "', one of " + NAMES);
        }
        return code;
    }

    public static String toString(int code) {
        return NAMES.get(code);
    }
}
