package com.ibm.es.wc.err;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.util.MinMaxSpec;

/** Check method arguments and report - exit <code>WebCrawlerException</code>'s for invalid arguments 
 * for convenient argument validation and throwing <code>WebCrawlerException</code>'s. 
 * The required function id identifies the function/location where the exception occurred. 
 */
public class ArgCheck {

  /** Used by public constructors to verify that a function state is valid. */
  public static void nonnullState(int functionId, String name, Object value) throws WebCrawlerException {
    // A null value fails the check; any non-null object, including an empty string or collection,
    // passes.
    if (null == value) 
      throw new ArgCheckException.NoValueException(functionId, name);
  }
  /** Used by public constructors to verify that a function state is valid. */
  public static void nullState(int functionId, String name, Object value) throws WebCrawlerException {
    // This is the inverse check: the value must be absent, and any non-null value is reported.
    if (null != value) 
      throw new ArgCheckException.NoValueException(functionId, name);
  }
  /** Used by public constructors to verify that a function state is valid. */
  public static void nonWSState(int functionId, String name, String value) throws WebCrawlerException {
    // Null or a string of only whitespace fails. The value is trimmed only for the test and is
    // never changed or returned.
    if ((null == value) || (0 == value.trim().length()))  
      throw new ArgCheckException.NoValueException(functionId, name);
  }
  /** Used by public functions to verify that an argument is non-whitespace. */
  public static String nonWSArg(int functionId, String name, String value) throws WebCrawlerException {
    // Whitespace-only input such as "  " is rejected, but a passing value is returned untrimmed,
    // so leading or trailing blanks survive.
    if ((null == value) || (0 == value.trim().length()))  
      throw new ArgCheckException.NoValueException(functionId, name);
    // Returning the argument lets a caller validate and assign in one expression.
    return value;
  }
  /** Used by public functions to verify that an argument is non-null. */
  public static Object nonnullArg(int functionId, String name, Object value) throws WebCrawlerException {
    // Only null is rejected; the returned reference is the same object that was passed in.
    if (null == value)
      throw new ArgCheckException.NoValueException(functionId, name);
    return value;
  }
  
  /** Used by public methods to verify that an argument is positive. 
   * 
   * @param name      Display name of argument.
   * @param value     Value of argument.
   * @throws WebCrawlerException on a non-positive value.
   */
  public static void positive(int functionId, String name, int value) throws WebCrawlerException {
    // Zero counts as a failure here, unlike nonnegative, which accepts zero.
    if (value <= 0) 
      throw new ArgCheckException.NonpositiveException(functionId, name);
  }
  /** Used by public methods to verify that an argument is positive. 
   * 
   * @param name      Display name of argument.
   * @param value     Value of argument.
   * @throws WebCrawlerException on a non-positive value.
   */
  public static void positive(int functionId, String name, long value) throws WebCrawlerException {
    // This long overload keeps the full 64-bit range, so a large positive long is never narrowed
    // before the test.
    if (value <= 0) 
      throw new ArgCheckException.NonpositiveException(functionId, name);
  }
  /** Used by public methods to verify that an argument is non-negative. 
   * 
   * @param name      Display name of argument.
   * @param value     Value of argument.
   * @throws WebCrawlerException on a negative value.
   */
  public static void nonnegative(int functionId, String name, int value) throws WebCrawlerException {
    // Zero passes; only values below zero are reported.
    if (value < 0) 
      throw new ArgCheckException.NegativeException(functionId, name);
  }
  /** Used by public methods to verify that an argument is non-negative. 
   * 
   * @param name      Display name of argument.
   * @param value     Value of argument.
   * @throws WebCrawlerException on a negative value.
   */
  public static void nonnegative(int functionId, String name, long value) throws WebCrawlerException {
    // This is the long counterpart of the int check and has the same zero-inclusive rule.
    if (value < 0) 
      throw new ArgCheckException.NegativeException(functionId, name);
  }

  /** Used by public methods for range checking. 
   * 
   * @param value     Value of argument.
   * @throws WebCrawlerException on an argument that lies outside allowed range.
   * @return Argument value (for convenience when setting instance variables).
   */
  public static int inRange(int functionId, String name, int value, int min, int max) throws WebCrawlerException {
    // Both bounds are inclusive. With min 1 and max 10, the values 1 and 10 pass, while 0 and 11
    // fail. If min is greater than max, every value fails.
    if ((value < min) || (value > max))
      throw new ArgCheckException.RangeException(functionId, new Object[] {name, min, max, });
    return value;
  }
  /** Used by public methods for range checking. 
   * 
   * @param value     Value of argument.
   * @throws WebCrawlerException on an argument that lies outside allowed range.
   * @return Argument value (for convenience when setting instance variables).
   */
  public static int inRange(int functionId, String name, int value, MinMaxSpec mms) throws WebCrawlerException {
    // The bounds are read from the spec as ints, so the spec must provide meaningful int limits
    // for this overload.
    if ((value < mms.getMinIntValue()) || (value > mms.getMaxIntValue()))
      throw new ArgCheckException.RangeException(functionId, new Object[] {name, mms.getMinIntValue(), mms.getMaxIntValue(), });
    return value;
  }
  /** Used by public methods for range checking. 
   * 
   * @param value     Value of argument.
   * @throws WebCrawlerException on an argument that lies outside allowed range.
   * @return Argument value (for convenience when setting instance variables).
   */
  public static long inRange(int functionId, String name, long value, MinMaxSpec mms) throws WebCrawlerException {
    // The long bounds are used, so a value is checked against the spec's long limits rather than
    // its int limits.
    if ((value < mms.getMinLongValue()) || (value > mms.getMaxLongValue()))
      throw new ArgCheckException.RangeException(functionId, new Object[] {name, mms.getMinLongValue(), mms.getMaxLongValue(), });
    return value;
  }

  
}
