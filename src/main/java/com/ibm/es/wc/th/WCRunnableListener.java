package com.ibm.es.wc.th;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

//=========================================================
/**
 * This interface listens for PropertyChangeEvents from an
 * WCRunnable. An WCRunnable object will notify a
 * WCRunnableListener whenever one of its bound properties
 * changes value. Property changes are described by the event
 * object passed as a parameter.
 */
//=========================================================
public interface WCRunnableListener extends PropertyChangeListener
  {
  /**
   * Runnables send the termination manner as a "termination manner" event with old value 0.
   */
  void propertyChange(PropertyChangeEvent pce);
  }
/*--------------------------------------------------------------------------*/
/* end-of-file */
