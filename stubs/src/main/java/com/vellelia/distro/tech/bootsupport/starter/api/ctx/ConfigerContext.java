package com.vellelia.distro.tech.bootsupport.starter.api.ctx;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: records the solutions the configers add, in the order they are
 * added; the start loads them from the recorded parameters.
 */
public class ConfigerContext {
    private final Map<String, Map<String, Object>> solutions = new LinkedHashMap<>();

    public void addSolution(String name, Class<?> resolverFactory, Map<String, Object> paras) {
        if (solutions.containsKey(name)) {
            throw new IllegalStateException("Solution '" + name + "' is added twice");
        }
        solutions.put(name, paras);
    }

    public Map<String, Map<String, Object>> getSolutions() {
        return Collections.unmodifiableMap(solutions);
    }
}
