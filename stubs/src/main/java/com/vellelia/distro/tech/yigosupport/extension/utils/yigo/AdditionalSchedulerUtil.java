package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import java.util.Properties;
import java.util.Set;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Stand-in for the host platform: jobs on the host's Quartz scheduler (in memory, started on first
 * use, shut down with the host).
 */
public class AdditionalSchedulerUtil {
    private static Scheduler scheduler;

    /**
     * The host's scheduler (QuartzManager schedules on it too).
     */
    public static synchronized Scheduler scheduler() throws SchedulerException {
        if (scheduler == null || scheduler.isShutdown()) {
            Properties properties = new Properties();
            properties.setProperty("org.quartz.scheduler.instanceName", "yigo-host");
            properties.setProperty("org.quartz.threadPool.threadCount", "2");
            properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            scheduler = new StdSchedulerFactory(properties).getScheduler();
            scheduler.start();
        }
        return scheduler;
    }

    /**
     * Runs the job on the cron schedule, in place of any job registered under the same name.
     */
    public static void registerJob(String jobName, String groupName, Class<? extends Job> jobClass, String cron) throws SchedulerException {
        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(jobName, groupName).build();
        scheduler().scheduleJob(job, Set.of(TriggerBuilder.newTrigger().withIdentity(jobName, groupName)
                .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build()), true);
    }

    public static synchronized void shutdown() throws SchedulerException {
        if (scheduler != null) {
            scheduler.shutdown(true);
        }
    }

    /**
     * Removes the job and its schedule; nothing happens when there is none.
     */
    public static void deleteJob(String jobName, String groupName) throws SchedulerException {
        scheduler().deleteJob(new JobKey(jobName, groupName));
    }
}
