package com.ibm.es.wc.adm;

/**
 * <p>Declare that the OutOfMemory condition has been reached.
 */
public class OOM {

  private static boolean s_oom = false;

  /**
   * Not synchronized; another thread may see the flag set a little late.
   */
  public static boolean isOOM() {
    return s_oom;
  }

  /**
   * <p>Declare that the OutOfMemory condition has been reached.
   * The registered listener, if any, is notified the first time only.
   */
  public static synchronized void triggerOOM() {
    // The flag is set before the listener call, so a listener that triggers again returns at once.
    if (!s_oom) {
      s_oom = true;
      if (s_oomListener != null)
        s_oomListener.triggerOOM();
    }
  }

  private static OOMListener s_oomListener = null;

  public static void registerOOMListener(OOMListener oomListener) {
    // Only one listener is kept; a new registration replaces the previous one.
    s_oomListener = oomListener;
  }

  public static interface OOMListener {
    public void triggerOOM();
  }

}
