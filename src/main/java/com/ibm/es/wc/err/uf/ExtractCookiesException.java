package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/**
 * Exception thrown by Frontier when an Exception was thrown in extractCookies
 */
public class ExtractCookiesException extends WebCrawlerException {

	 /**
   *  Java serialization version number for backward compatibility
   */
  private static final long serialVersionUID = 8722617298076504810L;

  /**
   * message code<pre>
   * Value   : 67113754
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113754; 
  
  /**
   * Builds the exception for a failure raised while extracting cookies for curl, keeping the
   * original Throwable.
   */
  public ExtractCookiesException(int msgID, CURL curl, Throwable e) {
    // curl must be non-null, because toString() is called on it directly. e is kept in the message
    // and also chained as the cause.
    super(new Message(msgID, MSG_CODE, curl.toString(), e), e);
  }
}
