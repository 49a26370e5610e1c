/*
 * Quartz job class that every scheduled task runs as. On each fire, execute takes the state
 * callback and the behavior out of the job's data map and reports RUNNING. It then runs the
 * behavior with a TaskExecutionContext that forwards to the Quartz context, and reports DONE, or
 * ERROR if any Exception escaped. Without a callback, the fire is logged and skipped.
 */
package com.jalrevex.scheduler.quartz;

import com.jalrevex.scheduler.TaskBehavior;
import com.jalrevex.scheduler.TaskExecutionContext;
import com.jalrevex.scheduler.TaskState;
import com.jalrevex.scheduler.TaskStateUpdater;
import com.jalrevex.scheduler.Utils;

import java.util.Date;

import org.quartz.Calendar;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz中实现的任务调度单元
 */
public class QuartzTask implements Job {
	
	private static Logger logger = LoggerFactory.getLogger(QuartzTask.class);

	/**
	 * Quartz instantiates this class through its implicit no-argument constructor; everything a
	 * fire needs arrives in the data map.
	 */
	@Override
	public void execute(JobExecutionContext context) {
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		TaskStateUpdater stateUpdater =
				Utils.tryCast(dataMap.get(TaskStateUpdater.class.getName()), TaskStateUpdater.class);
		if (stateUpdater == null) {
			logger.error(
					"TaskStateUpdater.NullPointException: jobKey={}",
					context.getJobDetail().getKey(), new NullPointerException());
			// Returns without running the behavior, so the task's state stays as it was, WAITING
			// for a task that never ran.
			return;
		}
		try {
			stateUpdater.updateState(TaskState.RUNNING);
			TaskBehavior behavior =
					Utils.tryCast(dataMap.get(TaskBehavior.class.getName()), TaskBehavior.class);
			// A missing behavior yields null here; the call throws NullPointerException and the
			// catch below records ERROR.
			behavior.doBehavior(convertContext(context));
			// For a recurring trigger each fire goes from RUNNING to DONE again, so the map shows
			// the latest run.
			stateUpdater.updateState(TaskState.DONE);
		} catch (Exception e) {	// Task的doBehavior屏蔽所有异常
			logger.error("Scheduler TaskBehavior Error", e);
			stateUpdater.updateState(TaskState.ERROR);
		}
	}

    /**
     * A fresh adapter per fire; every method, toString included, forwards to the Quartz context
     * given to this fire.
     */
    private TaskExecutionContext convertContext(final JobExecutionContext context) {
        return new TaskExecutionContext() {

            @Override
            public Scheduler getScheduler() {
                return context.getScheduler();
            }

            @Override
            public Trigger getTrigger() {
                return context.getTrigger();
            }

            @Override
            public Calendar getCalendar() {
                return context.getCalendar();
            }

            @Override
            public boolean isRecovering() {
                return context.isRecovering();
            }

            @Override
            public TriggerKey getRecoveringTriggerKey() throws IllegalStateException {
                return context.getRecoveringTriggerKey();
            }

            @Override
            public int getRefireCount() {
                return context.getRefireCount();
            }

            @Override
            public JobDataMap getMergedJobDataMap() {
                return context.getMergedJobDataMap();
            }

            @Override
            public JobDetail getJobDetail() {
                return context.getJobDetail();
            }

            @Override
            public Job getJobInstance() {
                return context.getJobInstance();
            }

            @Override
            public Date getFireTime() {
                return context.getFireTime();
            }

            @Override
            public Date getScheduledFireTime() {
                return context.getScheduledFireTime();
            }

            @Override
            public Date getPreviousFireTime() {
                return context.getPreviousFireTime();
            }

            @Override
            public Date getNextFireTime() {
                return context.getNextFireTime();
            }

            @Override
            public String getFireInstanceId() {
                return context.getFireInstanceId();
            }

            @Override
            public Object getResult() {
                return context.getResult();
            }

            @Override
            public void setResult(Object result) {
                context.setResult(result);
            }

            @Override
            public long getJobRunTime() {
                return context.getJobRunTime();
            }

            @Override
            public void put(Object key, Object value) {
                context.put(key, value);
            }

            @Override
            public Object get(Object key) {
                return context.get(key);
            }

            @Override
            public String toString() {
                return context.toString();
            }
        };
    }
}
