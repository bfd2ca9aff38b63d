package com.ibm.es.wc.net;

import com.ibm.es.wc.util.Strings;

/**
 * Knowledge about IP protocols.
 */
public class IPProto {
    
    // supported protocol numbers
    /**
     * HTTP
     */
    public static final int S_PN_HTTP = 0;
    /**
     * HTTPS (HTTP over SSL/TLS)
     */
    public static final int S_PN_HTTPS = 1;

    /**
     * Parallel to S_PROTO_PORTS and indexed by the S_PN_* constants. Adding a protocol means
     * appending to both arrays at the same index.
     */
    private static final String [] S_PROTO_NAMES = new String [] {
        String.valueOf("http"),
        String.valueOf("https")
    };
    private static final int [] S_PROTO_PORTS = new int [] {
        80,
        443
    };
    
    /**
     * Get name of specified protocol.
     * @param protoNbr  protocol number
     * @return  protocol name, or null
     */
    static public String getProtocolName ( int protoNbr ) {
        // Any number outside 0..S_PROTO_NAMES.length-1 yields null, including negatives.
        String name = null;
        if ( protoNbr >= 0 && protoNbr < S_PROTO_NAMES.length )
            name = S_PROTO_NAMES [ protoNbr ];
        return name;
    }
    
    /**
     * Get number of specified protocol.
     * @param protoName  protocol name
     * @return  protocol number, or -1
     */
    static public int getProtocolNumber ( String protoName ) {
        int protoNbr = -1;
        // Names rejected by Strings.isWSN return -1 without any lookup. Otherwise matching trims
        // the name and ignores case, so " HTTPS " gives 1.
        if ( ! Strings.isWSN(protoName) ) {
            protoName = protoName.trim();
            for ( int pn = 0; pn < S_PROTO_NAMES.length; pn++ ) {
                if ( protoName.equalsIgnoreCase(S_PROTO_NAMES[pn]) ) {
                    protoNbr = pn;
                    break;
                }
            }
        }
        return protoNbr;
    }

    /**
     * Get standard port number for specified protocol.
     * @param protoName  protocol name
     * @return  port
     */
    static public int getStandardPort ( String protoName ) {
        int port = -1;
        // Uses the same trimmed, case-insensitive match as getProtocolNumber: "Http" gives 80, and
        // an unknown name gives -1.
        if ( ! Strings.isWSN(protoName) ) {
            protoName = protoName.trim();
            for ( int pn = 0; pn < S_PROTO_NAMES.length; pn++ ) {
                if ( protoName.equalsIgnoreCase(S_PROTO_NAMES[pn]) ) {
                    port = S_PROTO_PORTS[pn];
                    break;
                }
            }
        }
        return port;
    }
    
    /**
     * Get standard port number for specified protocol.
     * @param protoNbr  protocol number
     * @return  standard port number of specified protocol
     */
    static public int getStandardPort ( int protoNbr ) {
        int port = -1;
        // The bounds check uses the names array, which is the same length as the ports array.
        if ( protoNbr >= 0 && protoNbr < S_PROTO_NAMES.length )
            port = S_PROTO_PORTS[protoNbr];
        return port;
    }

}
