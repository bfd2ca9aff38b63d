package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents the failure during a configured run.
 * Parameters:
 * <ol><li>(String) Run transaction name (example: "Repeat interval").</li>
 * <li>(String) Run object short description (example: "http://myhost.example/foo/bar\n" or "AWL file conversion").</li>
 * <li>(String) Localized failure message.</li>
 * </ol>
 */
public class RunException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public RunException(int functionCode, String p1, String p2, String p3) {
      // The transaction name, object description and failure message are used in that order.
      super(new Message(functionCode, MSG_CODE, new String[] {p1, p2, p3}));
    }
  private static final int MSG_CODE = 0x40012CC;
}
