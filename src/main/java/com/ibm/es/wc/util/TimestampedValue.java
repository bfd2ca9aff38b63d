package com.ibm.es.wc.util;

/**
 * Wrapper for stat items with timestamps.
 */
public class TimestampedValue {

    /**
     * Create a new timestamped value.
     *
     * @param value
     */
    public TimestampedValue(final int value) {
        setValue(value);
    }

    /**
     * Create a new timestamped value.
     *
     * @param value
     */
    public TimestampedValue(final long value) {
        setValue(value);
    }

    /**
     * Create a new timestamped value.
     *
     * @param value
     */
    public TimestampedValue(final Exception value) {
        // Stored as an Exception object, so getIntValue and getLongValue both throw
        // ClassCastException for it.
        _setValue(value);
    }

    /**
     * Gets a raw value as int.
     *
     * @return int value of object.
     */
    public int getIntValue() throws ClassCastException {
        // Only works after an int was set; a long value throws ClassCastException.
        return ((Integer) m_value).intValue();
    }

    /**
     * Gets a raw value as long.
     *
     * @return long value of object.
     */
    public long getLongValue() throws ClassCastException {
        return ((Long) m_value).longValue();
    }

    /**
     * Gets a timestamp.
     *
     * @return value of timestamp.
     */
    public long getTimestamp() {
        return (m_timestamp);
    }

    /**
     * Gets the raw value.
     *
     * @return the held object.
     */
    public Object getValue() {
        return (m_value);
    }

    /**
     * Tells if this value was set before the given one by comparing the timestamps.
     *
     * @param value
     * @return boolean true if this value is older.
     */
    public boolean isOlderThan(final TimestampedValue value) {
        // Times are in milliseconds, so two values set within the same millisecond are not older
        // than each other.
        return (m_timestamp < value.m_timestamp);
    }

    /**
     * Explicitly make this value as ancient.
     */
    public void setAncient() {
        // Zero makes this value older than any value timestamped by the clock.
        m_timestamp = 0;
    }

    /**
     * Sets and int value.
     *
     * @param value
     */
    public void setValue(final int value) {
        // Autoboxed to Integer, which decides which typed getter works.
        _setValue(value);
    }

    /**
     * Sets a long value
     *
     * @param value
     */
    public void setValue(final long value) {
        // Autoboxed to Long, so only getLongValue works afterwards.
        _setValue(value);
    }

    /**
     * Sets some object.
     *
     * @param value
     */
    public void _setValue(final Object value) {
        m_value = value;
        m_timestamp = System.currentTimeMillis();
    }

    /**
     * Default constructor, starts with an int value of zero.
     */
    protected TimestampedValue() {
        setValue(0);
    }

    /**
     * Fill up the timestamp again.
     *
     */
    protected void _updateTimestamp() {
        m_timestamp = System.currentTimeMillis();
    }

    protected long m_timestamp = System.currentTimeMillis();

    /**
     * The held value.
     */
    protected Object m_value;
}
