/*
 * Exposes ProjectMidFun's static methods as backend formulas under the prefix "project". It does
 * this by handing the prefix and the wrapper class list to the base registry service.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;

/**
 * 
 * 注册：后端工程中用到的公式。
 * <p>
 * 说明：
 * <br>公式前缀为 "project"，对应 ProjectMidFun 中的静态方法。
 * 
 * 
 */
public class ProjectMidFunRegister extends BaseStaticWrapperMidFuncRegistryService {
	
	private static final String PROJECT_EXP_PREFIX = "project";
	
	/**
	 * Every class in this array is offered under the single prefix returned by getFormulaPrefix.
	 */
	private static Class<?>[] PROJECT_EXP_CLASSES = {
	    ProjectMidFun.class
	};
	
	
	@Override
	protected String getFormulaPrefix() {
	    return PROJECT_EXP_PREFIX;
	}
	
	@Override
	protected Class<?>[] getWrappers() {
	    return PROJECT_EXP_CLASSES;
	}

}
