/*
 * Hands out the single QuartzScheduler instance as a Scheduler, so callers depend only on the
 * interface.
 */
package com.jalrevex.scheduler;

import com.jalrevex.scheduler.quartz.QuartzScheduler;

/**
 * QuartzScheduler管理类
 */
public class SchedulerManager {

    /**
     * 获取QuartzScheduler实现类
     *
     * @return QuartzScheduler实现类
     */
    public static Scheduler getScheduler() {
        return QuartzScheduler.getInstance();
    }

    /**
     * 私有构造函数
     */
    private SchedulerManager(){}
}
