package com.ibm.es.wc.err.cookie;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Transiently thrown exception. Informs that the an attempt has been make to 
 * parse a bad Cookie has been detected. This particular exception is thrown when
 * the age of a Cookie (combination of time stamp and life in seconds is either
 * ill defined or less than the current data/time when the Cookie has been encountered.
 * 
 *
 */
public class BadCookieAgeException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113707;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param requested - requested URL
     * @param trigger - trigger string (specified by the creator of the usage)
     */
    public BadCookieAgeException(int tid, CURL requested, String trigger)
    {
        // The requested URL is dereferenced here, so a null CURL throws NullPointerException
        // before the message is built. The trigger comes first and the URL second, and the message
        // text depends on that order.
        super( new Message(tid, MSG_CODE, new Object[]{ trigger, requested.toString()} ) );           
    }
}
