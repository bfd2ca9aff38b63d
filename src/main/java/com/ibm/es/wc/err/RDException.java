package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** <code>RDException</code> represents a document input error condition.
 *Parameters:
 * <ol><li>(String) Localized displayed message.</li>
 * <li>(int) Return code value.</li>
 * </ol>
 */
public class RDException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;
  protected RDException(int functionId, String err, int rc) {
    // The int return code is autoboxed into the argument array alongside the text.
    super(new Message(functionId, MSG_CODE, new Object[] {err, rc}));
  }
  protected RDException(int functionId, String err, Throwable cause) {
    // The cause goes with the message; the return code 0 marks this as a throwable-originated error.
    super(new Message(functionId, MSG_CODE, new Object[] {err, S_RDRC_THROWABLE}, cause));
  }
  private static final int MSG_CODE = 0x4001335;
  public static final int S_RDRC_THROWABLE =      0;  /* Foundation class exception     */
  /**
   * Return codes from 1000 upward are fixed reasons; 0 is reserved for exceptions wrapping a
   * throwable.
   */
  public static final int S_RDRC_NO_CONNECTION = 1000; /* No http connector available    */
  public static final int S_RDRC_TRUNCATION = 1001;


  /**
   * This exposes the throwable-based constructor, which reports return code 0.
   */
  public static class Thr extends RDException {
    private static final long serialVersionUID = 1L;
    public Thr(int functionId, String err, Throwable cause) {
      super(functionId, err, cause);
    }
  }
  public static class RC extends RDException {
    private static final long serialVersionUID = 1L;
    public RC(int functionId, String err, int rc) {
      super(functionId, err, rc);
    }
  }
  /**
   * This always reports 1000.
   */
  public static class Connect extends RDException {
    private static final long serialVersionUID = 1L;
    public Connect(int functionId, String err) {
      super(functionId, err, S_RDRC_NO_CONNECTION);
    }
  }
  /**
   * This always reports 1001.
   */
  public static class Truncation extends RDException {
    private static final long serialVersionUID = 1L;
    public Truncation(int functionId, String err) {
      super(functionId, err, S_RDRC_TRUNCATION);
    }
  }
}
