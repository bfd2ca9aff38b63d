package com.ibm.es.wc.adm;

import com.ibm.es.oss.BaseException;

/**
 * <p>Interface for checking URL status.
 */
public interface URLStatus {

  /**
   * <p>Determine crawlability status of a URL.
   *
   * @param urlArray        The URLs to check
   * @param host            The requestor
   * @exception BaseException The request was invalid
   */
  public String checkCrawlability(String[] urlArray, String host, String reqtag, String extra) throws BaseException;

}
