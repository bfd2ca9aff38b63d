package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the cookie table initialization has failed.
 * Cookies will be lost for this particular session. Possible cause: Thrown
 * if at all a file problem was encountered.
 * 
 */
public class CookieTableInitFailedException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113725;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param cookieDir - root directory storing cookies
     * @param throwable - what happened 
     */
    public CookieTableInitFailedException(int tid, String cookieDir, Exception throwable)
    {
        // The exception is passed to both the message and the superclass, keeping the file problem
        // visible as the cause.
        super( new Message(tid, MSG_CODE, cookieDir, throwable), throwable);           
    }
}
