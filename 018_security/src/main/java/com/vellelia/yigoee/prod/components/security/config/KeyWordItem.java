/*
 * A keyword paired with an item name, held as two mutable string properties with no logic.
 */
package com.vellelia.yigoee.prod.components.security.config;

/**
 * 禁止字
 */
public class KeyWordItem {

    private String keyword;
    private String itemName;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
