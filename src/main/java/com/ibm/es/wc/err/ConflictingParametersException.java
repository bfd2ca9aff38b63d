package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents the detection of conflicting parameters.
 * Parameters:
 * <ol><li>String: First parameter.</li>
 * <li>String: Second parameter.</li>
 * </ol>
 */
public class ConflictingParametersException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public ConflictingParametersException(int functionCode, String p1, String p2) {
      // The two names fill the message in the order they are given.
      super(new Message(functionCode, MSG_CODE, new String[] {p1, p2}));
    }
  private static final int MSG_CODE = 0x40012C0;
}
