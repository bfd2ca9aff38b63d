package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the cookie file was read. 
 * 
 */
public class CookieFileReadNotice extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113723;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param rootURL - root url which was read
     */
    public CookieFileReadNotice(int tid, String rootURL)
    {
        // This shares its message code with CookieFileNotReadNotice, so the logged text alone does
        // not distinguish a read from a non-read.
        super( new Message(tid, MSG_CODE, rootURL));           
    }
}
