package com.ibm.es.wc.err.scan;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

import java.sql.SQLException;

/**
 * The Seed "BatchClearWarning" WebCrawlerException for processing the revisit table
 */
public class BatchClearWarning extends WebCrawlerException {
  /** serialVersionUID */
  private static final long serialVersionUID = 8722617298076504810L;
  
  /**
   * message code<pre>
   * Value   : 67113743
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113743; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param table table being cleared in
   * @param e the SQL exception
   */
  public BatchClearWarning(int msgID, String table, SQLException e) {
    // The SQLException goes only into the Message, not to the superclass as a cause, unlike
    // BatchFillWarning, which passes it to both.
    super(new Message(msgID, MSG_CODE, table, e));
  }
}
