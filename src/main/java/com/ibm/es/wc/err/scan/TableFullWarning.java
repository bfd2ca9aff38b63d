package com.ibm.es.wc.err.scan;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * The Seed "TableFullWarning" WebCrawlerException for processing the revisit table
 */
public class TableFullWarning extends WebCrawlerException {
  /** serialVersionUID */
  private static final long serialVersionUID = 8722617298076504810L;
  
  /**
   * message code<pre>
   * Value   : 67113777
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113777; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   */
  public TableFullWarning(int msgID, String table) {
    // The table name is the only insert, and nothing is chained as a cause.
    super(new Message(msgID, MSG_CODE, table));
  }
  
}
