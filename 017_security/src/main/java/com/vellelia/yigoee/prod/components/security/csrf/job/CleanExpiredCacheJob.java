/*
 * Quartz job where each run calls AutoExpiringCache.cleanExpired, sweeping the cache in which
 * CacheCSRFValidationFilter keeps tokens of clients that have no session.
 */
package com.vellelia.yigoee.prod.components.security.csrf.job;

import com.vellelia.yigoee.prod.components.security.csrf.cache.AutoExpiringCache;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CleanExpiredCacheJob implements Job {
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        AutoExpiringCache.cleanExpired();
    }
}
