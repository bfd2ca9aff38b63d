package com.ibm.es.wc.th;

/**
 * WCRunnable Java interface.  There are three properties of each thread:
 * The thread's name, the thread's configuration state, and the thread's
 * run level.
 *<p>
 * The thread's name is used only for displaying information about the 
 * thread.  The name is set in the constructor and then never changed.
 *<p>
 * If the thread's configuration state is 'true', the thread has been
 * successfully configuration as specified in its parameter files.
 * If the thread is configured, then it can be started.  Once started,
 * the thread can not be reconfigured.  If the thread's configuration
 * state is 'false', the thread must be reconfigured.
 *<p>
 * The thread's run level string is a human-readable character representation
 * of the thread's contemporary state.
 */
public interface WCRunnable extends Runnable, WCRConstants {

  // WCRunnable methods
  public void addListener(WCRunnableListener listener);
  /**
   * Name, run level and termination details are exposed for display and monitoring.
   */
  public String getName();
  public int getRunLevel();
  public String getRunLevelName();
  public String getSubRunLevel();
  /**
   * Returns one of the TM_ codes; getTerminationMannerName maps such a code to its text.
   */
  public int getTerminationManner();
  public String getTerminationMannerName(int code);
  public Throwable getTerminationThrowable();
  public String getTerminationStackTraceListing();
  /**
   * A configured thread can be started; once it is started, it cannot be reconfigured.
   */
  public boolean isConfigured();
  public boolean isRunning();
  public boolean wasRunEntered();
  public boolean wasRunExited();
}
