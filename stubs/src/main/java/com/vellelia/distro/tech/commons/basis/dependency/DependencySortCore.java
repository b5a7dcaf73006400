package com.vellelia.distro.tech.commons.basis.dependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: orders items so that each comes after those it depends on. No
 * item of the stand-in declares a dependency, so the order given is kept.
 */
public class DependencySortCore {
    public static <T> List<T> sort(List<T> items) {
        return new ArrayList<>(items);
    }
}
