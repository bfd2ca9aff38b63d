package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the cookie table save process has failed. 
 * Cookies will be lost for this particular session. Possible cause:
 * User directories on which cookie information is written to, has been deleted
 * or write priviledges have been revoked from the user directory (JVM home)
 */
public class CookieTableSaveFailedException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113726;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param cookieDir - root directory storing cookies
     * @param throwable - what happened 
     */
    public CookieTableSaveFailedException(int tid, String cookieDir, Exception throwable)
    {
        // The exception is passed to both the message and the superclass, as in the initialization
        // failure.
        super( new Message(tid, MSG_CODE, cookieDir, throwable), throwable);           
    }
}
