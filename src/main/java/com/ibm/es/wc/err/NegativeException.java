package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/* Negative argument.  String naming argument that may not be negative. */
public class NegativeException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public NegativeException(int functionCode, String p1) {
      // This has the same code as ArgCheckException.NegativeException, so both show the same
      // message text.
      super(new Message(functionCode, MSG_CODE, p1));
    }
  private static final int MSG_CODE = 0x40012CA;
}
