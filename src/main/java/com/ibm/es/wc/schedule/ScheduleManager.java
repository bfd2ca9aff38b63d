package com.ibm.es.wc.schedule;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.util.Hash64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the host-based crawl schedules of webcrawler.xml. Schedules are keyed by the host hash of
 * the server (the same hash as its bucket). A timer checks them every second while Ant is
 * running, and each host whose entry has come due is put into site crawl mode, as the console's
 * start of a site crawl does. It also keeps the number of records taken for crawling per host.
 */
public class ScheduleManager
{
    private static Logger logger = LogManager.instance().getLogger(ScheduleManager.class);

    private static final int S_FID_START = 0x40000631;
    private static final int S_FID_ENABLE = 0x40000632;

    private static final long S_CHECK_INTERVAL_MS = 1000;

    private Ant m_ant;
    /**
     * LinkedHashMap keeps the configuration order, so hosts due at the same check are started in
     * that order.
     */
    private Map<Long, HostScheduleItem> m_schedules = new LinkedHashMap<Long, HostScheduleItem>();
    /**
     * Guarded by its own lock, not by this object.
     */
    private Map<Long, Integer> m_crawledRecs = new HashMap<Long, Integer>();
    private Timer m_timer;

    /**
     * @param ant the crawler; schedules only fire while it is running
     * @param config the configuration the schedule list was read from
     */
    public ScheduleManager(Ant ant, Config config)
    {
        m_ant = ant;
    }

    /**
     * @param scheduleList list of <code>HostScheduleItem</code>, one per configured server
     */
    public synchronized void setInitialScheduleList(List scheduleList)
    {
        // The previous schedules are dropped even when the new list is null.
        m_schedules.clear();
        if (scheduleList == null)
            return;
        long now = System.currentTimeMillis();
        for (int i = 0; i < scheduleList.size(); i++) {
            HostScheduleItem item = (HostScheduleItem) scheduleList.get(i);
            item.load(now);
            // A later item with the same sid replaces the earlier one.
            m_schedules.put(item.getSid(), item);
        }
    }

    public synchronized void startTimer()
    {
        // A second call while the timer runs keeps the first timer.
        if (m_timer != null)
            return;
        // A daemon thread, so the timer does not keep the JVM alive.
        m_timer = new Timer("ScheduleManager", true);
        // The first check comes one second after start, then one second after each run ends.
        m_timer.schedule(new TimerTask() {
            public void run() {
                // A due entry waits while Ant is paused and fires once it runs again.
                if (!m_ant.isRunning())
                    return;
                try {
                    checkSchedule(System.currentTimeMillis());
                } catch (RuntimeException e) {
                    // An exception here would end the timer thread and with it every schedule.
                    logger.error(new OperationFailedException(S_FID_START, "ScheduleManager", e).getCrawlerMessage());
                }
            }
        }, S_CHECK_INTERVAL_MS, S_CHECK_INTERVAL_MS);
    }

    public synchronized void stopTimer()
    {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Enables the schedules of the given hosts; each comes due next at its first occurrence from
     * now on. Blank names are skipped.
     * @throws WebCrawlerException if a host has no schedule; the other hosts are still enabled
     */
    public void enableSchedule(String[] hostNames) throws WebCrawlerException
    {
        setScheduleEnabled(hostNames, true);
    }

    /**
     * Disables the schedules of the given hosts; a crawl already started goes on. Blank names are
     * skipped.
     * @throws WebCrawlerException if a host has no schedule; the other hosts are still disabled
     */
    public void disableSchedule(String[] hostNames) throws WebCrawlerException
    {
        setScheduleEnabled(hostNames, false);
    }

    /**
     * @return the time in ms the host's schedule next comes due, 0 if the host has no schedule,
     *         it is disabled, or no entry comes due any more
     */
    public synchronized long getNextStartTime(long hostHash)
    {
        HostScheduleItem item = m_schedules.get(Long.valueOf(hostHash));
        if (item == null)
            return 0;
        return item.getNextStartTime();
    }

    /**
     * Called on every record a host's bucket hands out, so it only takes its own lock.
     */
    public void setCrawledRec(long hostHash, int count)
    {
        synchronized (m_crawledRecs) {
            m_crawledRecs.put(Long.valueOf(hostHash), Integer.valueOf(count));
        }
    }

    public int getCrawledRec(long hostHash)
    {
        synchronized (m_crawledRecs) {
            Integer count = m_crawledRecs.get(Long.valueOf(hostHash));
            return (count == null) ? 0 : count.intValue();
        }
    }

    /**
     * Starts the crawl of every host whose schedule is due at now.
     */
    void checkSchedule(long now)
    {
        // Due items move to their next time inside the lock, so two checks cannot start the same
        // occurrence twice.
        List<HostScheduleItem> due = new ArrayList<HostScheduleItem>();
        synchronized (this) {
            for (HostScheduleItem item : m_schedules.values()) {
                if (item.takeDue(now))
                    due.add(item);
            }
        }
        // The crawls are started outside this object's lock: starting one takes the bucket's
        // locks, and a bucket calls setCrawledRec while holding its own.
        for (int i = 0; i < due.size(); i++)
            startCrawl(due.get(i));
    }

    private void startCrawl(HostScheduleItem item)
    {
        String host = item.getServerName();
        BucketManager bm = BucketManager.instance();
        // The sid is the bucket's host hash, so no URL is parsed here.
        Bucket bucket = bm.bucketForHostHash(new Hash64(item.getSid().longValue()));
        if (bucket == null) {
            // The host has no bucket yet; this occurrence is skipped.
            logger.warn(new Message(S_FID_START, 67113801, host));
            return;
        }
        try {
            // The bucket's own URL-based flag is passed on, so a host configured (or switched at
            // run time) out of URL-based scheduling stays out of it after the scheduled crawl.
            bm.startSiteCrawl(host, bucket.isEnableUrlBasedSchedule());
            logger.info(new OpCompletedNotice(S_FID_START, host).getCrawlerMessage());
        } catch (WebCrawlerException e) {
            // A failed start is only logged. The occurrence was already taken and is not retried.
            logger.warn(e.getCrawlerMessage());
        }
    }

    private void setScheduleEnabled(String[] hostNames, boolean enabled) throws WebCrawlerException
    {
        if (hostNames == null)
            return;
        // Only the first unknown name is reported; the others are skipped without notice.
        String unknown = null;
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (int i = 0; i < hostNames.length; i++) {
                if (hostNames[i] == null || "".equals(hostNames[i].trim()))
                    continue;
                // The host hash of the parsed name must equal the configured sid for the schedule
                // to be found.
                CURL curl = new CURL(hostNames[i].trim());
                HostScheduleItem item = null;
                if (curl.isValid())
                    item = m_schedules.get(Long.valueOf(curl.getHostHash().longValue()));
                if (item == null) {
                    if (unknown == null)
                        unknown = hostNames[i];
                    continue;
                }
                // All named hosts restart from the same now.
                item.setScheduleEnabled(enabled, now);
            }
        }
        // Thrown after the lock is released and after every other name was handled.
        if (unknown != null) {
            Message message = new Message(S_FID_ENABLE, 67113801, unknown);
            logger.warn(message);
            throw new WebCrawlerException(message);
        }
    }
}
