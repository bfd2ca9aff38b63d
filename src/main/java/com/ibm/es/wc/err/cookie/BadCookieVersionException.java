package com.ibm.es.wc.err.cookie;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Transiently thrown exception. Informs that the an attempt has been make to 
 * parse a bad Cookie has been detected. This particular exception is thrown when
 * the version of the Cookie is not a supported one.
 * 
 */
public class BadCookieVersionException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113708;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param requested - requested URL
     * @param trigger - trigger string (specified by the creator of the usage)
     */
    public BadCookieVersionException(int tid, CURL requested, String trigger)
    {
        // The trigger comes before the URL text. A null requested URL throws NullPointerException
        // while the exception is being built.
        super( new Message(tid, MSG_CODE, new String[]{ trigger, requested.toString()} ) );           
    }
}
