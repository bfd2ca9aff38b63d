package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the cookie file was saved. 
 * 
 */
public class CookieTableSaveOkayNotice extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113727;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param cookieDir - directory where cookies were saved
     */
    public CookieTableSaveOkayNotice(int tid, String cookieDir)
    {
        // This is a success notice raised through the exception type. Only the directory is
        // reported.
        super( new Message(tid, MSG_CODE, cookieDir));           
    }
}
