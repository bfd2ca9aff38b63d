package com.ibm.es.wc.schedule;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * A schedule entry that comes due on the chosen days of the week, at the local time of day of
 * its StartDate (midnight without one), and never before the StartDate.
 */
public class WeekEntry extends ScheduleEntry
{
    /**
     * One bit per day: Sunday 1, Monday 2, ... Saturday 0x40.
     */
    private int m_dayOfWeek;

    public void setDayOfWeek(int dayOfWeek)
    {
        m_dayOfWeek = dayOfWeek;
    }

    long firstAtOrAfter(long time)
    {
        // With no day chosen, the entry never comes due.
        if ((m_dayOfWeek & 0x7F) == 0)
            return 0;
        ZoneId zone = ZoneId.systemDefault();
        long start = getStartTimeMills();
        // With a StartDate in the future, the search begins there.
        long from = Math.max(time, start);
        // The time of day is read in the JVM's default zone, so changing that zone moves the
        // occurrences.
        LocalTime at = (start > 0) ? Instant.ofEpochMilli(start).atZone(zone).toLocalTime() : LocalTime.MIDNIGHT;
        LocalDate day = Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
        // Eight days, so that a day whose time has already passed today is found again next week.
        for (int i = 0; i < 8; i++, day = day.plusDays(1)) {
            // getValue is 1 for Monday ... 7 for Sunday, so Sunday maps to bit 0.
            int bit = 1 << (day.getDayOfWeek().getValue() % 7);
            if ((m_dayOfWeek & bit) == 0)
                continue;
            // On a day when daylight saving time skips this local time, ZonedDateTime.of moves it
            // later by the length of the gap.
            long t = ZonedDateTime.of(day, at, zone).toInstant().toEpochMilli();
            // On the start day itself, an occurrence earlier in the day than from is skipped.
            if (t >= from)
                return t;
        }
        return 0;
    }
}
