package com.ibm.es.wc.util;

/**
 * Unix time.
 */
public class UnixTime {

    /**
     * Gets Unix time.
     */
    public static int now() {
        // Seconds since the epoch truncated to int, which overflows past 2^31 - 1 seconds.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
