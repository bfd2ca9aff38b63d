package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a non-numeric value where a number is expected.
 * Parameters:
 * <ol><li>(String) Purpose of number (example: "port number")</li>
 * <li>(String) Configuration file entry</li>
 * </ol>
 */
public class NotANumberException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public NotANumberException(int functionCode, String p1, String p2) {
      // The order is swapped: the configuration entry comes first and the purpose second in the
      // message.
      super(new Message(functionCode, MSG_CODE, new String[] { p2, p1}));
    }
  private static final int MSG_CODE = 0x40012C5;
}
