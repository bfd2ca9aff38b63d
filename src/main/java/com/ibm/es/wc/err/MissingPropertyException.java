package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a missing configuration property.
 * Parameters:
 * <ol><li>(String) Property name.</li>
 * <li>(String) Property owner name.</li>
 * </ol>
 */
public class MissingPropertyException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public MissingPropertyException(int functionCode, String p1, String p2) {
      // The order is swapped: the message receives the owner name first and then the property
      // name.
      super(new Message(functionCode, MSG_CODE, new String[] {p2, p1}));
    }
  private static final int MSG_CODE = 0x40012C7;
}
