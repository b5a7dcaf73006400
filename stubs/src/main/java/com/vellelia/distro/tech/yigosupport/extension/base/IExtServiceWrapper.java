package com.vellelia.distro.tech.yigosupport.extension.base;

/**
 * Stand-in for the host platform: a class whose public static methods are ext services (see
 * IExtServiceWrapperService).
 */
public interface IExtServiceWrapper {
}
