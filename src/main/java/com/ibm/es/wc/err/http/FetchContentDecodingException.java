package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

import java.io.IOException;

/**
 * Transiently thrown exception. Informs that the an attempt has been make to 
 * interpret content line as a Transfer-Decoding type.
 * Possible Cause: This particular exception is thrown when the content line
 * is corrupted and a particular character that is not recognized has been found
 * There is a distinct possibility of a format bug.
 * 
 */
public class FetchContentDecodingException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113697;
    
    /**
     * Constructor for the exception.
     * @param tid - thread id that threw this exception
     * @param ioex - io exception that occured
     * @param url - url which caused the error
     */
    public FetchContentDecodingException(int tid, IOException ioex, CURL url)
    {
        // The URL comes first, then the IOException's message. A null url or ioex throws
        // NullPointerException here, and the IOException is not kept as the cause.
        super( new Message(tid, MSG_CODE, new Object[] {url.toString(), ioex.getMessage() } ) );           
    }

}
