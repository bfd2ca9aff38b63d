package com.ibm.es.wc.err.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * InvalidURLException is thrown when a URL is found to be invalid
 */
public class InvalidURLException extends WebCrawlerException {
	
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113775
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113775; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   */
  public InvalidURLException(int msgID, String url, CURL checkUrl, String why) {
    // A null checkUrl is written as the text "null" instead of calling badString, so this form is
    // usable before a CURL could be built. url and why are passed through as given.
    super(new Message(msgID, MSG_CODE, new String[] {
      url, ((checkUrl == null) ? "null" : checkUrl.badString()), why
      }));
  }
  
  /**
   * Second Constructor
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param host the host
   * @param why why the host is invalid
   * @param checkUrl the checked url
   */
  public InvalidURLException(int msgID, String host, String why, CURL checkUrl) {
    // Here why is null-guarded but checkUrl is not: checkUrl.toString() throws
    // NullPointerException when checkUrl is null. Insert order is host, why, then checkUrl.
    super(new Message(msgID, MSG_CODE, new String[] {
      host, ((why == null) ? "null" : why), checkUrl.toString()
      }));
  }
}
