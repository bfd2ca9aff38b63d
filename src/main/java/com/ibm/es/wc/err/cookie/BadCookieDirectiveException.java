package com.ibm.es.wc.err.cookie;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Transiently thrown exception. Informs that the an attempt has been make to 
 * parse a bad Cookie has been detected. This particular exception is thrown when
 * the directive is unknown for the particular Cookie.
 * 
 *
 */
public class BadCookieDirectiveException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113700;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param requested - requested URL
     * @param trigger - trigger string (specified by the creator of the usage)
     */
    public BadCookieDirectiveException(int tid, CURL requested, String trigger)
    {
        // The empty third entry keeps the argument array at three slots, the same length the other
        // constructor fills with the exception message. Both constructors therefore feed the same
        // message code the same shape.
        super( new Message(tid, MSG_CODE, new String[]{ trigger, requested.toString(), ""} ) );           
    }

    /**
     * Constructor for the exception including the message of the original
     * java exception.
     * @param tid - thread issuing the error
     * @param requested - requested URL
     * @param trigger - trigger string (specified by the creator of the usage)
     * @param ex - exception whose message is reported
     */
    public BadCookieDirectiveException(int tid, CURL requested, String trigger, Exception ex)
    {
        // The exception's message fills the third slot. It may be null when the exception carries
        // no message. The cause itself is neither passed to the superclass nor attached to the
        // message.
        super( new Message(tid, MSG_CODE, new String[]{ trigger, requested.toString(), ex.getMessage()} ) );           
    }
}
