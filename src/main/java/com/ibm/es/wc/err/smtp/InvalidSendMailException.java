package com.ibm.es.wc.err.smtp;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception thrown by SendMail if there's an Unexcpected error
 */
public class InvalidSendMailException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113751
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113751; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   */
  public InvalidSendMailException(int msgID, String mailServerHostName) {
    // The mail server host name is the only insert, and no underlying exception is attached.
    super(new Message(msgID, MSG_CODE, mailServerHostName));
  }
}
