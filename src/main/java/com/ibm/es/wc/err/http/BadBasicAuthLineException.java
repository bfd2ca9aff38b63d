package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the individual basic authentication entry is invalid. 
 * Possible Cause: FORMAT BUG.
 * 
 */

public class BadBasicAuthLineException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113729;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param line - line that was bogus
     */
    public BadBasicAuthLineException(int tid, String line)
    {
        // The offending line is passed as the single message argument, without wrapping it in an
        // array.
        super( new Message(tid, MSG_CODE, line));           
    }
}
