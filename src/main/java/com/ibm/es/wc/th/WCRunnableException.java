/*
 * An abstract crawler exception with one nested subclass per thread phase (INIT, START, PAUSE,
 * RESUME, STOP, RELEASE, RUN) plus CFG for configuration. Each subclass builds a Message from the
 * caller's subseverity and its own fixed message code. The Message also carries either the causing
 * exception or, for CFG, a text, and is passed up to WebCrawlerException.
 */
package com.ibm.es.wc.th;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public abstract class WCRunnableException extends WebCrawlerException {

	/**
	 * The abstract base and each nested subclass declare their own serialVersionUID of 1L.
	 */
	private static final long serialVersionUID = 1L;

/**
 * Every subclass goes through this constructor, so the Message alone carries subseverity, code and
 * cause.
 */
public WCRunnableException(Message message)
  {
    super(message);
  }

  /**
   * INIT exception.
   */
  public static class INIT extends WCRunnableException
  {
	private static final long serialVersionUID = 1L;

/**
 * The causing exception is handed to Message together with this phase's code; the subclass keeps
 * no fields of its own.
 */
public INIT(int subseverity, Exception ex)
    {
      super(new Message(subseverity, 67113681, ex));
    }
  }

  /**
   * START exception.
   */
  public static class START extends WCRunnableException
  {
	private static final long serialVersionUID = 1L;

public START(int subseverity, Exception ex)
    {
      super(new Message(subseverity, 67113682, ex));
    }
  }

  /**
   * PAUSE exception.
   */
  public static class PAUSE extends WCRunnableException
  {

	private static final long serialVersionUID = 1L;

	public PAUSE(int subseverity, Exception ex)
    {
      super(new Message(subseverity, 67113684, ex));
    }
  }

  /**
   * RESUME exception.
   */
  public static class RESUME extends WCRunnableException
  {
	private static final long serialVersionUID = 1L;

public RESUME(int subseverity, Exception ex)
    {
      super(new Message(subseverity, 67113685, ex));
    }
  }

  /**
   * STOP exception.
   */
  public static class STOP extends WCRunnableException
  {
	private static final long serialVersionUID = 1L;
	public STOP(int subseverity, Exception ex)
    {
      super(new Message(subseverity, 67113686, ex));
    }
  }

  /**
   * RELEASE exception.
   */
  public static class RELEASE extends WCRunnableException
  {
	private static final long serialVersionUID = 1L;
	public RELEASE(int subseverity, Exception ex)
    {
      super(new Message(subseverity, 67113687, ex));
    }
  }

  /**
   * RUN exception.
   */
  public static class RUN extends WCRunnableException
  {
	private static final long serialVersionUID = 1L;
	public RUN(int subseverity, Exception ex)
    {
      super(new Message(subseverity, 67113683, ex));
    }
  }

  /**
   * CFG exception.
   */
  public static class CFG extends WCRunnableException
  {
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike the other subclasses, CFG takes a text description instead of a causing exception.
	 */
	public CFG(int subseverity, String message)
    {
      super(new Message(subseverity, 67113688, message));
    }
  }

}
