package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.wc.WebCrawlerException;

/** Thrown when configuration file could not be parsed.
 */
public class ConfigurationParseFailedException extends WebCrawlerException {
	private static final long serialVersionUID = 8722617298076504810L;

	/** Construct a exception with a <code>BaseException</code> as the causing exception.
	 * @param ex     Exception.
	 * @param source The loading source.
	 */
	public ConfigurationParseFailedException(int functionCode, BaseException ex, String source) {
    // The source comes first and the error text second, matching the message's parameter order.
    super(new Message(functionCode, MSG_CODE, new Object[] { source, ex.getErrorMessage().getFormattedMessage()}));
  }
  /** Construct a exception with an <code>Exception</code> as the causing exception.
   * @param source The loading source.
   * @param ex     Exception.
   */
  public ConfigurationParseFailedException(int functionCode, Exception ex, String source) {
    // The cause's getMessage() can be null; it is passed on unchanged, and the cause object is not
    // retained.
    super(new Message(functionCode, MSG_CODE, new Object[] { source, ex.getMessage()}));
  }
  /** Construct a exception with a <code>String</code> as the exception.
   * @param source The loading source.
   * @param ex     An exception string.
   */
  public ConfigurationParseFailedException(int functionCode, String ex, String source) {
    // This overload takes the error as ready-made text instead of an exception.
    super(new Message(functionCode, MSG_CODE, new Object[] { source, ex}));
  }
	/**
	 * This field is not final, unlike the other codes, so it can be reassigned at run time.
	 */
	private static int MSG_CODE = 0x40012DF;
}
