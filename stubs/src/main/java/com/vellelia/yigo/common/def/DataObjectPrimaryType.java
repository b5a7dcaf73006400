package com.vellelia.yigo.common.def;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform: data-object primary type codes and their names.
 */
public class DataObjectPrimaryType {
    private static final List<String> NAMES = Arrays.asList("Entity", "Dict", "Template");

    public static int parse(String name) {
        int code = NAMES.indexOf(name);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown primary type '" + name + "', one of " + NAMES);
        }
        return code;
    }

    public static String toString(int code) {
        return NAMES.get(code);
    }
}
