package com.ibm.es.wc.err.db;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that a URL could not be saved. 
 *
 */
public class UnableToSaveException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113778;
    
    /**
     * Constructor for the exception. for this particular instance the
     * URL is the only needed attribute.
     * @param tid - thread issuing the error
     * @param url - url we cant save
     */
    public UnableToSaveException(int tid, String url)
    {
        // The URL string is the single message argument.
        super( new Message(tid, MSG_CODE, url) );           
    }
}
