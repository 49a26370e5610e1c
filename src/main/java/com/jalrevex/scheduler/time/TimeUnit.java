/*
 * Units for a RelativeTime value, from millisecond up to hour.
 */
package com.jalrevex.scheduler.time;

public enum TimeUnit 
{
    MILLISECOND,
    SECOND,
    MINUTE,
    HOUR,
}
