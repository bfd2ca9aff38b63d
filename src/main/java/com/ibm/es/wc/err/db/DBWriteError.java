package com.ibm.es.wc.err.db;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

import java.sql.SQLException;

/**
 * Thrown exception. Informs that an error occured during write to 
 * the database.
 *
 */
public class DBWriteError extends WebCrawlerException {
    /**
     * Exception serial version identifier.
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor.
     */
    private static final int MSG_CODE = 67113733;

    /**
     * Constructor for the exception.
     * @param tid - thread id that this exception is thrown for
     * @param trigger - triggering reason for this exception
     * @param reason - reason for the database write error
     */
    public DBWriteError(int tid, String trigger, String reason) {
        // The arguments are the trigger and then the reason. The two constructors share one
        // message code, so both must keep this order.
        super(new Message(tid, MSG_CODE, new String[] {trigger, reason}));
    }
    
    /**
     * Constructor for the exception.
     * @param tid - thread id that this exception is thrown for
     * @param trigger - triggering reason for this exception
     * @param reason - reason for the database write error
     * @param sqlException - cooresponding SQL Exception.
     */
    public DBWriteError(int tid, String trigger, String reason, SQLException sqlException) {
        // The SQL exception is handed to the message only. It is not passed to the superclass as
        // the cause.
        super(new Message(tid, MSG_CODE, new String[] {trigger, reason}, sqlException));
    }
}
