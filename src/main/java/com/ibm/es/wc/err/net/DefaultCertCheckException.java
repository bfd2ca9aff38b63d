package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception created when the certificate could not be checked by the default mechanism
 */
public class DefaultCertCheckException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113718
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113718; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the message
   * @param th the throwable
   */
  public DefaultCertCheckException(int msgID, Exception th) {
    // Only the detail text of th is passed to the message, not th itself, so the cause chain and
    // stack trace of th are not kept. A null th throws NullPointerException here, before the
    // superclass runs.
    super(new Message(msgID, MSG_CODE, th.getMessage()));
  }
}
