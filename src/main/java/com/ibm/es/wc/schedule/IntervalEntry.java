package com.ibm.es.wc.schedule;

/**
 * A schedule entry that comes due every interval, counted from its StartDate. Without a
 * StartDate the interval is counted from the time the schedule list is loaded, so the first
 * crawl is one interval after that. An interval of 0 or less makes the entry come due once, at
 * its StartDate.
 */
public class IntervalEntry extends ScheduleEntry
{
    private long m_intervalMills;
    private long m_anchorMills;

    public void setIntervalMills(long intervalMills)
    {
        m_intervalMills = intervalMills;
    }

    void load(long now)
    {
        if (getStartTimeMills() > 0)
            m_anchorMills = getStartTimeMills();
        else
            m_anchorMills = (m_intervalMills > 0) ? now + m_intervalMills : 0;
        // The anchor must be set before super.load, because that calls firstAtOrAfter.
        super.load(now);
    }

    long firstAtOrAfter(long time)
    {
        if (m_anchorMills <= 0)
            return 0;
        if (time <= m_anchorMills)
            return m_anchorMills;
        // A one-time entry has no occurrence after its StartDate.
        if (m_intervalMills <= 0)
            return 0;
        // Round up to the next whole interval: anchor 1000, interval 600, time 1700 gives 2200.
        long n = (time - m_anchorMills + m_intervalMills - 1) / m_intervalMills;
        return m_anchorMills + n * m_intervalMills;
    }
}
