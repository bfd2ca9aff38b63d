package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception created when the issuer hostname is missing
 */
public class IssuerHostnameMissingException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113717
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113717; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the message
   * @param hostname the hostname
   */
  public IssuerHostnameMissingException(int msgID, String hostname) {
    // The hostname is the only insert and is passed through unchanged, so a null hostname reaches
    // the Message as is.
    super(new Message(msgID, MSG_CODE, hostname));
  }
}
