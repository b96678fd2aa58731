package com.torlaria.util;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * A cron schedule of five fields, "minute hour day-of-month month day-of-week", each "*" or a
 * comma separated list of numbers. The expression is checked when the schedule is made.
 */
public class CronSchedule
{
	/**
	 * Day of week runs 0 to 6 with Sunday as 0; Calendar counts 1 to 7, hence the minus one in
	 * nextTime.
	 */
	private static final int[] MIN = { 0, 0, 1, 1, 0 };
	private static final int[] MAX = { 59, 23, 31, 12, 6 };

	private final String expression;
	/** The values each field allows, indexed by value; null for "*". */
	private final boolean[][] allowed = new boolean[5][];

	/**
	 * @throws IllegalArgumentException if expr does not have five fields of values in range
	 */
	public CronSchedule(String expr)
	{
		StringTokenizer fields = new StringTokenizer(expr);
		if (fields.countTokens() != 5)
			throw new IllegalArgumentException("A cron expression has five fields: " + expr);
		StringBuffer buf = new StringBuffer();
		for (int f = 0; f < 5; f++) {
			String field = fields.nextToken();
			if (!field.equals("*")) {
				StringTokenizer values = new StringTokenizer(field, ",");
				// Sized by the largest value so a value indexes its flag directly; indexes below
				// MIN stay false.
				allowed[f] = new boolean[MAX[f] + 1];
				while (values.hasMoreTokens()) {
					// A name or a range such as 1-5 throws NumberFormatException, itself an
					// IllegalArgumentException.
					int value = Integer.parseInt(values.nextToken());
					if (value < MIN[f] || value > MAX[f])
						throw new IllegalArgumentException("Value out of range in cron field " + (f + 1) + ": " + field);
					allowed[f][value] = true;
				}
			}
			// Fields are joined by one space, so "0  12 * * *" reads back as "0 12 * * *".
			buf.append(f == 0 ? "" : " ").append(field);
		}
		expression = buf.toString();
	}

	public String getExpression()
	{
		return expression;
	}

	public String toString()
	{
		return expression;
	}

	/**
	 * The first minute after the given time at which the schedule runs, in the default time zone.
	 * As in cron, when both day fields are given a day that matches either one runs.
	 *
	 * @return the time in milliseconds, or -1 if the schedule does not run within eight years
	 * (such as on the 31st of February)
	 */
	public long nextTime(long after)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(after);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Rounding down to the minute and adding one keeps the result after the given time:
		// 10:15:30 gives 10:16 at the earliest.
		c.add(Calendar.MINUTE, 1);
		// Bounds the search, so a day that never comes, such as day 30 in month 2 with any
		// weekday, ends with -1.
		int lastYear = c.get(Calendar.YEAR) + 8;
		while (c.get(Calendar.YEAR) <= lastYear) {
			boolean date = allows(2, c.get(Calendar.DAY_OF_MONTH));
			boolean weekday = allows(4, c.get(Calendar.DAY_OF_WEEK) - 1);
			// With both day fields given, either may match. If one is "*" it allows every day, so
			// requiring both leaves only the other in effect.
			boolean day = allowed[2] != null && allowed[4] != null ? date || weekday : date && weekday;
			if (!allows(3, c.get(Calendar.MONTH) + 1)) {
				// A skipped month, day or hour resumes at its first minute, and the next pass
				// checks again from there.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.add(Calendar.MONTH, 1);
			} else if (!day) {
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.add(Calendar.DAY_OF_MONTH, 1);
			} else if (!allows(1, c.get(Calendar.HOUR_OF_DAY))) {
				c.set(Calendar.MINUTE, 0);
				c.add(Calendar.HOUR_OF_DAY, 1);
			} else if (!allows(0, c.get(Calendar.MINUTE))) {
				c.add(Calendar.MINUTE, 1);
			} else {
				return c.getTimeInMillis();
			}
		}
		return -1;
	}

	private boolean allows(int field, int value)
	{
		return allowed[field] == null || allowed[field][value];
	}
}
