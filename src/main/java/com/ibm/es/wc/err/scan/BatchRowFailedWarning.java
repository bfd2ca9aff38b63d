package com.ibm.es.wc.err.scan;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

import java.sql.SQLException;

/**
 * The Seed "BatchRowFailedWarning" WebCrawlerException for processing the revisit table
 */
public class BatchRowFailedWarning extends WebCrawlerException {
  /** serialVersionUID */
  private static final long serialVersionUID = 8722617298076504810L;
  
  /**
   * message code<pre>
   * Value   : 67113746
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113746; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   */
  public BatchRowFailedWarning(int msgID, String type) {
    // Use this form when there is no SQLException to report. Only type is inserted.
    super(new Message(msgID, MSG_CODE, type));
  }
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param type type
   * @param th cause
   */
  public BatchRowFailedWarning(int msgID, String type, SQLException th) {
    // th is both part of the message and the chained cause, the same as BatchFillWarning.
    super(new Message(msgID, MSG_CODE, type, th), th);
  }
  
}
