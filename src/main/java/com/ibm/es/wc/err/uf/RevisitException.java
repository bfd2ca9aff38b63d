package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * RevisitException is thrown when the revisit request cannot be sent to the seed
 */
public class RevisitException extends WebCrawlerException {
  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 8722617298076504810L;

  /**
   * message code<pre>
   * Value   : 67113741
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113741; 

  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param th the original exception
   * @param url the url that could not be revisited
   */
  public RevisitException(int msgID, Exception th, String url) {
    // Parameter order is th then url, but the Message takes url first. th is also chained as the
    // cause.
    super(new Message(msgID, MSG_CODE, url, th), th);
  }
}
