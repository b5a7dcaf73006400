package com.vellelia.base.bokebase.rediscache.struct;

/**
 * Stand-in for the host platform: what a data describer says of a cached value.
 */
public class ValueDescription {
    private String description;
    private DescrFormat format;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DescrFormat getFormat() {
        return format;
    }

    public void setFormat(DescrFormat format) {
        this.format = format;
    }
}
