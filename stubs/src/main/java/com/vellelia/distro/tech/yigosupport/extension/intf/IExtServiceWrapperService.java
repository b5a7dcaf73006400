package com.vellelia.distro.tech.yigosupport.extension.intf;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;

/**
 * Stand-in for the host platform: offers wrappers of ext services under a prefix; the host finds
 * these services with java.util.ServiceLoader (META-INF/services) and calls them through
 * InvokeService.
 */
public interface IExtServiceWrapperService {
    String getServicePrefix();

    Class<? extends IExtServiceWrapper>[] getWrappers();
}
