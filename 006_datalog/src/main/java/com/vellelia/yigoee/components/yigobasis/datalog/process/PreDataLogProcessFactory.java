/*
 * Factory that keeps the operation type given at construction and passes it to each new
 * PreDataServiceProcess it creates, one per getServiceProcess call.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.process;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.service.IServiceProcess;
import com.vellelia.yigo.mid.service.IServiceProcessFactory;

/**
 * 数据修改日志准备处理工厂
 *
 */
public class PreDataLogProcessFactory implements IServiceProcessFactory {
	private String optType;

	/**
	 * 构造函数
	 */
	public PreDataLogProcessFactory(String optType) {
		super();
		this.optType = optType;
	}

	@Override
	public IServiceProcess<DefaultContext> getServiceProcess() {
		return new PreDataServiceProcess(optType);
	}

}
