package com.ibm.es.wc.pi;

// Interface PrefetchPluginArg1

//-----------------------------------------------------------------------------
/**
 * PrefetchPluginArg1 Interface
 *
 * get and set methods for URL and HTTP Header fields are defined.
 * <p> 
 *
 * @see com.ibm.es.wc.pi.PrefetchPluginArg
 * @see com.ibm.es.wc.pi.PrefetchPlugin#processDocument(PrefetchPluginArg[])
 */
public interface PrefetchPluginArg1 extends PrefetchPluginArg
{

  /**
   * Get the URL of the prefetched document
   *
   * @return The URL of the prefetched document
   */
  public String getURL();

  /**
   * Modify the URL of the document, so that
   * the new URL will be fetched instead.
   *
   * @param url String representing a new URL
   */
  public void setURL(String url);

  /**
   * Get the HTTP headers specified in config
   *
   * @return The HTTP headers
   */
  public String getHTTPHeader();
  
  /**
   * Set the HTTP headers specified in config
   *
   * @param httpHeader String representing the new HTTP headers
   */
  public void setHTTPHeader(String httpHeader);

  /**
   * Return true if the document is to be fetched
   */
   public boolean doFetch();

  /**
   * Set whether the document is to be fetched
   */
   public void setFetch(boolean doFetch);
}
