/*
 * When access logging is enabled, contributes an initiator that the Yigo startup sequence calls
 * with a DefaultContext. The initiator acts only when the injected storage is a BasicDBIO. In that
 * case it first refreshes the access log summary once, then registers a cron job that repeats the
 * summary every ten minutes. Any other IStorageDBIO implementation gets neither the initial
 * refresh nor the recurring job.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.starter.schedule;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.AdditionalSchedulerUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.AccessLogAutoConfiguration;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.log.BasicDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.quartz.AccessLogSummaryJob;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service.LogSummaryService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 定义简单的定时任务信息，如果需要定时器做更加细的区分，建议你扩展此类
 */
@Configuration
@ConditionalOnProperty(name = "yigoee.comp.yigo-basis-access-log.enabled", havingValue = "true")
public class AccessLogSummeryJobConfiguration {

    @Bean
    public YigoAdditionalInitiator registerAccessLogSummarySchedule(IStorageDBIO accessLogDBIO) {
        // The anonymous initiator captures the storage bean from the method parameter, so the type
        // check below uses whichever IStorageDBIO the container injected.
        return new YigoAdditionalInitiator() {
            @Override
            public void init(DefaultContext defaultContext) throws Throwable {
                // Summary refresh and scheduling depend on the database-backed storage. Other
                // storage types skip both steps silently.
                if (accessLogDBIO instanceof BasicDBIO) {
                    // Runs one refresh during initialisation, so summaries are brought up to date
                    // at startup instead of waiting for the first cron firing.
                    LogSummaryService.refreshAccessLogSummery(defaultContext, true, true, 1000);
                    // 注册每10分钟执行一次的汇总任务
                    AdditionalSchedulerUtil.registerJob(AccessLogSummaryJob.class.getName(),
                            AccessLogAutoConfiguration.class.getName(),
                            AccessLogSummaryJob.class,
                            "0 0/10 * * * ?");
                }
            }
        };
    }
}
