/*
 * At startup, once DataLogConfig is injected, hands its externally configured ignore-bill list to
 * DataLogUtil so the static utility is prepared before any data logging.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.util;

import com.vellelia.yigoee.components.yigobasis.datalog.config.DataLogConfig;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IgnoreBillPreparer {

    @Autowired
    private DataLogConfig dataLogConfig;

    @PostConstruct
    public void init() {
        DataLogUtil.prepareIgnoreBills(dataLogConfig.getExternalIgnoreBills());
    }
}
