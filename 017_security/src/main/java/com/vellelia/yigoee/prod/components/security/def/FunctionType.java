package com.vellelia.yigoee.prod.components.security.def;

/**
 * 函数类型: a macro of the form or of a common definition, or any other function.
 */
public enum FunctionType {

    MACRO(1),
    /**
     * getByCode also falls back to UN_KNOWN for a code with no match.
     */
    UN_KNOWN(0);

    private final int code;

    FunctionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static FunctionType getByCode(int code) {
        for (FunctionType type : FunctionType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return FunctionType.UN_KNOWN;
    }
}
