package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the cookie file was not read. 
 * 
 */
public class CookieFileNotReadNotice extends WebCrawlerException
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
     * @param rootURL - root url whose cookie file was not read
     */
    public CookieFileNotReadNotice(int tid, String rootURL)
    {
        // This uses the same message code as the notice that the cookie file was read. Only the
        // class tells the two outcomes apart.
        super( new Message(tid, MSG_CODE, rootURL));           
    }
}
