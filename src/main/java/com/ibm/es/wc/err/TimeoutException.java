package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a received timeout.
 * Parameters:
 * <ol><li>(long) Timeout limit.</li>
 * <li>(long) Time operation lasted.</li>
 * </ol>
 */
public class TimeoutException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;
  
  public TimeoutException(int functionCode, long limit, long elapsed) {
    // The limit is given first and the elapsed time second. No unit is imposed here.
    super(new Message(functionCode, MSG_CODE, new Object[] {Long.valueOf(limit), Long.valueOf(elapsed)}));
  }
  private static final int MSG_CODE = 0x40012CD;
}
