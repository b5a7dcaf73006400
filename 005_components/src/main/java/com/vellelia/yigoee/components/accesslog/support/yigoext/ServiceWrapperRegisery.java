/*
 * Declares the service wrappers that the extension framework exposes, under the ACCESSLOG prefix:
 * a single wrapper, LogOperateService.
 */
package com.vellelia.yigoee.components.accesslog.support.yigoext;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yigoee.components.accesslog.support.yigoext.service.LogOperateService;

/**
 * 文件注册类, 对应配置文件 <br>
 * `com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService`
 */
public class ServiceWrapperRegisery implements IExtServiceWrapperService {

	@Override
	public String getServicePrefix() {
		return "ACCESSLOG";
	}

	@Override
	public Class<? extends IExtServiceWrapper>[] getWrappers() {
		// The raw Class array is an unchecked conversion to the generic return type.
		return new Class[] { 
				LogOperateService.class 
				};
	}

}
