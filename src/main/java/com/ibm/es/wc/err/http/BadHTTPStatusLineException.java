package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Thrown exception. Informs that the http status line that was encountered is
 * bogus. Possible cause: FORMAT BUG.
 * 
 */
public class BadHTTPStatusLineException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113698;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param line - line that was bogus
     * @param url - url whose response contained the line
     */
    public BadHTTPStatusLineException(int tid, String line, CURL url)
    {
        // The line comes first and the URL second. A null url throws NullPointerException while
        // the exception is being built.
        super( new Message(tid, MSG_CODE, new Object[]{ line, url.toString() }) );           
    }
}
