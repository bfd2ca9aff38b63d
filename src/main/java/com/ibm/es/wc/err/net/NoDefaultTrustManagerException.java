package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception created when no default trust manager is available
 */
public class NoDefaultTrustManagerException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113715
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113715; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the message
   */
  public NoDefaultTrustManagerException(int msgID) {
    // This form carries no inserts and no cause, so the message ID and MSG_CODE alone identify the
    // failure.
    super(new Message(msgID, MSG_CODE));
  }
}
