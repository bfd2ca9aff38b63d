package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents an illegal configuration parameter value.
 * Parameters:
 * <ol><li>(String) Configuration parameter name.</li>
 * <li>(String) Invalid configuration parameter value.</li>
 * </ol>
 */
public class IllegalValueException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public IllegalValueException(int functionCode, String p1, String p2, String p3) {
      // The message receives three strings, one more than the documented parameter list.
      super(new Message(functionCode, MSG_CODE, new String[] {p1, p2, p3}));
    }
  private static final int MSG_CODE = 0x40012C6;
}
