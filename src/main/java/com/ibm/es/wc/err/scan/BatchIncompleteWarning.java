package com.ibm.es.wc.err.scan;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * The Seed "BatchIncompleteWarning" WebCrawlerException for processing the revisit table
 */
public class BatchIncompleteWarning extends WebCrawlerException {
  /** serialVersionUID */
  private static final long serialVersionUID = 8722617298076504810L;
  
  /**
   * message code<pre>
   * Value   : 67113745
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113745; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   */
  public BatchIncompleteWarning(int msgID, String type, int total, int batch) {
    // total and batch are autoboxed to Integer, which is why this uses an Object array. Insert
    // order is type, total, batch.
    super(new Message(msgID, MSG_CODE, new Object[] {type, total, batch}));
  }
}
