package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception created when the issuer does not match the subject
 */
public class IssuerSubjectMismatchException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113716
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113716; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the message
   * @param issuer the issuer
   * @param subject the subject
   */
  public IssuerSubjectMismatchException(int msgID, String issuer, String subject) {
    // The issuer comes before the subject in the insert array, and the message text relies on that
    // order.
    super(new Message(msgID, MSG_CODE, new String[]{issuer, subject}));
  }
}
