package com.jalrevex.scheduler.schedule;

/**
 * 调度方式
 * 
 *
 */
public interface ScheduleMode 
{
	
}
