package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception created when the issuer hostname does not match the hostname
 */
public class IssuerHostnameMismatchException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113690
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113690; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the message
   * @param issuerHostname an issuer hostname
   * @param hostname the hostname
   */
  public IssuerHostnameMismatchException(int msgID, String issuerHostname, String hostname) {
    // The two inserts are issuerHostname first, then hostname, and the message text depends on
    // that order.
    super(new Message(msgID, MSG_CODE, new String[]{issuerHostname, hostname}));
  }
}
