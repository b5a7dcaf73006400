package com.vellelia.yigo.struct.dict;

/**
 * Stand-in for the host platform: an item of a dictionary, its caption.
 */
public class Item {
    private final String caption;

    public Item(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
