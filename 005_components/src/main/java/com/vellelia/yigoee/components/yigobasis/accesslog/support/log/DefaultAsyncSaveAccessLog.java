/*
 * Saves access logs off the caller's thread: each log is wrapped in an AccessLogRunnable and run
 * on a pool sized from AsyncConfig's task settings, where AccessLogServiceUtil's save task stores
 * it. shutdown stops new submissions and waits for queued ones.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.log;

import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.AsyncConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.SaveTaskConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.struc.AccessLogRunnable;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步保存访问日志：在AsyncConfig设定的线程池中交由ISaveTask保存
 */
public class DefaultAsyncSaveAccessLog implements IAsyncSaveAccessLog {

    private final ExecutorService executor;

    public DefaultAsyncSaveAccessLog(AsyncConfig asyncConfig) {
        SaveTaskConfig task = asyncConfig.getTask();
        // Idle threads beyond the core count end after 60 seconds; once max threads run and the
        // queue is full, execute throws RejectedExecutionException under the default policy.
        this.executor = new ThreadPoolExecutor(task.getCorePoolSize(), task.getMaxPoolSize(), 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(task.getQueueCapacity()));
    }

    @Override
    public void asyncSaveLog(AccessLogVO vo) {
        executor.execute(new AccessLogRunnable(vo) {
            @Override
            public void run() {
                // The save task is looked up when the log runs, not when it is submitted.
                AccessLogServiceUtil.getSaveTaskInstance().saveLog(getAccessLogVO());
            }
        });
    }

    /**
     * 停止时保存完已提交的日志
     */
    public void shutdown() throws InterruptedException {
        executor.shutdown();
        // Waits at most 30 seconds and ignores the returned flag; tasks still running then are not
        // interrupted.
        executor.awaitTermination(30, TimeUnit.SECONDS);
    }
}
