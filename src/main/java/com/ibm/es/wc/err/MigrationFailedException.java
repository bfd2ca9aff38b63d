package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** <code>MigrationFailedException</code> is thrown when a WebCrawler configuration file could not be automatically migrated.
 *  <p>
 *  <code>MigrationFailedException</code> parameters:
 *  <ol>
 *  <li> String OriginalFormatPath - Path to specification of original configuration format.
 *  <li> String DestinationFormatPath - Path to specification of destination configuration format.
 *  </ol>  
 */
public class MigrationFailedException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public MigrationFailedException(int functionCode, String p1, String p2, Throwable cause) {
    // Both paths fill the message in order, and the cause is also chained to the superclass.
    super(new Message(functionCode, MSG_CODE, new Object[] {p1, p2}, cause), cause);
  }
  private static final int MSG_CODE = 0x4001336;
}
