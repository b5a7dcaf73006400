/*
 * Factory that returns a new PostDataServiceProcess on each getServiceProcess call, so no process
 * instance is shared between callers.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.process;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.service.IServiceProcess;
import com.vellelia.yigo.mid.service.IServiceProcessFactory;

public class PostDataLogProcessFactory implements IServiceProcessFactory {

	/**
	 * 构造函数
	 */
	public PostDataLogProcessFactory() {
		super();
	}

	@Override
	public IServiceProcess<DefaultContext> getServiceProcess() {
		return new PostDataServiceProcess();
	}

}
