package com.vellelia.distro.tech.bootsupport.starter.deployment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the parameters of a solution read from a Spring resource
 * location, with the paths under it that are left out.
 */
public class SpringResourceMultiSolutionMetaResolverFactory {
    public static final String PARA_LOCATION = "location";
    public static final String PARA_IGNORES = "ignores";

    public static Map<String, Object> buildParas(String location) {
        return buildParas(location, new ArrayList<>());
    }

    public static Map<String, Object> buildParas(String location, List<String> ignores) {
        Map<String, Object> paras = new HashMap<>();
        paras.put(PARA_LOCATION, location);
        paras.put(PARA_IGNORES, ignores);
        return paras;
    }
}
