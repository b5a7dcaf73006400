package com.vellelia.yigo.ux.defination.classic.navbar;

/**
 * Stand-in for the host platform: a navigation bar the host offers, listed by GET /ux/packages.
 */
public class NavbarPackage {
    private String name;
    private String caption;
    private String description;
    private String iconUrl;
    private String entryScriptUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getEntryScriptUrl() {
        return entryScriptUrl;
    }

    public void setEntryScriptUrl(String entryScriptUrl) {
        this.entryScriptUrl = entryScriptUrl;
    }
}
