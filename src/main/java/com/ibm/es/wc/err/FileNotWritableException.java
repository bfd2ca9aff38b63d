/*
 * Turns a File into a one-argument message that carries its path under a fixed code.
 */
package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

import java.io.File;

/** Represents a file writeability error.
 * Parameters:
 * <ol><li>(String) File path.</li>
 * </ol>
 */
public class FileNotWritableException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  /**
   * The file must be non-null, since its path is read before any message is built.
   */
  public FileNotWritableException(int functionCode, File file) {
    super(new Message(functionCode, MSG_CODE, file.getPath()));
  }
  private static final int MSG_CODE = 0x40012C2; 
}
