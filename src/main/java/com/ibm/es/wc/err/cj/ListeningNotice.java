package com.ibm.es.wc.err.cj;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Notice issued when a particular thread has entered listening
 * wait state. This state wil last for a particular amount of time
 * while the thread waits for a crawljob to run. If a job is not 
 * found the time is then readjusted.
 * 
 *
 */
public class ListeningNotice extends WebCrawlerException
{
    /**
     * Serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalized message code descriptor.
     */
    final private static int MSG_CODE = 67112393;

    /**
     * Constructor for the exception.
     * @param tid
     * @param what
     * @param howLong - how long the bot is listening for
     */
    public ListeningNotice(int tid, String what, int howLong)
    {
        // The second argument is autoboxed to an Integer, so the message receives the text first
        // and the listening duration second, in that order.
        super(new Message(tid, MSG_CODE, new Object[]{what, howLong}));           
    }
}
