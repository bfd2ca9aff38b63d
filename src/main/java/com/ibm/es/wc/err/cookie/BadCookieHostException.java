package com.ibm.es.wc.err.cookie;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Transiently thrown exception. Informs that the an attempt has been make to 
 * parse a bad Cookie has been detected. This particular exception is thrown when
 * during parsing it was discovered that the Cookie does not match the requestd
 * host (server).
 * 
 *
 */
public class BadCookieHostException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113706;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param requested - requested URL
     * @param server - server from the cookie
     * @param domain - domain from the cookie
     */
    public BadCookieHostException(int tid, CURL requested, String server, String domain)
    {
        // The arguments follow the same order as the domain-match error: URL, server, domain. Keep
        // the two aligned if either one's message is changed.
        super( new Message(tid, MSG_CODE, new String[]{ requested.toString(), server, domain } ) );           
    }
}
