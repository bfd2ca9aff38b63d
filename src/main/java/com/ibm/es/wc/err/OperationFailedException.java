package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a generic failure, where the failure message has been localized.
 * Parameters:
 * <ol><li>(String) Displayed message.</li>
 * </ol>
 */
public class OperationFailedException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public OperationFailedException(int functionCode, String p1) {
      // The text is expected to be localized already, because it is shown as the whole message.
      super(new Message(functionCode, MSG_CODE, p1));
    }
  public OperationFailedException(int functionCode, String p1, Throwable cause) {
    // The cause is recorded in the message and also chained to the superclass.
    super(new Message(functionCode, MSG_CODE, p1, cause), cause);
  }
  private static final int MSG_CODE = 0x40012D0;
}
