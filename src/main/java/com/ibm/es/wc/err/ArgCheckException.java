package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents an argument checking exceptions during semantic data checking. */
public class ArgCheckException extends WebCrawlerException {
  /**
   * Every nested checker exception funnels through here with a prebuilt message.
   */
  public ArgCheckException(Message m) {
    super(m);
  }
  private static final long serialVersionUID = 8722617298076504810L;
  
	/** Represents a missing required value.
	 * Parameters:
	 * <ol><li>(String) Value name (example: "Robots.txt cache period").</li>
	 * </ol>
	 */
	public static class NoValueException extends ArgCheckException {
	  /**
	   * Each nested class repeats the parent's serial number, so serialized forms depend on this
	   * exact value.
	   */
	  private static final long serialVersionUID = 8722617298076504810L;
	  public NoValueException(String name) {
      // A function code of 0 is used when the caller gives no location.
      super(new Message(0, MSG_CODE, name));
    }
    public NoValueException(int functionCode, String name) {
      super(new Message(functionCode, MSG_CODE, name));
    }
		/**
		 * This code matches the standalone NoValueException, so both produce the same message.
		 */
		private static final int MSG_CODE = 0x40012C8; 
	}
	/** Represents a nonpositive value.
   * Parameters:
   * <ol><li>(String) Value name (example: "Robots.txt cache period").</li>
   * </ol>
   */
	public static class NonpositiveException extends ArgCheckException {
	  private static final long serialVersionUID = 8722617298076504810L;
	  /**
	   * This form has no caller-supplied function id and reports 0.
	   */
	  public NonpositiveException(String name) {
      super(new Message(0, MSG_CODE, name));
    }	
	  public NonpositiveException(int functionCode, String name) {
      super(new Message(functionCode, MSG_CODE, name));
    }
		/**
		 * This code matches the standalone NonpositiveException.
		 */
		private static final int MSG_CODE = 0x40012C9; 
	}
  /** Represents a negative value.
   * Parameters:
   * <ol><li>(String) Value name (example: "Robots.txt cache period").</li>
   * </ol>
   */
	public static class NegativeException extends ArgCheckException {
	  private static final long serialVersionUID = 8722617298076504810L;
	  public NegativeException(String name) {
      super(new Message(0, MSG_CODE, name));
    }
    public NegativeException(int functionCode, String name) {
      super(new Message(functionCode, MSG_CODE, name));
    }   
		/**
		 * This code matches the standalone NegativeException.
		 */
		private static final int MSG_CODE = 0x40012CA; 
	}	
	/** Represents a range exception.
   * Parameters:
   * <ol><li>(String) Value name (example: "Robots.txt cache period").</li>
   * <li>(int) Minimum acceptable value.</li>
   * <li>(int) Maximum acceptable value.</li>
   * </ol>
   */
	public static class RangeException extends ArgCheckException {
	  private static final long serialVersionUID = 8722617298076504810L;
	  /**
	   * The args must be ordered as name, minimum, maximum to match the documented parameters.
	   */
	  public RangeException(Object[] args) {
      super(new Message(0, MSG_CODE, args));
    }
	  public RangeException(int functionCode, Object[] args) {
      super(new Message(functionCode, MSG_CODE, args));
    }
		/**
		 * This code matches the standalone RangeException, although that class supplies four
		 * arguments instead of three.
		 */
		private static final int MSG_CODE = 0x40012CB; 
	}

}
