/*
 * Drives the shared scheduler from SchedulerManager through its lifecycle, one-shot, delayed,
 * looping, cron and prioritised tasks, task state changes, removal and generated task keys. Each
 * test starts the scheduler itself and the @After hook stops it, which lifecycle shows also
 * empties the task state table. Timing checks poll through await rather than sleeping a fixed
 * time, and their bounds leave slack for thread scheduling.
 */
package com.jalrevex.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrevex.scheduler.time.TimeUnit;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * The scheduler is one shared instance, so each test leaves it stopped.
 */
public class SchedulerTest {

	private final Scheduler scheduler = SchedulerManager.getScheduler();

	@After
	public void stopScheduler() {
		// Stopping empties the task table, as lifecycle asserts, so keys and counts from one test
		// cannot leak into the next.
		scheduler.stop();
	}

	/**
	 * Checks the condition every 10 ms and fails the test once more than 5000 ms have passed; a
	 * condition already true returns without sleeping.
	 */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	private static TaskBehavior counting(AtomicInteger count) {
		return context -> count.incrementAndGet();
	}

	/**
	 * Blocks the worker thread until the latch is released, holding the task in RUNNING; on
	 * interrupt it restores the flag and returns.
	 */
	private static TaskBehavior waitingOn(CountDownLatch release) {
		return context -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
	}

	@Test
	public void lifecycle() {
		assertEquals(Scheduler.State.STOPPED, scheduler.getState());
		// A pool size of 0 must make start throw; the property is cleared in finally so it cannot
		// affect later starts.
		System.setProperty(Scheduler.SYSTEM_PROPERTY_KEY_THREAD_POOL_SIZE, "0");
		try {
			assertThrows(SchedulerException.class, scheduler::start);
		} finally {
			System.clearProperty(Scheduler.SYSTEM_PROPERTY_KEY_THREAD_POOL_SIZE);
		}
		// The failed start can be retried.
		scheduler.apply(2);
		scheduler.start();
		assertEquals(Scheduler.State.STARTED, scheduler.getState());
		// apply is accepted only while stopped; on a started scheduler it throws.
		assertThrows(SchedulerException.class, () -> scheduler.apply(2));
		// An hour's start delay keeps the task registered but unfired, so the table is non-empty
		// until stop.
		scheduler.addTask(new TaskMetaBuilder().setStartDelay(1, TimeUnit.HOUR).build());
		assertFalse(scheduler.getTaskStates().isEmpty());
		scheduler.stop();
		assertEquals(Scheduler.State.STOPPED, scheduler.getState());
		assertTrue(scheduler.getTaskStates().isEmpty());
		// A stopped scheduler can be started again.
		scheduler.start();
		assertEquals(Scheduler.State.STARTED, scheduler.getState());
	}

	@Test
	public void taskWithoutScheduleRunsOnceAndLeaves() throws InterruptedException {
		scheduler.start();
		AtomicReference<Date> fireTime = new AtomicReference<>();
		AtomicReference<Object> stored = new AtomicReference<>();
		// The behavior writes to its context and reads the value back within the same firing, and
		// records the fire time the context reports.
		TaskKey key = scheduler.addTask(new TaskMetaBuilder().setBehavior(context -> {
			context.put("key", "value");
			stored.set(context.get("key"));
			fireTime.set(context.getFireTime());
		}).build());
		await("the firing", () -> fireTime.get() != null);
		assertEquals("value", stored.get());
		// With no schedule mode the task fires once and its key then leaves the state table.
		await("the task to leave", () -> !scheduler.getTaskStates().containsKey(key));
	}

	@Test
	public void startHoldsBackAndEndStopsLoop() throws InterruptedException {
		scheduler.start();
		// Both delayed tasks are measured from this instant: one by a relative 400 ms delay, the
		// other by an absolute time 400 ms ahead.
		long added = System.currentTimeMillis();
		AtomicReference<Long> delayedAt = new AtomicReference<>();
		AtomicReference<Long> datedAt = new AtomicReference<>();
		scheduler.addTask(new TaskMetaBuilder().setStartDelay(400, TimeUnit.MILLISECOND)
				.setBehavior(context -> delayedAt.set(System.currentTimeMillis())).build());
		scheduler.addTask(new TaskMetaBuilder().setStartTime(new Date(added + 400))
				.setBehavior(context -> datedAt.set(System.currentTimeMillis())).build());
		AtomicInteger count = new AtomicInteger();
		// Fires every 100 ms with a 500 ms end delay, so firings near 0, 100, 200, 300, 400 ms
		// give about five.
		TaskKey loop = scheduler.addTask(new TaskMetaBuilder().setBehavior(counting(count))
				.setScheduleMode(100, TimeUnit.MILLISECOND).setEndDelay(500, TimeUnit.MILLISECOND).build());
		await("both delayed firings", () -> delayedAt.get() != null && datedAt.get() != null);
		// 350 rather than 400 leaves 50 ms of slack for timer granularity.
		assertTrue(delayedAt.get() - added >= 350);
		assertTrue(datedAt.get() - added >= 350);
		await("the loop to end", () -> !scheduler.getTaskStates().containsKey(loop));
		int fired = count.get();
		// The 3 to 6 range tolerates a late first firing and one extra firing at the end boundary.
		assertTrue("fired " + fired, fired >= 3 && fired <= 6);
		// Three more intervals pass with no new firing once the task has left.
		Thread.sleep(300);
		assertEquals(fired, count.get());
	}

	@Test
	public void repeats() throws InterruptedException {
		scheduler.start();
		AtomicInteger finite = new AtomicInteger();
		// A 50 ms interval with 2 repeats gives three firings in all, the first plus two repeats.
		TaskKey finiteKey = scheduler.addTask(new TaskMetaBuilder().setBehavior(counting(finite))
				.setScheduleMode(50, TimeUnit.MILLISECOND, 2).build());
		AtomicInteger cron = new AtomicInteger();
		// Quartz cron with a seconds field, so it fires every second.
		scheduler.addTask(new TaskMetaBuilder().setBehavior(counting(cron)).setScheduleMode("* * * * * ?").build());
		await("the finite loop to end", () -> !scheduler.getTaskStates().containsKey(finiteKey));
		assertEquals(3, finite.get());
		await("a cron firing", () -> cron.get() > 0);
		// An unparsable cron expression is expected to fail at addTask with some RuntimeException.
		assertThrows(RuntimeException.class,
				() -> scheduler.addTask(new TaskMetaBuilder().setScheduleMode("not a cron").build()));
	}

	@Test
	public void states() throws InterruptedException {
		scheduler.start();
		// Hour-long intervals let each task fire once during the test, so the state after that
		// single firing stays observable.
		TaskKey failing = scheduler.addTask(new TaskMetaBuilder().setScheduleMode(1, TimeUnit.HOUR)
				.setBehavior(context -> {
					throw new IllegalStateException("behavior fails");
				}).build());
		// A task with no behavior is expected to end in ERROR when fired, like one whose behavior
		// throws.
		TaskKey withoutBehavior = scheduler.addTask(new TaskMetaBuilder().setScheduleMode(1, TimeUnit.HOUR).build());
		CountDownLatch release = new CountDownLatch(1);
		// The 300 ms start delay keeps this task WAITING long enough for the first assertion.
		TaskKey blocking = scheduler.addTask(new TaskMetaBuilder().setScheduleMode(1, TimeUnit.HOUR)
				.setStartDelay(300, TimeUnit.MILLISECOND).setBehavior(waitingOn(release)).build());
		try {
			assertEquals(TaskState.WAITING, scheduler.getTaskStates().get(blocking));
			await("ERROR", () -> scheduler.getTaskStates().get(failing) == TaskState.ERROR);
			await("ERROR without behavior", () -> scheduler.getTaskStates().get(withoutBehavior) == TaskState.ERROR);
			await("RUNNING", () -> scheduler.getTaskStates().get(blocking) == TaskState.RUNNING);
		} finally {
			// Releasing in finally lets the blocked worker finish even when an assertion fails, so
			// stop is not held up.
			release.countDown();
		}
		// The task stays in the table after a normal return because its hourly schedule has not
		// ended.
		await("DONE", () -> scheduler.getTaskStates().get(blocking) == TaskState.DONE);
	}

	@Test
	public void removeTaskStopsEndlessLoop() throws InterruptedException {
		scheduler.start();
		AtomicInteger count = new AtomicInteger();
		TaskKey key = scheduler.addTask(new TaskMetaBuilder().setBehavior(counting(count))
				.setScheduleMode(100, TimeUnit.MILLISECOND).build());
		await("repeated firings", () -> count.get() >= 4);
		scheduler.removeTask(key);
		// removeTask drops the key at once, not after the next firing.
		assertFalse(scheduler.getTaskStates().containsKey(key));
		// The first 100 ms lets a firing already under way finish counting; the count must then
		// hold for three intervals.
		Thread.sleep(100);
		int fired = count.get();
		Thread.sleep(300);
		assertEquals(fired, count.get());

		CountDownLatch release = new CountDownLatch(1);
		TaskKey held = scheduler.addTask(new TaskMetaBuilder().setScheduleMode(1, TimeUnit.HOUR)
				.setBehavior(waitingOn(release)).build());
		await("RUNNING", () -> scheduler.getTaskStates().get(held) == TaskState.RUNNING);
		// The firing is still blocked here, so its later state update must not put the removed key
		// back.
		scheduler.removeTask(held);
		release.countDown();
		// stop waits for the firing to end, so its last state update has been written.
		scheduler.stop();
		assertFalse(scheduler.getTaskStates().containsKey(held));
	}

	@Test
	public void higherPriorityRunsFirst() throws InterruptedException {
		// One worker thread makes the three tasks due at the same instant run one after another,
		// so the order reflects priority alone.
		scheduler.apply(1);
		Date due = new Date(System.currentTimeMillis() + 300);
		List<Integer> order = new CopyOnWriteArrayList<>();
		// Added as 1, 5, 3 so the expected 5, 3, 1 cannot come from insertion order.
		for (int priority : new int[] {1, 5, 3}) {
			scheduler.addTask(new TaskMetaBuilder().setStartTime(due).setPriority(priority)
					.setBehavior(context -> order.add(priority)).build());
		}
		// Starting only after all three are added makes them all due together when the single
		// worker picks the next one.
		scheduler.start();
		await("three firings", () -> order.size() == 3);
		assertEquals(Arrays.asList(5, 3, 1), order);
	}

	@Test
	public void taskKeys() {
		scheduler.start();
		// Both on one line, so the group should read exactly as this line's frame.
		TaskMetaBuilder builder = TaskMetaFactory.newTaskMetaBuilder(); String here = new Exception().getStackTrace()[0].toString();
		TaskMeta meta = builder.setStartDelay(1, TimeUnit.HOUR).build();
		// Adding one meta three times yields keys in the same group, the frame that called the
		// factory, named 1, 2 and 3 in order.
		for (String id : new String[] {"1", "2", "3"}) {
			TaskKey key = scheduler.addTask(meta);
			assertEquals(here, key.getGroup());
			assertEquals(id, key.getName());
		}
		// The returned state map is read-only.
		assertThrows(UnsupportedOperationException.class,
				() -> scheduler.getTaskStates().put(new TaskKey(here, "4"), TaskState.DONE));
	}
}
