/*
 * Runs tasks on one in-memory Quartz engine behind the Scheduler interface. apply builds the
 * engine with a fixed thread pool, and start builds a default one if needed and then starts it.
 * stop shuts the engine down, waits for running jobs and drops all task states. addTask turns a
 * TaskMeta into a job that holds the behavior and a state callback, plus a matching trigger, and
 * removeTask deletes that job. Lifecycle methods are synchronized, while addTask and removeTask
 * read the engine field once without the lock.
 */
package com.jalrevex.scheduler.quartz;

import com.jalrevex.scheduler.AbstractScheduler;
import com.jalrevex.scheduler.SchedulerException;
import com.jalrevex.scheduler.TaskBehavior;
import com.jalrevex.scheduler.TaskKey;
import com.jalrevex.scheduler.TaskMeta;
import com.jalrevex.scheduler.TaskState;
import com.jalrevex.scheduler.TaskStateUpdater;
import com.jalrevex.scheduler.schedule.CronScheduleMode;
import com.jalrevex.scheduler.schedule.FiniteLoopScheduleMode;
import com.jalrevex.scheduler.schedule.LoopScheduleMode;
import com.jalrevex.scheduler.schedule.ScheduleMode;
import com.jalrevex.scheduler.time.RelativeTime;
import com.jalrevex.scheduler.time.Time;
import com.jalrevex.scheduler.time.TimeMode;
import com.jalrevex.scheduler.time.TimeUnit;

import java.util.Date;

import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.DirectSchedulerFactory;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleThreadPool;
import org.quartz.spi.JobStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzScheduler extends AbstractScheduler {
	
	private static Logger logger = LoggerFactory.getLogger(QuartzScheduler.class);
			
	private static QuartzScheduler instance = new QuartzScheduler();

	public static QuartzScheduler getInstance() {
		return instance;
	}

	private QuartzScheduler() {}

	// Volatile, because addTask and removeTask read it without the lock that stop() holds.
	private volatile Scheduler scheduler = null;

	@Override
	public synchronized void apply(int threadPoolSize) throws SchedulerException {
		// Only an existing engine in a state other than STOPPED is rejected, so the call from
		// start, with state STARTING and no engine yet, passes.
		if (this.scheduler != null && this.getState() != State.STOPPED) {
			throw new SchedulerException(new Exception("QuartzScheduler has been initialized!"));
		}
		try {
			// A scheduler that an earlier apply built and that never started is replaced. Shutting it
			// down frees its pool and its name, and its tasks go with it, as on stop.
			if (this.scheduler != null) {
				this.scheduler.shutdown();
				clearTaskInfoCache();
			}
			SimpleThreadPool threadPool = new SimpleThreadPool(threadPoolSize, Thread.NORM_PRIORITY);
			// Pool threads are named with the prefix Scheduler, the interface's simple name.
			threadPool.setThreadNamePrefix(com.jalrevex.scheduler.Scheduler.class.getSimpleName());
			threadPool.initialize();
			JobStore jobStore = new RAMJobStore();
			// createScheduler registers the engine under the factory's default name, which
			// getScheduler then looks up.
			DirectSchedulerFactory.getInstance().createScheduler(threadPool, jobStore);
			this.scheduler = DirectSchedulerFactory.getInstance().getScheduler();
			this.scheduler.getListenerManager().addSchedulerListener(new QuartzSchedulerListener(this));
		} catch (org.quartz.SchedulerException e) {
			throw new SchedulerException(e);
		}
	}

	@Override
	public synchronized void start() {
		// A call while STARTING, STARTED or STOPPING does nothing.
		if (this.getState() != State.STOPPED) {
			return;
		}
		setState(State.STARTING);
		if (this.scheduler == null) {
			// Integer.getInteger falls back to 32 when the property is unset or is not a number.
			int threadPoolSize = Integer.getInteger(SYSTEM_PROPERTY_KEY_THREAD_POOL_SIZE,
					DEFAULT_THREAD_POOL_SIZE);
			try {
				this.apply(threadPoolSize);
			} catch (SchedulerException e) {
				// Back to STOPPED, as below, so start can be retried.
				setState(State.STOPPED);
				throw e;
			}
		}
		try {
			scheduler.start();
			setState(State.STARTED);
		} catch (org.quartz.SchedulerException e) {
			setState(State.STOPPED);
			throw new SchedulerException(e);
		}
	}

	@Override
	public synchronized void stop() {
		if (this.getState() != State.STARTED) {
			return;
		}
		setState(State.STOPPING);
		try {
			// Cleared before shutdown so that jobs finishing during the wait find no entry: their
			// DONE or ERROR updates use replace and add nothing.
			clearTaskInfoCache();

			scheduler.shutdown(true);
			// Again, for a task that addTask on another thread registered while shutdown began.
			clearTaskInfoCache();
			scheduler = null;
		} catch (org.quartz.SchedulerException e) {
			throw new SchedulerException(e);
		}
		setState(State.STOPPED);
	}


	// 根据任务基本信息构造Quartz的调度单元描述
	private JobDetail createJobDetail(TaskKey taskKey, TaskMeta taskMeta) {
		// The job and its trigger share this key: the name is the counter value and the group is
		// the task group.
		JobKey jobKey = JobKey.jobKey(taskKey.getName(), taskKey.getGroup());
		JobDetail jobDetail = JobBuilder
				.newJob()
				.withIdentity(jobKey)
				.ofType(QuartzTask.class)
				.build();
		// Entries are keyed by interface class names, the same keys QuartzTask uses to look them
		// up.
		jobDetail.getJobDataMap().put(TaskBehavior.class.getName(), taskMeta.getBehavior());
		jobDetail.getJobDataMap().put(TaskStateUpdater.class.getName(), new TaskStateUpdater() {
			@Override
			public void updateState(TaskState state) {
				// The callback writes through replace, so once the task is removed or cleared, its
				// later fires leave the map unchanged.
				updateTaskState(taskKey, state);
			}
		});
		return jobDetail;
	}

	// 根据任务基本信息构造Quartz的任务调度触发器
	private Trigger createTrigger(TaskKey taskKey, TaskMeta taskMeta) {
		TriggerBuilder triggerBuilder = TriggerBuilder.newTrigger()
				.withIdentity(taskKey.getName(), taskKey.getGroup())
				.withPriority(taskMeta.getPriority());
		// With no start time, Quartz starts the trigger now; with no end time, it runs until its
		// schedule ends.
		Date startTime = createDate(taskMeta.getStartTime());
		if (startTime != null) {
			triggerBuilder.startAt(startTime);
		}
		Date endTime = createDate(taskMeta.getEndTime());
		if (endTime != null) {
			triggerBuilder.endAt(endTime);
		}
		// With no mode set, Quartz's default simple schedule fires once.
		ScheduleBuilder scheduleBuilder = createScheduleBuilder(taskMeta.getScheduleMode());
		if (scheduleBuilder != null) {
			triggerBuilder.withSchedule(scheduleBuilder);
		}
		return triggerBuilder.build();
	}

	//通过时间信息构造Date类型
	private Date createDate(Time time) {
		if (time == null) {
			return null;
		}
		// Relative times count from this call: DateBuilder.futureDate adds the value, narrowed to
		// int, to the current time.
		if (time.getMode() == TimeMode.RELATIVE) {
			TimeUnit timeUnit = ((RelativeTime) time).getUnit();
			return DateBuilder.futureDate((int)time.getValue(), QuartzTimeUnit.toQuartz(timeUnit));
		} else {
			return new Date(time.getValue());
		}
	}

	//根据任务执行方式构造ScheduleBuilder
	private ScheduleBuilder createScheduleBuilder(ScheduleMode scheduleMode) {
		// FiniteLoopScheduleMode is passed as a LoopScheduleMode below, so it must be tested
		// first; otherwise finite loops would repeat forever.
		if (scheduleMode instanceof FiniteLoopScheduleMode) {
			FiniteLoopScheduleMode finiteLoopScheduleMode = (FiniteLoopScheduleMode) scheduleMode;
			return getSimpleScheduleBuilder(finiteLoopScheduleMode)
					.withRepeatCount(finiteLoopScheduleMode.getRepeatCount());
		}
		else if (scheduleMode instanceof LoopScheduleMode) {
			LoopScheduleMode loopScheduleMode = (LoopScheduleMode) scheduleMode;
			return getSimpleScheduleBuilder(loopScheduleMode).repeatForever();
		}
		else if (scheduleMode instanceof CronScheduleMode) {
			// cronSchedule throws a RuntimeException on an invalid expression, which leaves
			// addTask before anything is registered.
			return CronScheduleBuilder.cronSchedule(((CronScheduleMode) scheduleMode).getExpression());
		}
		return null;
	}

	//通过周期性任务信息构造SimpleScheduleBuilder
	private SimpleScheduleBuilder getSimpleScheduleBuilder(LoopScheduleMode loopScheduleMode) {
		RelativeTime time = loopScheduleMode.getInterval();
		long interval = time.getValue();
		// Only milliseconds keep the full long; other units narrow to int, so 90 SECOND gives a
		// 90000 ms interval.
		switch (time.getUnit()) {
			case MILLISECOND:
				return SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(interval);
			case SECOND:
				return SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds((int)interval);
			case MINUTE:
				return SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes((int)interval);
			case HOUR:
				return SimpleScheduleBuilder.simpleSchedule().withIntervalInHours((int)interval);
		}
		return null;
	}

	@Override
	public TaskKey addTask(TaskMeta taskMeta) {
		if (taskMeta == null) {
			return null;
		}

		// The key is drawn before the engine check, so a null return still uses up a number and
		// task names in a group can skip values.
		TaskKey taskKey = generateTaskKey(taskMeta);
		JobDetail jobDetail = createJobDetail(taskKey, taskMeta);
		Trigger trigger = createTrigger(taskKey, taskMeta);

		// Read once, because stop() on another thread sets the field to null. It is null until
		// apply and after stop, and then no task is added.
		Scheduler scheduler = this.scheduler;
		if (scheduler == null) {
			return null;
		}
		// Registered as WAITING before scheduleJob, so an immediate first fire finds the entry;
		// otherwise its RUNNING update would be dropped and WAITING written after it.
		registerTask(taskKey);
		try {
			scheduler.scheduleJob(jobDetail, trigger);
			logger.debug("{}.addTask: {}", this.getClass(), taskKey.toString());
			return taskKey;
		}
		catch (org.quartz.SchedulerException e) {
			logger.error("Scheduler AddTask Error", e);
			// The failed task's WAITING entry is dropped so it does not linger in getTaskStates.
			unregisterTask(taskKey);
		}
		return null;
	}

	@Override
	public void removeTask(TaskKey taskKey) {
		// Done first, so the state entry goes even when no engine exists; a null key throws,
		// because ConcurrentHashMap rejects null.
		unregisterTask(taskKey);
		// Read once, because stop() on another thread sets the field to null. A stopped scheduler
		// has no job left to delete.
		Scheduler scheduler = this.scheduler;
		if (scheduler == null) {
			return;
		}
		try {
			JobKey jobKey = new JobKey(taskKey.getName(), taskKey.getGroup());
			boolean foundAndDeleted = scheduler.deleteJob(jobKey);
			logger.debug("\n\n{}.removeTask: {}, foundAndDeleted: {}\n\n", this.getClass(), taskKey.getName(), foundAndDeleted);
		} catch (org.quartz.SchedulerException e) {
			logger.error("Scheduler RemoveTask Error", e);
		}
	}

}
