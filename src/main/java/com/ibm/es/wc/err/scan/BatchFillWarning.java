package com.ibm.es.wc.err.scan;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

import java.sql.SQLException;

/**
 * The Seed "BatchFillWarning" WebCrawlerException for processing the revisit table
 */
public class BatchFillWarning extends WebCrawlerException {
  /** serialVersionUID */
  private static final long serialVersionUID = 8722617298076504810L;
  
  /**
   * message code<pre>
   * Value   : 67113744
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113744; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param e exception
   */
  public BatchFillWarning(int msgID, String type, SQLException e) {
    // e is passed twice: into the Message as detail and to the superclass as the cause, so it
    // shows up in the message and in the exception chain.
    super(new Message(msgID, MSG_CODE, type, e), e);
  }
}
