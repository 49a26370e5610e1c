/*
 * Maps MILLISECOND, SECOND, MINUTE and HOUR to the matching Quartz interval units and returns null
 * for any other value; createDate uses it for relative times.
 */
package com.jalrevex.scheduler.quartz;

import com.jalrevex.scheduler.time.TimeUnit;

import org.quartz.DateBuilder;

/**
 * Quartz时间单位转换
 */
public class QuartzTimeUnit {

	/**
	 * 调度器通用时间单位转Quartz时间单位
	 */
	public static DateBuilder.IntervalUnit toQuartz(TimeUnit timeUnit) {
		switch (timeUnit) {
			case MILLISECOND:
				return DateBuilder.IntervalUnit.MILLISECOND;
			case SECOND:
				return DateBuilder.IntervalUnit.SECOND;
			case MINUTE:
				return DateBuilder.IntervalUnit.MINUTE;
			case HOUR:
				return DateBuilder.IntervalUnit.HOUR;
		}
		return null;
	}

	private QuartzTimeUnit() {}

}
