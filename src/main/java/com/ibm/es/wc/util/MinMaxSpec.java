/*
 * Holds a named range whose bounds are boxed as Integer or Long, depending on which constructor
 * ran, and each getter casts to its own type. Callers must use the int getters on an int-built
 * spec and the long getters on a long-built one, or a ClassCastException is thrown.
 */
package com.ibm.es.wc.util;

/**
 * Specification for minimum and maximum range parameters
 */
public class MinMaxSpec {

    public MinMaxSpec(final String name, final int min, final int max) {
        this.m_name = name;
        this.m_min = new Integer(min);
        this.m_max = new Integer(max);
    }

    public MinMaxSpec(final String name, final long min, final long max) {
        this.m_name = name;
        this.m_min = new Long(min);
        this.m_max = new Long(max);
    }
    
    public String getName() {
        return m_name;
    }
    
    public int getMinIntValue()
        throws ClassCastException
    {
        return ((Integer)m_min).intValue();
    }
    
    public long getMinLongValue()
        throws ClassCastException
    {
        return ((Long)m_min).longValue();
    }

    public int getMaxIntValue()
        throws ClassCastException
    {
        return ((Integer)m_max).intValue();
    }
    
    public long getMaxLongValue()
        throws ClassCastException
    {
        return ((Long)m_max).longValue();
    }

    private String m_name;
    /**
     * Both bounds are set together by one constructor, so they always hold the same boxed type.
     */
    private Object m_min;
    private Object m_max;
}
