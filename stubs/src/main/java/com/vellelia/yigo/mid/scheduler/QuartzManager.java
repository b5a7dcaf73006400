package com.vellelia.yigo.mid.scheduler;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.AdditionalSchedulerUtil;

import java.util.Date;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

/**
 * Stand-in for the host platform: repeated jobs on the host's Quartz scheduler (the one of
 * AdditionalSchedulerUtil).
 */
public class QuartzManager {
    private static final QuartzManager INSTANCE = new QuartzManager();

    public static QuartzManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the job's class first after delay milliseconds, then every interval milliseconds,
     * repeatCount more times (-1: for ever), in place of a job of the same name.
     */
    public void addJob(String jobName, String jobGroupName, String triggerName, String triggerGroupName, Job job,
            String description, long delay, int repeatCount, long interval) throws SchedulerException {
        SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(interval);
        AdditionalSchedulerUtil.scheduler().scheduleJob(
                JobBuilder.newJob(job.getClass()).withIdentity(jobName, jobGroupName).withDescription(description).build(),
                Set.of(TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroupName).startAt(new Date(System.currentTimeMillis() + delay))
                        .withSchedule(repeatCount < 0 ? schedule.repeatForever() : schedule.withRepeatCount(repeatCount)).build()), true);
    }
}
