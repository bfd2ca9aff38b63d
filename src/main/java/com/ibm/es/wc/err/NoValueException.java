package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a missing required value.
 * Parameters:
 * <ol><li>(String) Value name (example: "Robots.txt cache period").</li>
 * </ol>
 */
public class NoValueException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public NoValueException(int functionCode, String name) {
    // This shares its message code with ArgCheckException.NoValueException.
    super(new Message(functionCode, MSG_CODE, name));
  }
  private static final int MSG_CODE = 0x40012C8; 
}
