package com.torlaria.util;

import java.util.StringTokenizer;

/**
 * A cron schedule of five fields, "minute hour day-of-month month day-of-week", each "*" or a
 * comma separated list of numbers. The expression is checked when the schedule is made.
 */
public class CronSchedule
{
	private static final int[] MIN = { 0, 0, 1, 1, 0 };
	private static final int[] MAX = { 59, 23, 31, 12, 6 };

	private final String expression;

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
				while (values.hasMoreTokens()) {
					int value = Integer.parseInt(values.nextToken());
					if (value < MIN[f] || value > MAX[f])
						throw new IllegalArgumentException("Value out of range in cron field " + (f + 1) + ": " + field);
				}
			}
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
}
