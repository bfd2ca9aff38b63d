package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the cookie directory cannot be created.
 * Possible Cause: The operating system has not allowed the application to write to the execution directory of the bot.
 * 
 */
public class CantCreateCookieDirectoryException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113728;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param cookieDir - cookie directory that couldnt be created
     */
    public CantCreateCookieDirectoryException(int tid, String cookieDir)
    {
        // The directory path is the only message argument.
        super( new Message(tid, MSG_CODE, cookieDir) );           
    }
}
