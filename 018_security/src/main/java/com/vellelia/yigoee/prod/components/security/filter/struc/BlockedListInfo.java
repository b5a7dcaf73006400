package com.vellelia.yigoee.prod.components.security.filter.struc;

/**
 * 封锁名单的一项: a blocked word (lower case) and the name of the item it stands for.
 */
public class BlockedListInfo {

    private String keyWord;
    private String itemName;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
