/*
 * Checks that CronSchedule.nextTime returns the first matching minute strictly after the given
 * time. It also checks that nextTime returns -1 when no date can match.
 */
package com.torlaria.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class CronScheduleTest {

    static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the times compare at minute precision;
        // the month argument is 1-based and is converted for Calendar.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void nextTimeIsTheFirstMatchingMinuteAfter() {
        long saturday = at(2026, 12, 12, 13, 55);
        CronSchedule weekdays = new CronSchedule("0,30 9,17 * * 1,2,3,4,5");
        // From Saturday the 12th at 13:55, the next weekday is Monday the 14th, and 9:00 is its
        // first listed time.
        assertEquals(at(2026, 12, 14, 9, 0), weekdays.nextTime(saturday));
        assertEquals(at(2026, 12, 14, 9, 30), weekdays.nextTime(at(2026, 12, 14, 9, 0)));
        assertEquals(at(2027, 7, 1, 0, 15), new CronSchedule("15 0 1 7 *").nextTime(saturday));
        // With both day fields given, a day matching either runs: Sunday the 13th, then Friday.
        CronSchedule fridayOr13th = new CronSchedule("0 12 13 * 5");
        assertEquals(at(2026, 12, 13, 12, 0), fridayOr13th.nextTime(saturday));
        assertEquals(at(2026, 12, 18, 12, 0), fridayOr13th.nextTime(at(2026, 12, 13, 12, 0)));
        // February never has a 31st, so the schedule never matches.
        assertEquals(-1, new CronSchedule("0 0 31 2 *").nextTime(saturday));
    }
}
