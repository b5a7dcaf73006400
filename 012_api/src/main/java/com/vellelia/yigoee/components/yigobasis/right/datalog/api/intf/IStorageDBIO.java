/*
 * Persistence contract for saving a single right data log record.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf;

import com.vellelia.yigoee.components.yigobasis.right.datalog.api.struct.RightDataLogVo;

public interface IStorageDBIO {
    void saveLog(RightDataLogVo rightDataLogVo);
}
