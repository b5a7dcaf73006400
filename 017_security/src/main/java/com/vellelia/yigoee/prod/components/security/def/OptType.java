/*
 * Top-level trigger categories, each with a fixed integer code. Grid triggers take 200 to 260 in
 * steps of 10, and OTHER uses -999 as a catch-all.
 */
package com.vellelia.yigoee.prod.components.security.def;

/**
 * 触发类型-大类
 */
public enum OptType {

    OPERATION(100),
    GRID_ROW_CLICK(200),
    GRID_ROW_DBL_CLICK(210),
    GRID_ROW_DELETE(220),
    GRID_ROW_ON_DELETE(230),
    GRID_VISIBLE(240),
    GRID_COLUMN(250),
    GRID_ROW(260),
    OTHER(-999);

    private final int code;

    OptType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over values(). An unknown code such as 999 falls through to OTHER, just as -999
     * does.
     */
    public static OptType getByCode(int code) {
        for (OptType type : OptType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return OptType.OTHER;
    }
}
