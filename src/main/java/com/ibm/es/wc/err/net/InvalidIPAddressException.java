package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.util.Strings;

/**
 * InvalidIPAddressException is thrown when an invalid IP address is found
 */
public class InvalidIPAddressException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113774
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113774; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   */
  public InvalidIPAddressException(int msgID, byte[] invIP, String cause) {
    // The bad address bytes are rendered by Strings.bas with the limit 20 and become the first
    // insert, followed by cause, in that order.
    super(new Message(msgID, MSG_CODE, new String[] {Strings.bas(invIP, 20), cause}));
  }
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   */
  public InvalidIPAddressException(int msgID, byte[] invIP, String cause, Exception e) {
    // Same inserts as the three-argument form, but e is also handed to the Message so the
    // underlying failure travels with it.
    super(new Message(msgID, MSG_CODE, new String[] {Strings.bas(invIP, 20), cause}, e));
  }

}
