/*
 * Runs the data-change log preparation step by delegating to the shared DataLogPreparerProxy
 * instance with the context and the operation type fixed when this process was built.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.process;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.service.IServiceProcess;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogPreparerProxy;

/**
 * 数据修改日志准备处理
 *
 */
public class PreDataServiceProcess implements IServiceProcess<DefaultContext> {
	
	private String optType;

	/**
	 * 构造函数
	 */
	public PreDataServiceProcess(String optType) {
		super();
		this.optType = optType;
	}


	@Override
	public void process(DefaultContext ctx) {
		//获取数据修改记录准备代理对象
		DataLogPreparerProxy.getInstance().prepare(ctx, optType);
		
	}

}
