package com.vellelia.distro.tech.yigosupport.extension.base;

/**
 * Stand-in for the host platform: a wrapper whose public static methods are called by name. Its
 * methods are named prefix + "_" + method, or prefix + "_" + getName() + "_" + method where
 * getName() is not null.
 */
public interface IStaticMethodByNameExtServiceWrapper extends IExtServiceWrapper {
    default String getName() {
        return null;
    }
}
