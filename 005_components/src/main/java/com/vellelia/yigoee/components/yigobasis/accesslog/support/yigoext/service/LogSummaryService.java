package com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.quartz.AccessLogSummaryJob;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class LogSummaryService implements IStaticMethodByNameExtServiceWrapper {

    /**
     * 触发日志汇总操作
     *
     * @param context   上下文
     * @param async     是否使用异步执行
     * @param forceRefresh 是否强制执行
     * @param pageSize 分页大小
     * @return 是否执行成功
     */
    public static boolean refreshAccessLogSummery(DefaultContext context, boolean async, boolean forceRefresh, Number pageSize) {
        // forceRefresh skips the lock check both here and in the task, so a forced call runs even
        // right after another run.
        if (!forceRefresh && isLock()) {
            return false;
        }
        if (!async) {
            return refreshAccessLogSummeryTask(forceRefresh, pageSize);
        }
        // The pool has one thread and no queue, so a second async call while a run is active is
        // rejected and answers false.
        try {
            executor.execute(() -> refreshAccessLogSummeryTask(forceRefresh, pageSize));
        } catch (RejectedExecutionException e) {
            return false;
        }
        // True here only means the task was accepted; the outcome of the run is not reported back.
        return true;
    }

    private static synchronized boolean refreshAccessLogSummeryTask(boolean forceRefresh, Number pageSize) {
        // Checked again because a caller may have waited on the monitor while another run kept
        // refreshing the timestamp.
        if (!forceRefresh && isLock()) {
            return false;
        }
        int row = 0;
        // Example with pageSize 500: pages returning 500, 500 and 120 rows make three rounds, and
        // the loop stops once a page returns fewer rows than the page size.
        do {
            lock();
            row = AccessLogServiceUtil.getDBIOInstance().saveStatisticsAccessLog(pageSize.intValue());
        } while (row >= pageSize.intValue());
        return true;
    }

    /**
     * With no core threads, the single worker ends after 300 seconds idle.
     */
    private static final Executor executor = new ThreadPoolExecutor(0,
            1, 300L, TimeUnit.SECONDS,
            new SynchronousQueue<>());


    private static final ICache<String> lock = CacheFactory.getInstance().createCache(LogSummaryService.class.getName());

    /**
     * 定时任务占锁间隔时间
     */
    private static final Duration LOCK_STEP = Duration.ofMinutes(1);

    private static boolean isLock() {
        final String lastTime = lock.get(AccessLogSummaryJob.class.getName());
        if (StringUtils.isBlank(lastTime)) {
            return false;
        }
        final LocalDateTime dt = LocalDateTime.parse(lastTime, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        // Example: a stamp of 10:00:00 counts as locked at 10:00:45 and as free at 10:01:05.
        if (dt.plus(LOCK_STEP).isBefore(LocalDateTime.now())) {
            return false;
        }
        return true;
    }

    private static void lock() {
        lock.put(AccessLogSummaryJob.class.getName(), LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
    }

}
