package com.ibm.es.wc.th;

//====================================
/**
 * Provides thread status information
 */
//====================================
public interface WCThreadInfo
  {
  //====================================
  /**
   * getStatus1
   */
  public WCThread.Status1 getStatus1();
  }
/*--------------------------------------------------------------------------*/
/* end-of-file */
