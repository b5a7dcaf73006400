/*
 * Runs data-log saves on a static thread pool instead of the caller's thread. The constructor
 * sizes the pool from DataLogTaskConfig, so an instance must exist before addTask is called; until
 * then the pool is null and addTask fails. addTask gets the database writer from DataLogDBIOProxy
 * on the calling thread and queues one runnable per record.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.impl;

import com.vellelia.distro.tech.commons.basis.MiscUtil;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogSaveTask;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogDBIOProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.config.DataLogTaskConfig;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLogSaveTask implements IDataLogSaveTask {
    private final static Logger logger = LoggerFactory.getLogger(DataLogSaveTask.class);

    /**
     * The pool is static, so each constructor call replaces the executor that every instance
     * submits to, and shuts the replaced one down once its queued saves are done.
     */
    private static ThreadPoolExecutor threadPoolExecutor;

    @Override
    public void addTask(BasicDataLog vo) {
        try {
            final IDataLogDBIO saveLogDBIO = DataLogDBIOProxy.getInstance();
            // The queue is bounded and the pool keeps the default abort policy, so once the queue
            // is full and the maximum number of threads is busy, execute throws
            // RejectedExecutionException, which the outer catch passes on to the caller.
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        saveLogDBIO.saveLog(vo);
                    } catch (Throwable e) {
                        logger.error("yigo-basis-data-log of components async db save error:" + e.toString());
                    }
                }
            });
        } catch (Throwable e) {
            logger.error(e.toString());
            throw MiscUtil.toRuntimeException(e);
        }
    }

    public DataLogSaveTask(DataLogTaskConfig dataLogTaskConfig) {
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdown();
        }
        threadPoolExecutor = getExecutorServicePool(dataLogTaskConfig);
    }

    private static ThreadPoolExecutor getExecutorServicePool(DataLogTaskConfig taskConfig) {
        // Keep-alive is counted in seconds; a queue size below 1 or a core size above the maximum
        // makes these constructors throw IllegalArgumentException.
        return new ThreadPoolExecutor(taskConfig.getCorePoolSize(), taskConfig.getMaximumPoolSize(),
                taskConfig.getKeepAliveTime(), TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(taskConfig.getQueueSize()));
    }

}
