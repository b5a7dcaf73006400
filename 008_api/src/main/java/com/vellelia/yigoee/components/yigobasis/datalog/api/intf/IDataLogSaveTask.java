/*
 * Declares one method through which a BasicDataLog is handed off as a task.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.intf;

import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;

public interface IDataLogSaveTask {
    void addTask(BasicDataLog dataLog);
}
