/*
 * Abstract adapter over the Quartz per-fire context; QuartzTask supplies an anonymous subclass
 * that forwards every call to it. Protected members, which return Quartz types, are reachable only
 * from this package and from subclasses, while fire times, the result and the put/get map are
 * public to behaviors.
 */
package com.jalrevex.scheduler;

import java.util.Date;

import org.quartz.Calendar;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * 任务执行context
 * 代理quartz org.quartz.JobExecutionContext 用来隔离第三方库的直接依赖
 */
public abstract class TaskExecutionContext
{

    protected abstract org.quartz.Scheduler getScheduler();

    protected abstract Trigger getTrigger();

    protected abstract Calendar getCalendar();

    protected abstract boolean isRecovering();

    /**
     * Quartz throws IllegalStateException here when the fire is not a recovery.
     */
    protected abstract TriggerKey getRecoveringTriggerKey() throws IllegalStateException;

    protected abstract int getRefireCount();

    protected abstract JobDataMap getMergedJobDataMap();

    protected abstract JobDetail getJobDetail();

    protected abstract Job getJobInstance();

    public abstract Date getFireTime();

    public abstract Date getScheduledFireTime();

    public abstract Date getPreviousFireTime();

    public abstract Date getNextFireTime();

    protected abstract String getFireInstanceId();

    public abstract Object getResult();

    public abstract void setResult(Object result);

    protected abstract long getJobRunTime();

    /**
     * Values stored here can be read back with get during the same fire.
     */
    public abstract void put(Object key, Object value);

    public abstract Object get(Object key);

}
