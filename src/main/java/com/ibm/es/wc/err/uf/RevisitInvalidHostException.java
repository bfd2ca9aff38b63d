package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * RevisitInvalidHostException is thrown when the host of a URL to revisit is invalid
 */
public class RevisitInvalidHostException extends WebCrawlerException{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113740
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113740; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param uri the url that could not be revisited
   */
  public RevisitInvalidHostException(int msgID, CURL uri) {
    // uri must be non-null, because its string form is the only insert.
    super(new Message(msgID, MSG_CODE, uri.toString()));
  }
}
