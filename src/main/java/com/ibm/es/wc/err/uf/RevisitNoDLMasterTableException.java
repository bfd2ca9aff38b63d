package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * RevisitNoDLMasterTable Exception is thrown when the base abstract action has no deletedocument table initialized
 */
public class RevisitNoDLMasterTableException extends WebCrawlerException {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113783
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113783; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param e the exception
   */
  public RevisitNoDLMasterTableException(int msgID, Exception e) {
    // e is both the message argument and the chained cause.
    super(new Message(msgID, MSG_CODE, e), e);
  }
}
