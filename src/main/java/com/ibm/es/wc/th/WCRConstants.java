package com.ibm.es.wc.th;

/**
 * TM_ codes describe how a thread ended and RL_ codes give its run level; both start at 0, so the
 * two sets share values.
 */
public interface WCRConstants {
  /**
   * Thread invoked by a parent and then exited.
   */
  public static int   TM_NOT       = 0;
  /**
   * Termination was normal.
   */
  public static int   TM_OKAY      = 1;
  /**
   * Termination was due to an error condition
   * that could be passed to the parent via
   * a return value.
   */
  public static int   TM_ERROR     = 2;
  /**
   * Termination was due to a thrown exception.
   */
  public static int   TM_THROW     = 3;
  /**
   * Thread blank, not initialized.
   */
  public static int   RL_BLANK       = 0;
  /**
   * Thread initialized but not yet ready for activity.
   */
  public static int   RL_INIT        = 1;
  /**
   * Thread initialized and now ready to start activity.
   */
  public static int   RL_READY       = 2;
  /**
   * Thread is in the act of starting.
   */
  public static int   RL_STARTING    = 3;
  /**
   * Thread is running normally.
   */
  public static int   RL_RUNNING     = 4;
  /**
   * Thread is in the act of stopping.
   */
  public static int   RL_STOPPING    = 5;
  /**
   * Thread has stopped.
   */
  public static int   RL_STOPPED     = 6;
  /**
   * Thread is in the act of pausing.
   */
  public static int   RL_PAUSING     = 7;
  /**
   * Thread is paused.
   */
  public static int   RL_PAUSED      = 8;
  /**
   * Thread is resuming.
   */
  public static int   RL_RESUMING    = 9;
  /**
   * After threads gone.
   */
  public static int   RL_RELEASING   = 10;
  /**
   * Lowest valid run level.
   */
  public static int   RL_LOW         = RL_BLANK;
  /**
   * Highest valid run level.
   */
  public static int   RL_HIGH        = RL_RELEASING;
  /**
   * Fictitious run level;
   */
  public static int   RL_NOT         = -1;
}
