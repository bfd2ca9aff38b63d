package com.ibm.es.wc.net;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.IllegalValueException;
import com.ibm.es.wc.util.Hash64;

/**
 * Network-protocol bucket.<br/>
 * Immutable; thread-safe.
 */
public class NetBucket {

    /**
     * Agent name.
     */
    public static final String s_agent = "Bucket";
    
    private String m_hostname;
    private int m_port;
    private int m_protocolNumber;
    private Hash64 m_hash64;
    private String m_string;
    
    /**
     * Constructor.
     * @param protocolName  URL scheme
     * @param hostname  host name
     * @param port  port
     * @throws WebCrawlerException
     */
    public NetBucket (
            String protocolName,
            String hostname,
            int port
        ) throws WebCrawlerException {
        // The hostname must not be blank, and the port must lie in 0..65535 inclusive.
        ArgCheck.nonWSArg ( 1073743097, "hostname", hostname );
        ArgCheck.inRange ( 1073743097, "port", port, 0, 65535 );
        // The result is -1 for a null, blank or unknown scheme such as "ftp", and that value is
        // rejected just below.
        int protocolNumber = IPProto.getProtocolNumber(protocolName);
        if ( protocolNumber < 0 )
            throw new IllegalValueException ( 1073743097, s_agent, "protocol", protocolName );
        m_hostname = hostname.trim();
        m_port = port;
        m_protocolNumber = protocolNumber;
    }
    
    /**
     * Hash.
     * @return  hash
     */
    public Hash64 getHash64 () {
        // The hash and the string are each computed once and cached. Because the hash is built
        // over the root URL, buckets with equal scheme, trimmed host and port hash alike.
        if ( m_hash64 == null )
            m_hash64 = new Hash64 ( toString() );
        return m_hash64;
    }
    
    /**
     * Get root URL of this bucket.
     * @return  string
     */
    public String getRootURLString () {
        return toString();
    }
    
    public String toString () {
        if ( m_string == null )
            m_string = IPProto.getProtocolName(m_protocolNumber) + "://" + m_hostname + ":" + m_port + "/";
        return m_string;
    }
    
    /**
     * Old code.
     * @return  hash code
     */
    public Hash64 oldHash64 () {
        // The protocol is left out of the hashed text, so http and https buckets on the same host
        // and port give the same value here, unlike getHash64.
        StringBuffer strB = new StringBuffer(m_hostname.length() + 20);
        strB.append ( "1,0BUCKET" ).append ( m_hostname + ":" + m_port );
        return new Hash64 ( strB.toString() );
    }

}
