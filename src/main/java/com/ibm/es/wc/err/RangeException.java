package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a range-related configuration error.
 * Parameters:
 * <ol><li>(String) Field name.</li>
 * <li>(String) IllegalValue  Numeric value.</li>
 * <li>(String) LowerBound Numeric value.</li>
 * <li>(String) UpperBound Numeric value.</li>
 * </ol>
 */
public class RangeException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

  public RangeException(int functionCode, String field, int IllegalValue, int lowerBound, int upperBound) {
    // The illegal value sits between the field name and the bounds, giving four message arguments
    // in total.
    super(new Message(functionCode, MSG_CODE, new Object[] {field, Integer.valueOf(IllegalValue), Integer.valueOf(lowerBound), Integer.valueOf(upperBound)}));
  }
  public RangeException(int functionCode, String field, long IllegalValue, long lowerBound, long upperBound) {
    // This long overload keeps values beyond the int range without truncation.
    super(new Message(functionCode, MSG_CODE, new Object[] {field, Long.valueOf(IllegalValue), Long.valueOf(lowerBound), Long.valueOf(upperBound)}));
  }
  private static final int MSG_CODE = 0x40012CB;
}
