/*
 * Gives a right data log operation access to its log record, its service context and the rights
 * held before the change.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.struct.RightDataLogVo;

import java.util.List;

public interface IRightDataLogContext {

    RightDataLogVo getRightDataLogVo();

    IServiceContext getServiceContext();

    /**
     * 权限变更前信息
     */
    List<String> getOldRights();
}
