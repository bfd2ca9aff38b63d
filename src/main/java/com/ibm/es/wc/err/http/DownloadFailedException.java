package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Transiently thrown exception. Informs that the download process
 * to the outgoing stream has failed for a particular URL
 * 
 */
public class DownloadFailedException extends WebCrawlerException
{    
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113749;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param curl - url that we tried to write to stream but we couldnt
     */
    public DownloadFailedException(int tid, CURL curl)
    {
        // The CURL object itself is passed rather than its string form, unlike most of the
        // URL-carrying errors.
        super( new Message(tid, MSG_CODE, curl  ) );           
    }

    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param curl - url that we tried to write to stream but we couldnt
     * @param e - associated low level throwable
     */
    public DownloadFailedException(int tid, CURL curl, Exception e)
    {
        // The cause goes to the message and is also chained to the superclass.
        super( new Message(tid, MSG_CODE, curl, e), e);           
    }    
}
