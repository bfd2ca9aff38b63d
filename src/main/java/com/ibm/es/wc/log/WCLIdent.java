package com.ibm.es.wc.log;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.util.TimestampedValue;

import java.util.ArrayList;

/**
 * An instance of class WCLIdent is an object that is passed to the logger by all 
 * processes that perform logging. The purpose of this object is to supply 
 * the logger with a complete id of the caller of the 
 * log method. The owner object (setter or getter) is responsible for
 * ensuring that the WCLRegistry object which is shared between owned 
 * objects is not null. 
 * WCLIdent is thread-safe.
 */
public class WCLIdent implements WCLConstants {

//  PUBLIC

    /**
     * Creates an ident for the specified client class and registry.
     * A null client class denotes the registry's default ident.
     */
    public WCLIdent(Class clientClass, WCLRegistry registry) throws WebCrawlerException {
        ArgCheck.nonnullArg(1073742973, "registry", registry);
        m_clientClass = clientClass;
        m_registry = registry;
        // Marks the cached threshold as outdated, so the first getThreshold call computes it from
        // the registry instead of returning the constructor's 0.
        m_threshold.setAncient(); // Force a re-calculation of the threshold
    } 

    /**
     * Adds the specified affiliation, i.e. a string identifying the source
     * of the log calls, that is looked up in the registry. If the affiliation
     * has a threshold defined in the registry, the logger will use this threshold
     * if it is lower than the client class threshold.
     * @param affiliation the affiliation
     */
    public void addAffiliation(String affiliation) {
        // Synchronize on multiple instance objects only in one use method
        // to avoid the danger of deadlocks!
        synchronized (m_affiliations) {
            // Duplicates are ignored, so each affiliation appears at most once and
            // removeAffiliation's single remove is enough.
            if (m_affiliations.indexOf(affiliation) < 0) {
                // The lock order is always m_affiliations, then m_threshold. getThreshold reads
                // the list holding only m_threshold, so every change to the list must also hold
                // m_threshold.
                synchronized (m_threshold) {
                    m_affiliations.add(affiliation);
                    m_threshold.setAncient();
                } // end sync(m_threshold)
            }
        } // end sync(m_affiliations)
    }
    
    /**
     * Removes the specified affiliation from the list 
     * of previously added affiliations.
     * @param affiliation the affiliation
     */
    public void removeAffiliation(String affiliation) {
        // Synchronize on multiple instance objects only in one use method
        // to avoid the danger of deadlocks!
        synchronized (m_affiliations) {
            int idx = m_affiliations.indexOf(affiliation);
            if (idx >= 0) {
                synchronized (m_threshold) {
                    m_affiliations.remove(idx);
                    // Forces a recalculation, because the removed affiliation may have been the
                    // one lowering the threshold.
                    m_threshold.setAncient();
                } // end sync(m_threshold)
            }
        } // end sync(m_affiliations)
    }
    
//  PACKAGE

    /**
     * Retrieves the threshold for this ident. If the registry's client/affiliation
     * thresholds have changed since the threshold was last calculated, the
     * threshold is re-calculated and the new value returned.
     */
    int getThreshold() {
        synchronized (m_threshold) {
            if (m_threshold.isOlderThan(m_registry.getCATimestamp())) {
                // The result is the lowest of the class threshold and every affiliation threshold.
                // Example: class 5 with affiliations a=3 and b=7 gives 3. The default ident starts
                // at 7, so only its affiliations can lower it.
                int t = (m_clientClass == null) ?   // 'true' for default ident
                        LVL_OFF :
                        m_registry.getThreshold(m_clientClass);
                // The loop stops once t reaches 0. Null entries are skipped.
                for (int i = 0, sz = m_affiliations.size();
                     i < sz && t > 0;
                     ++i) {
                    String s = (String) m_affiliations.get(i);
                    if (s != null) {
                        t = Math.min(t, m_registry.getThreshold(s));
                    }
                }
                // The cached value is reused until the registry's client/affiliation timestamp
                // next changes.
                m_threshold.setThreshold(t);
            }
        }
        return m_threshold.getThreshold();
    }

    /**
     * Returns the registry this ident is associated with.
     * @return the registry
     */
    public WCLRegistry getRegistry() {
        return m_registry;
    }
    
    /**
     * Returns the name of the class associated with this ident, i.e.
     * the calling class. If this ident represents the registry default ident, 
     * an empty string is returned.
     * @return the name of the file
     */
    public String getFileName() {
        // For example, class com.x.Foo gives "com.x.Foo.java". A nested class keeps its '$' name.
        return (m_clientClass != null) ? m_clientClass.getName() + ".java" : "";   // 'true' is for default ident
    }
    
//  PRIVATE

    private ArrayList<String> m_affiliations = new ArrayList<String>(4);       // array of String
    /**
     * Threshold instance wrapper. This derived class from TimestampedValue
     * is needed for making synchronization more precise when retrieving and 
     * setting new values.
     */
    private static class Threshold extends TimestampedValue {
        public Threshold() {
            super(0);
        }
        
        public int getThreshold() {
            return getIntValue();
        }
        public void setThreshold(int t) {
            setValue(t);
        }
    }
    private Threshold m_threshold = new Threshold();
    private WCLRegistry m_registry;
    private Class m_clientClass;
}
