package com.ibm.es.wc.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * The crawl schedule of one server of webcrawler.xml: its interval and weekly entries, whether
 * the host also takes part in URL-based scheduling, and whether the schedule is enabled (the
 * console can disable and enable it at run time).
 */
public class HostScheduleItem
{
    private String m_serverName;
    private Long m_sid;
    /**
     * Both flags start true, so a server is scheduled until it is configured or switched
     * otherwise.
     */
    private boolean m_urlBasedSchedule = true;
    private boolean m_scheduleEnabled = true;
    private List<ScheduleEntry> m_entries = new ArrayList<ScheduleEntry>();

    public void setUrlBasedSchedule(boolean urlBasedSchedule)
    {
        m_urlBasedSchedule = urlBasedSchedule;
    }

    public boolean isEnableUrlBasedSchedule()
    {
        return m_urlBasedSchedule;
    }

    public void addEntry(IntervalEntry entry)
    {
        m_entries.add(entry);
    }

    public void addEntry(WeekEntry entry)
    {
        m_entries.add(entry);
    }

    /**
     * @param serverName the root URL of the server
     */
    public void setServerName(String serverName)
    {
        m_serverName = serverName;
    }

    public String getServerName()
    {
        return m_serverName;
    }

    /**
     * @param sid the 64-bit hash of the server name, the same as the host hash of its bucket
     */
    public void setSid(Long sid)
    {
        m_sid = sid;
    }

    /**
     * ScheduleManager keys this item by this value, so it must match the bucket's host hash.
     */
    Long getSid()
    {
        return m_sid;
    }

    /**
     * Called once from setInitialScheduleList. All entries count their first due time from the
     * same load time.
     */
    void load(long now)
    {
        for (int i = 0; i < m_entries.size(); i++)
            m_entries.get(i).load(now);
    }

    /**
     * On enabling, each entry comes due at its first occurrence from now on; occurrences that
     * passed while the schedule was disabled are not caught up.
     */
    void setScheduleEnabled(boolean enabled, long now)
    {
        // Only a switch from disabled to enabled restarts the entries; enabling an enabled
        // schedule keeps their due times.
        if (enabled && !m_scheduleEnabled) {
            for (int i = 0; i < m_entries.size(); i++)
                m_entries.get(i).restart(now);
        }
        m_scheduleEnabled = enabled;
    }

    /**
     * @return the earliest time an entry comes due, 0 if none does or the schedule is disabled
     */
    long getNextStartTime()
    {
        if (!m_scheduleEnabled)
            return 0;
        long next = 0;
        for (int i = 0; i < m_entries.size(); i++) {
            long t = m_entries.get(i).getNextStartTime();
            // 0 means never due, so it is skipped rather than taken as the minimum.
            if (t > 0 && (next == 0 || t < next))
                next = t;
        }
        return next;
    }

    /**
     * Moves every entry that is due at now to its next occurrence.
     * @return true if any entry was due, so the host's crawl is to be started
     */
    boolean takeDue(long now)
    {
        if (!m_scheduleEnabled)
            return false;
        boolean due = false;
        for (int i = 0; i < m_entries.size(); i++) {
            ScheduleEntry entry = m_entries.get(i);
            long t = entry.getNextStartTime();
            // Every due entry is moved on, so two entries due at the same check start one crawl,
            // not two.
            if (t > 0 && t <= now) {
                entry.moveAfter(now);
                due = true;
            }
        }
        return due;
    }
}
