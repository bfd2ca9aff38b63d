package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Thrown exception. Informs that the basic authentication line was invalid.
 * Possible cause: Perfectly Valid. Site not allowing cookies through Basic
 * Authentication. Most likely by accident.
 * 
 *
 */
public class HTTPBasicCookieNotice extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113731;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param line - linethat was bogus
     * @param url - url the line applies to
     */
    public HTTPBasicCookieNotice(int tid, String line, CURL url)
    {
        // The line comes first and the URL text second. A null url throws NullPointerException
        // while the exception is being built.
        super( new Message(tid, MSG_CODE, new String[]{ line, url.toString() }) );           
    }
}
