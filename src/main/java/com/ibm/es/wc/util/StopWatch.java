package com.ibm.es.wc.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A stop watch. Used for benchmarking purposes. All timing's relative
 * to the first click.
 */
public class StopWatch {

    /**
     * A default constructor
     */
    public StopWatch() {
        // do nothing
    }
    

    /**
     * Click the stopwatch. Normally there will be two clicks, one
     * at the start and one at the end of an operation. You can click
     * in the middle as well.
     */
    public void click(final String label) {
        m_list.add(new Click(label, System.currentTimeMillis()));
    }
    
    /**
     * String representation. Total time is printed out at the end of the line
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        // -1 marks that no click has been seen yet; click times are wall-clock milliseconds, so
        // they are never negative in practice.
        long earlier = -1;
        long first = -1;
        
        Iterator i = m_list.iterator();
        while (i.hasNext()) {
            final Click c = (Click)i.next();
            // The first click only sets the base; each later click prints the time since the
            // previous one, e.g. clicks at 100, 150, 400 give "b:50,c:250,T:300".
            if (earlier < 0) {
                first = earlier = c.m_time;
            } else {
                buffer.append(c.m_name + ":" + (c.m_time - earlier));
                buffer.append(",");
                earlier = c.m_time;
            }
            // final. tally.
            if (!i.hasNext()) {
                // With one click the output is just "T:0"; with no clicks it is empty.
                buffer.append("T:" + (c.m_time - first));
            }
        }
        
        return buffer.toString();
    }
    
    private static class Click {
        public Click(final String name, final long time) {
            m_name = name;
            m_time = time;
        }
        public String m_name;
        public long m_time;
    }

    private LinkedList<Click> m_list = new LinkedList<Click>();
} // StopWatch
