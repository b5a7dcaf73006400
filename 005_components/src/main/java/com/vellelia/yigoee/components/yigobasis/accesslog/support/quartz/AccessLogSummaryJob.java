/*
 * Quartz job that, on each trigger, asks LogSummaryService to refresh the access-log summary with
 * a null first argument, two false flags and 1000 records per page.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.quartz;

import com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service.LogSummaryService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 访问日志的汇总调度任务
 */
public class AccessLogSummaryJob implements Job {

    /** 每次汇总处理的条数 */
    private static final int PAGE_SIZE = 1000;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LogSummaryService.refreshAccessLogSummery(null, false, false, PAGE_SIZE);
    }

}
