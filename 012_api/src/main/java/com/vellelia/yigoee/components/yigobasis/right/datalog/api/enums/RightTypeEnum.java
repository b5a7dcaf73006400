/*
 * Maps integer codes to right types, looking up a constant by its code and throwing when no code
 * matches.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.api.enums;

public enum RightTypeEnum {
    入口菜单(10),
    表单操作(20),
    ;
    int type;

    RightTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans every constant in order, so 20 yields 表单操作 and 30 throws.
     */
    public static RightTypeEnum get(int type) {
        for (RightTypeEnum e : values()) {
            if (e.getType() == type) {
                return e;
            }
        }
        throw new UnsupportedOperationException("无法匹配到对应的权限类型:" + type);
    }
}
