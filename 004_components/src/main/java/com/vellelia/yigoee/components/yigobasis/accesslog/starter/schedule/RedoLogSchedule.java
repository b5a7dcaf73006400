/*
 * Truncates the redo log through RedoLoggerUtils on a fixed delay of 60,000 ms, counted from the
 * end of the previous run. Before the Yigo instance reports READY, each run is skipped and only a
 * warning is logged. Runs therefore never overlap, and truncation begins on the first run after
 * readiness.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.starter.schedule;

import com.vellelia.distro.tech.bootsupport.starter.runtime.YigoInstanceManager;
import com.vellelia.distro.tech.bootsupport.starter.runtime.model.InstanceStatus;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.RedoLoggerUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * redo 日志定时任务
 */
@Component
@EnableScheduling
public class RedoLogSchedule {
    private static final Logger logger = LoggerFactory.getLogger(RedoLogSchedule.class);

    @Autowired
    private YigoInstanceManager yigoInstanceManager;

    /**
     * Yigo实例就绪后定时截断 redo 日志
     */
    @Scheduled(fixedDelay = 1000 * 60)
    public void job() {
        InstanceStatus is = yigoInstanceManager.getInstanceStatus();
        // Any status other than READY takes the warning branch, so truncation is never attempted
        // during startup.
        if (is.getStatus().equals(InstanceStatus.Status.READY)) {
            RedoLoggerUtils.truncate();
        } else {
            logger.warn("当前Yigo实例还未启动未完成,忽略本次 Schedule job 执行");
        }
    }
}
