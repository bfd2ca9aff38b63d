/*
 * Marker interface: a WCRunnable subtype that adds no members of its own.
 */
package com.ibm.es.wc.th;

public interface WCTask extends WCRunnable
  {
  }
/*--------------------------------------------------------------------------*/
/* end-of-file */
