/*
 * Schedule mode carrying a cron expression string, stored and returned as given, unparsed.
 */
package com.jalrevex.scheduler.schedule;

public class CronScheduleMode implements ScheduleMode
{
    private String expression;

    public CronScheduleMode(String expression)
    {
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }
}
