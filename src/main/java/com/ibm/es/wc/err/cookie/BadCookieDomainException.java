package com.ibm.es.wc.err.cookie;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Transiently thrown exception. Informs that the an attempt has been make to 
 * parse a bad Cookie has been detected. This particular exception is thrown when
 * the host of the Cookie system is either rogue or malformed and we cant secure
 * it for whatever reason
 * 
 *
 */
public class BadCookieDomainException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113703;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param requested - requested URL
     * @param trigger - trigger string (specified by the creator of the usage)
     */
    public BadCookieDomainException(int tid, CURL requested, String trigger)
    {
        // Only two arguments are passed, the trigger and then the URL text. A null requested URL
        // fails here with NullPointerException.
        super( new Message(tid, MSG_CODE, new String[]{ trigger, requested.toString()} ) );           
    }
}
