package com.vellelia.yigo.common.def;

/**
 * Stand-in for the host platform: a size, its type code and its value (a width in pixels for
 * type 0).
 */
public class DefSize {
    private final int sizeType;
    private final int size;

    public DefSize(int sizeType, int size) {
        this.sizeType = sizeType;
        this.size = size;
    }
}
