/*
 * Maps integer codes to target types, with a reverse lookup by code.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.api.enums;

public enum TgtTypeEnum {
    用户(100),
    角色(200),
    ;

    int type;

    TgtTypeEnum(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
    /**
     * An unmatched code, such as 300, throws UnsupportedOperationException rather than returning
     * null.
     */
    public static TgtTypeEnum get(int type) {
        for (TgtTypeEnum e : values()) {
            if (e.getType() == type) {
                return e;
            }
        }
        throw new UnsupportedOperationException("无法匹配到对应的目标类型:" + type);
    }
}
