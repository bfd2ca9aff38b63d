package com.ibm.es.wc.err.smtp;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception thrown by SendMail if there's a problem sending the mail
 */
public class SendMailException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113750
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113750; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param e the throwable
   * @param toList the toList
   */
  public SendMailException(int msgID, Exception e, String toList) {
    // toList is the insert and e is attached twice: inside the Message and as the chained cause.
    super(new Message(msgID, MSG_CODE, toList, e), e);
  }
}
