/*
 * Checks two helper rules: Utils.tryCast returns the same object when it is an instance of the
 * type and null otherwise, null input included, and each scheduler TimeUnit maps to the Quartz
 * unit of the same constant name.
 */
package com.jalrevex.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.jalrevex.scheduler.quartz.QuartzTimeUnit;
import com.jalrevex.scheduler.time.TimeUnit;

import org.junit.Test;

public class RulesTest {

	@Test
	public void tryCastAndCallerStack() {
		String text = "text";
		assertSame(text, Utils.tryCast(text, CharSequence.class));
		assertNull(Utils.tryCast(text, Integer.class));
		assertNull(Utils.tryCast(null, String.class));
		// A depth far beyond any real stack is expected to yield null rather than throw.
		assertNull(Utils.getCallerStack(Integer.MAX_VALUE - 1));
	}

	@Test
	public void everyTimeUnitMapsToQuartzNamesake() {
		for (TimeUnit unit : TimeUnit.values()) {
			assertEquals(unit.name(), QuartzTimeUnit.toQuartz(unit).name());
		}
	}
}
