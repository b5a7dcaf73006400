package com.vellelia.yigo.mid.service;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the host platform: hands out the step the host runs for one service call.
 */
public interface IServiceProcessFactory {
    IServiceProcess<DefaultContext> getServiceProcess();
}
