package com.vellelia.yigo.common.def;

import java.util.Map;

/**
 * Stand-in for the host platform: the type codes of form controls and grid cells and their names
 * (the element names and CellType values of the stand-in's form metadata, which has these kinds
 * of controls); 0 for any other.
 */
public class ControlType {
    private static final Map<Integer, String> NAMES = Map.of(5, "Tab", 202, "TextEditor", 206, "Dict", 217, "Grid");

    public static String toString(int code) {
        return NAMES.getOrDefault(code, "");
    }

    public static int parse(String name) {
        return NAMES.entrySet().stream().filter(e -> e.getValue().equals(name)).map(Map.Entry::getKey).findFirst().orElse(0);
    }
}
