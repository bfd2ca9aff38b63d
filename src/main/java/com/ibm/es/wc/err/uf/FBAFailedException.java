package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Exception thrown when FBA fails for a URL
 */
public class FBAFailedException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113779
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113779; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the message
   * @param curl the URL
   * @param attempt the attempt number
   */
  public FBAFailedException(int msgID, CURL curl, int attempt) {
    // attempt is autoboxed, so an Object array is used. The URL string comes first and the attempt
    // number second.
    super(new Message(msgID, MSG_CODE, new Object[] {curl.toString(), attempt}));
  }
}
