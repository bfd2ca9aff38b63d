package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents the detection of duplicate names.
 * Parameters:
 * <ol><li>String: Duplicate name.</li>
 * </ol>
 */
public class DuplicateNameException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  /* String: Duplicate name. String: Error. */
  public DuplicateNameException(int functionCode, String p1, String p2) {
      // There are two arguments, the duplicate name and the error text, although the class doc
      // lists only one.
      super(new Message(functionCode, MSG_CODE, new String[] {p1, p2}));
    }
  private static final int MSG_CODE = 0x40012C1;
}
