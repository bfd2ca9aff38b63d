package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Transiently thrown exception. Informs that the an attempt has been made to
 * interpret content line as a Transfer-Decoding type
 * 
 * Possible Cause: This particular exception is thrown when the content line
 * has not enough information to be interpreted.
 * 
 */
public class FetchIncompleteLineException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113696;
    
    /**
     * Constructor for the exception.
     * @param tid - thread id that threw this exception
     * @param url - url which caused the error
     */
    public FetchIncompleteLineException(int tid, CURL url)
    {
        // The CURL object itself is passed rather than url.toString().
        super( new Message(tid, MSG_CODE, url)  );           
    }

}
