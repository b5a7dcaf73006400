package com.vellelia.yigoee.components.yigobasis.datalog.api.intf;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * 数据日志
 */
public interface IDataLogPreparer {

    /**
     * 数据准备
     */
    void prepare(DefaultContext context, String optType);

}
