package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception created when the socket factory could not be created
 */
public class SocketFactoryCreateException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113713
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113713; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param th the throwable
   */
  public SocketFactoryCreateException(int msgID, Exception th) {
    // Only th.getMessage() is kept, so the cause chain is lost. A null th throws
    // NullPointerException while the exception is being built.
    super(new Message(msgID, MSG_CODE, th.getMessage()));
  }
}
