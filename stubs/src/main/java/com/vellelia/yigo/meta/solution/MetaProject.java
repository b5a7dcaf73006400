package com.vellelia.yigo.meta.solution;

/**
 * Stand-in for the host platform: a project, the stand-in's name for a registered solution (its key
 * is the solution's name).
 */
public class MetaProject {
    private final String key;

    public MetaProject(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
