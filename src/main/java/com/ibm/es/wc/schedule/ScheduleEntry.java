package com.ibm.es.wc.schedule;

/**
 * One entry of a host's crawl schedule. An entry keeps the next time it comes due; 0 means it
 * never comes due again (disabled, or no occurrence left).
 */
abstract class ScheduleEntry
{
    private int m_crawlMode;
    private long m_startTimeMills;
    private boolean m_enabled = true;
    private long m_nextStartTime;

    /**
     * @param crawlMode 0 normal, 1 force, 2 quick
     */
    public void setCrawlMode(int crawlMode)
    {
        m_crawlMode = crawlMode;
    }

    /**
     * @param startTimeMills the StartDate of the entry in ms, 0 if none was given
     */
    public void setStartTimeMills(long startTimeMills)
    {
        m_startTimeMills = startTimeMills;
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    long getStartTimeMills()
    {
        return m_startTimeMills;
    }

    /**
     * @return the time the entry next comes due, 0 if it never does
     */
    long getNextStartTime()
    {
        // A disabled entry reports 0 but keeps its stored time, so re-enabling it through
        // setEnabled resumes from that time.
        return m_enabled ? m_nextStartTime : 0;
    }

    /**
     * Called once when the schedule list is loaded. Occurrences before the load time are not
     * caught up.
     */
    void load(long now)
    {
        restart(now);
    }

    /**
     * The entry comes due at its first occurrence at or after now.
     */
    void restart(long now)
    {
        // Also called on re-enabling, where occurrences missed while disabled are dropped.
        m_nextStartTime = firstAtOrAfter(now);
    }

    /**
     * After the entry fired at now, it comes due at its first occurrence after now; occurrences
     * missed in between are skipped.
     */
    void moveAfter(long now)
    {
        // The +1 keeps an entry due exactly at now from firing again at now. Anchored at 1000 with
        // interval 600 and fired at 1600, it next comes due at 2200.
        m_nextStartTime = firstAtOrAfter(now + 1);
    }

    /**
     * @return the first occurrence at or after time, 0 if there is none
     */
    abstract long firstAtOrAfter(long time);
}
