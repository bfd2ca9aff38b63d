package com.ibm.es.wc.err.db;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Transiently thrown exception. Informs that an error occured during read of the
 * database. Since this may not always cause the application to fail, we have defined
 * this to be just a warning exception. Since the specific exception that caused this
 * warning has already been logged, theres no need to make it too complicated anymore.
 * 
 *
 */
public class DBReadWarning extends WebCrawlerException 
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    private static final int MSG_CODE = 67113734;
    
    /**
     * Constructor for the exception.
     * @param tid - thread id that threw this
     * @param record - a string representing the record being read 
     * @param reason - reason for not being able to read the database record
     */
    public DBReadWarning(int tid, String record, String reason )
    {
        // The record comes first and the reason second. No cause is kept, because the underlying
        // failure is expected to have been logged already.
        super( new Message(tid, MSG_CODE, new String[]{ record, reason }));
    }

}
