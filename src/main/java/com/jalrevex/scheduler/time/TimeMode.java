/*
 * Mode tag each Time subclass passes to the base constructor.
 */
package com.jalrevex.scheduler.time;

public enum TimeMode 
{
    ABSOLUTE,
    RELATIVE,
}
