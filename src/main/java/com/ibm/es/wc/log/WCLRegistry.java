package com.ibm.es.wc.log;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.ds.ClassTrie;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.util.TimestampedValue;

import java.util.HashMap;

/**
 * A threshold registry for log levels depending on the calling client, the
 * user's group affiliation (for servers), and the calling thread. 
 * A registry can have a default threshold that is higher/lower than the
 * rest of the previously defined thresholds.
 * 
 * The maintenance of the registry is the responsibility of the client. 
 * The client must add/remove the appropriate ident at the 
 * same time as the target object is created/destroyed. 
 * The logger itself does not maintain lists, but rather assumes those are kept 
 * up to date.
 * 
 * WCLRegistry is semi-thread-safe. Setting affiliation and thread thresholds
 * is synchronized, while setting class thresholds and looking up thresholds
 * is not.
 */
public class WCLRegistry implements WCLConstants {

//  PUBLIC

    /**
     * 
     * @param defaultThreshold the default threshold. The range of valid values includes 0..7.
     * @throws WebCrawlerException
     */
    public WCLRegistry(int defaultThreshold) throws WebCrawlerException {
        // The 0..7 range is checked only here. setDefaultThreshold and the setThreshold methods
        // accept any value.
        ArgCheck.inRange(
            1073743010,
            "WCLRegistry default threshold",
            defaultThreshold,
            LVL_BOT,
            LVL_TOP);
        m_defaultThreshold = defaultThreshold;
    }

    private int m_defaultThreshold = 0;
    /**
     * Idents compare their cached thresholds against this timestamp to decide whether to
     * recalculate.
     */
    private TimestampedValue m_caTimestamp = new TimestampedValue(0);

    public TimestampedValue getCATimestamp() {
        return m_caTimestamp;
    }

    /**
     * Gets the default threshold for this registry.
     * @return the threshold
     */
    public int getDefaultThreshold() {
        return m_defaultThreshold;
    }

    /**
     * Sets the default threshold for this registry.
     * @param threshold the new default threshold
     */
    public void setDefaultThreshold(int threshold) {
        m_defaultThreshold = threshold;
    }

    /**
     * Changes the threshold for the class identified. 
     * This only affects logging which
     * takes place after this change has been made. 
     * @param clientClass  an object representing the client.
     * @param setting the new log level
     */
    public void setThreshold(Class clientClass, int setting) {
        m_classTable.insert(clientClass.getName(), setting);
        // The class trie is updated without synchronization, unlike the affiliation and thread
        // tables.
        _updateCATimestamp();
    }

    /**
     * Adds a new affiliation threshold to the table.
     * The value of the argument 'affiliation' is treated as a single 
     * point of reference,
     * so the caller may establish unique thresholds per user, 
     * or group in the listing.
     * @param affiliation a String representation of the group
     * @param setting the new log level
     */
    public void setThreshold(String affiliation, int setting) {
        synchronized (m_gpLookupTable) {
            m_gpLookupTable.put(affiliation, setting);
            // Updated inside the lock so idents see the change on their next getThreshold.
            _updateCATimestamp();
        }
    }

    /**
     * Sets a new threshold for the thread.
     * @param thread the Thread
     * @param setting the new log level
     */
    public void setThreshold(Thread thread, int setting) {
        synchronized (m_thLookupTable) {
            // The timestamp is not updated here because thread thresholds are looked up on every
            // _log call, not cached in idents.
            m_thLookupTable.put(thread, setting);
        }
    }

    /** 
     * Retrieves the threshold for the specified class. If there is no specific
     * threshold for this class, a default value is returned.
     * @param clientClass
     * @return specific or default threshold
     */
    int getThreshold(Class clientClass) {
        Integer tho = (Integer) m_classTable.getValue(clientClass.getName());
        // 7 when the class has no entry. Since levels are clamped to at most 7, only level-7
        // messages pass the class rule then.
        return tho != null ? tho.intValue() : LVL_OFF;
    }

    /**
     * Looks up the threshold associated with the specified affiliation. 
     * If the affiliation does not have an associated level, 7 is returned.
     * @return the log threshold for the group or 7 if this affiliation has no threshold
     */
    int getThreshold(String affiliation) {
        // Read without the lock that guards writes to this table.
        Integer gpLvl = (Integer) m_gpLookupTable.get(affiliation);
        return (gpLvl == null) ? LVL_OFF : gpLvl.intValue();
    }

    /**
     * Gets the threshold for the specified thread depending on the setting
     * of threadThresholdsEnabled. If there is no specific
     * threshold for this thread, a default value is returned.
     * @param thread the thread whose threshold to retrieve
     */
    int getThreshold(Thread thread) {
        if (!m_threadThresholdsEnabled) {
            return LVL_OFF;
        }
        Integer thLvl = (Integer) m_thLookupTable.get(thread);
        // Entries are kept per Thread object. Nothing shown removes them.
        return (thLvl == null) ? LVL_OFF : thLvl.intValue();
    }

    /**
     * Enables/disables using thread thresholds in the threshold calculation.
     */
    public void setThreadThresholdsEnabled(boolean enabled) {
        m_threadThresholdsEnabled = enabled;
    }

//  PRIVATE

    private ClassTrie m_classTable = new ClassTrie();

    /**
     * Lookup table for group thresholds.
     * key: String affiliation (e.g. group id); value: Integer threshold
     */
    private HashMap<String, Integer> m_gpLookupTable = new HashMap<String, Integer>();

    /**
     * Lookup table for thread thresholds.
     * key: Thread; value: Integer threshold
     */
    private HashMap<Thread, Integer> m_thLookupTable = new HashMap<Thread, Integer>();

    private boolean m_threadThresholdsEnabled = true;

    public void _updateCATimestamp() {
        // Any idents caching a threshold will recompute it on their next getThreshold call.
        m_caTimestamp.setValue(0);  // marks the client/affiliation thresholds as changed
    }

}
