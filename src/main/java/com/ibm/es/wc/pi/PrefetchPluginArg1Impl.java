package com.ibm.es.wc.pi;

import com.ibm.es.wc.net.CURL;

// Class PrefetchPluginArg1Impl

//-----------------------------------------------------------------------------
/**
 * PrefetchPluginArg1Impl Class
 *
 * This class is an implementation of  <code>PrefetchPluginArg1</code> interface.
 * It is used to store the URL and HTTP Header field values of a document 
 * before processed by the plug-in.
 *
 * The URL is the one that is directly fetched by crawler.
 * <p>
 * This class should be instantiated and populated by the crawler module and passed to the
 * Plug-in class implementing  <code>PrefetchPlugin</code> interface.
 *
 * @see com.ibm.es.wc.pi.PrefetchPluginArg1
 * @see com.ibm.es.wc.pi.PrefetchPlugin
 */
public class PrefetchPluginArg1Impl
implements PrefetchPluginArg1
{

  /**
   * Keeps the original URL and header; the plug-in's changes are held separately in the m_new
   * fields.
   */
  public PrefetchPluginArg1Impl(CURL u, String h){
  	m_url = u;
	m_requestHeader = h;
  }


  //  the url to be fetched
  private CURL m_url;
  
  //  The headers
  private String m_requestHeader;


  /** the URL to fetch */
  private String m_newURL;

  /** the HTTP header to fetch the url with */
  private String m_newHTTPHeader;

  /** Indicates whether the document is to be fetched */
  private Boolean m_newFetch;

  /**
   * A variable to indicate whether the plug-in has modified
   * the document or not. 
   */
  private boolean m_modified;

  /**
   * Get the URL of the prefetched document
   *
   * @return The URL of the prefetched document
   */
  public String getURL(){
  	return m_url.toString();
  }

  /**
   * Get the HTTP headers specified in config
   *
   * @return The HTTP headers
   */
  public String getHTTPHeader(){
    return m_requestHeader;
  }

  /**
   * Always returns true; the value set by the plug-in is
   * returned by <code>getNewFetch()</code>.
   */
  public boolean doFetch(){
  	// The plug-in's decision is not reflected here; callers must check getNewFetch.
  	return true;
  }

	/**
	 * Sets the new URL of the document, so that
	 * the new URL will be fetched instead.
	 * If the <code>setURL()</code> method is called several times,
	 * the URL used for the document will be the one set by the last call.
	 *
	 * @param newUrl String representing a new URL
	 */
	public void setURL(String newUrl) {
		// The new URL is stored as given, without checks; null still marks the argument modified.
		this.m_newURL = newUrl;
		m_modified = true;
	}

	/**
	 * Sets the new HTTP headers specified in config
	 * If the <code>setHTTPHeader()</code> method is called several times,
	 * the HTTP headers used for the document will be the one set by the last call.
	 *
	 * @param newHttpHeader String representing the new HTTP headers
	 */
	public void setHTTPHeader(String newHttpHeader) {
		this.m_newHTTPHeader = newHttpHeader;
		m_modified = true;
	}

	/**
	 * Sets the new value for the fetch flag.
	 * If the <code>setFetch()</code> method is called several times,
	 * the fetch flag will be the one set by the last call.
	 *
	 * @param fetch The new value for the "do fetch" flag
	 */
	public void setFetch(boolean fetch) {
		// Autoboxed, so null in getNewFetch means the plug-in never called setFetch.
		this.m_newFetch = fetch;
		m_modified = true;
	}

	/**
	 * Gets the new URL of the document, so that
	 * the new URL will be fetched instead.
	 *
	 * @return The newly set URL.
	 */
	public String getNewURL() {
		// Null unless setURL was called; the original URL is still available from getURL.
		return (this.m_newURL);
	}

	/**
	 * Gets the new HTTP headers specified in config
	 *
	 * @return The newly set HTTP headers.
	 */
	public String getNewHTTPHeader() {
		return (m_newHTTPHeader);
	}

	/**
	 * Gets the new value of
	 * the fetch flag.
	 *
	 * @return The modified value for the "do fetch" flag
	 */
	public Boolean getNewFetch() {
		return (m_newFetch);
	}

   /**
    * Indicates whether the plug-in has altered any modification attributes for the
    * document.
    * 
    * @return true - if the document is to be modified,
    * false - if the document information is unchanged.
    */
   public boolean modified()
   {
      return (this.m_modified);
   }
}
