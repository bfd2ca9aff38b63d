package com.ibm.es.wc.pi;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.sql.CrawlRec;

import java.util.ArrayList;
import java.util.HashMap;

// Class PostparsePluginArg1Impl

//-----------------------------------------------------------------------------
/**
 * PostparsePluginArg1Impl Class
 *
 * This class is an implementation of  <code>PostparsePluginArg1</code> interface.
 * It is used to store the URL, ACLs, metadata fields and content of a 
 * crawled document before processed by the plug-in, plus any modifications
 * to be made to those fields.
 * <p>
 * It also contains getter and setter methods for accessing these
 * parameters besides  <code>getNew</code> methods to retrieve
 * a new set of values after processed by the plug-in.
 * <p>
 * This class should be instantiated and populated by the crawler module and passed to the
 * Plug-in class implementing  <code>PostparsePlugin</code> interface.
 *
 * @see com.ibm.es.wc.pi.PostparsePluginArg1
 * @see com.ibm.es.wc.pi.PostparsePlugin
 */
public class PostparsePluginArg1Impl
implements PostparsePluginArg1
{
  // A reference to the CrawlRec being processed
  private CrawlRec m_cr;

  // used for external messages events
  private static Logger logger
                 = LogManager.instance().getLogger(CrawlRec.class);

  //-------------------------------------------------------------------------
  /**
   * Creates and populates an instance of PostparsePluginArg1Impl class.
   * <p>
   * @param cr The crawl record of the document.
   */
  public PostparsePluginArg1Impl(CrawlRec cr) 
  {
    // The CrawlRec is the source for all original values; every getNew... method compares the
    // plug-in's changes against it.
    m_cr = cr;
    setReplacingOutLinks(false);
    
    if (Config.instance().isPluginSSLCipher() == true) {
    	// Cipher suites are exposed to the plug-in only when enabled in config, under the property
    	// key "ciphersuites".
    	setInternalProperties("ciphersuites", m_cr.getBucket().getCipherSuites());
    }
  }

  //-------------------------------------------------------------------------
  /**
   * Get the URL of the crawled document
   *
   * @return The crawled URL
   */
  public String getURL() {
    return ( ( m_cr.getURL() ).toString() );
  }

  //-------------------------------------------------------------------------
  //                        (  <metadata> - Related Methods  )
  // Update Metadata fields
  // <metadatafields> variable

  // Arraylist to hold metadata fields added to the document
  private ArrayList<FieldMetadata> m_metadataFields;

  // Flags indicating whether the added metadata is to replace
  // the original.
  private boolean m_replacingMetadataFields;

  /**
   * Add a new metadata field to the CrawlRec.
   *
   * @param metadataField The metadata field
   */
  public void addMetadataField(FieldMetadata metadataField)
  {
    // Null fields are ignored and do not mark the document modified.
    if (metadataField != null) {
    	// create the arraylist if one does not exist
		if (m_metadataFields == null) {
			m_metadataFields = new ArrayList<FieldMetadata>();
		}
		m_metadataFields.add(metadataField);
		m_modified = true;
    }
  }

  //-------------------------------------------------------------------------
  /**
   * Get a copy of the metadata fields extracted by the crawler.
   *
   * @return The metadata fields extracted by the crawler, or null if none
   * @see #getNewMetadataFields
   */
  public ArrayList<FieldMetadata> getMetadataFields()
  {
  	// get the metadata fields stored in the crawlrec
  	ArrayList<FieldMetadata> m_crvFields = m_cr.getMetadataFields();
  	// Returns null, not an empty list, when the crawler extracted no fields.
  	if (m_crvFields == null) {
		return null;
	}

	// create a new list of metadata fields
	ArrayList<FieldMetadata> reListMetadataFields = new ArrayList<FieldMetadata>();
	// A new list, so the plug-in can change it without touching the CrawlRec's list; the
	// FieldMetadata objects are shared.
	reListMetadataFields.addAll(m_crvFields);

	return reListMetadataFields;
  }

  /**
   * Overwrite the metadata fields with the given one.
   * Null entries are skipped; a null or empty list is ignored.
   *
   * @param metadataFieldList metadata fields to be set to the document
   */
  public void setMetadataFields(ArrayList<FieldMetadata> metadataFieldList)
  {
    // A null or empty list leaves both the replace flag and the modified flag unchanged, so it
    // cannot be used to clear all fields.
    if(metadataFieldList != null && metadataFieldList.size() != 0){
      	// Once set, the replace flag stays true, and getNewMetadataFields returns only the
      	// plug-in's list.
      	m_replacingMetadataFields = true;
      	m_modified = true;

      try {
		// create an arraylist of metadata fields added.
		ArrayList<FieldMetadata> reListMetadataFields = new ArrayList<FieldMetadata>();
		for(int i=0; i<metadataFieldList.size(); i++){
		  FieldMetadata mt=(FieldMetadata)metadataFieldList.get(i);
		  if(mt!=null){
		    reListMetadataFields.add(mt);
		  }
		}
		// set to local variable instead replacing it immediately
		m_metadataFields=reListMetadataFields;
      } catch (Throwable t) {
		Object[] args = {s_msg2};
		Message msg = new Message(1073743146,
			67113780, args, t);
		logger.error(msg);
      }
    }
  }

  private static String s_msg2 = "Plug-in: error in setMetadataFields call";

  /**
   * Get an ArrayList of new metadata fields the document has after processed by
   * the plug-in. In case that the plug-in has called <code>setMetadataFields</code>,
   * the newly added fields will completely replace any of the original metadata fields,
   * otherwise only the fields added by <code>addMetadataField</code> are added
   * to the original list.
   * <p>
   * This method is for the crawler to retrieve the new list of metadata fields
   * after the plug-in has processed the document.
   *
   * @return The newly set metadata fields of the document.
   */
  public ArrayList<FieldMetadata> getNewMetadataFields()
  {
    if (m_replacingMetadataFields){
      // Replacing: only the plug-in's list is returned, including any fields added later by
      // addMetadataField.
      return m_metadataFields;
    }
    else {
		// Not replacing: the original fields first, then the added ones. Duplicates by name are
		// kept.
		ArrayList<FieldMetadata> reListMetadataFields = new ArrayList<FieldMetadata>();

		// add the original metadata
		if(this.m_cr.getMetadataFields()!=null)
			reListMetadataFields.addAll(m_cr.getMetadataFields());

		// add the modified metadata added by plug-in
		if(this.m_metadataFields!=null)
			reListMetadataFields.addAll(m_metadataFields);

		return (reListMetadataFields);
    }
  }


  //-------------------------------------------------------------------------
  //                        (  <acls> - Related Methods  )
  // Update Security ACL strings
  // <securitytext> variable

  /**
   * This is used to store the ACL information added by the plug-in.
   */
  private StringBuffer m_securityACLs;

  /**
   * Flags indicating whether the added ACL is to replace
   * the original.
   */
  private boolean m_replacingACLs;

  /**
   * Add the comma or whitespace separated ACLs to the ACLs of the document.
   *
   * @param aclList The ACLs to be added
   */
  public void addSecurityACLs(String aclList)  {
    if (aclList != null && aclList.length() != 0) {
		m_modified = true;
		// Commas, spaces and tabs all split entries, so "a, b\tc" yields "a,b,c".
		String delim = "[, \t]+";
		String acls[] = aclList.split(delim, -1);
		if (acls != null && acls.length != 0) {
			for(int i=0; i<acls.length; i++) {
				if (acls[i] != null) {
					acls[i] = acls[i].trim();
					// Empty pieces from leading or repeated separators are dropped.
					if (acls[i] != null && acls[i].length() != 0) {
						if (m_securityACLs == null) {
							m_securityACLs = new StringBuffer();
						}

						// Entries are always joined with a single comma, whatever the input
						// separator was.
						if (m_securityACLs.length() > 0) {
							m_securityACLs.append(",");
						}

						m_securityACLs.append(acls[i]);
					}
				}
			}
		}
    }
  }

  //-------------------------------------------------------------------------
  /**
   * Get the document's security ACLs.
   * 
   * @return The security ACLs
   */
  public String getSecurityACLs() {
    return ( m_cr.getSecurityACLs() );
  }

  /**
   * Overwrite the ACL string with the given one.
   *
   * @param aclList  string to be set to the document
   */
  public void setSecurityACLs(String aclList) {
		// The earlier additions are discarded first. A null or empty argument then leaves null,
		// which getNewSecurityACLs returns as no ACLs.
		m_securityACLs = null;
		m_replacingACLs = true;
		m_modified = true;
		addSecurityACLs(aclList);
  }

  /**
   * Get the new ACL strings of the document after processed by
   * the plug-in. In case that the plug-in has called <code>setSecurityACLs</code>,
   * the newly set string will completely replace 
   * any of the original fields, otherwise only the fields added by 
   * <code>addSecurityACLs</code> are appended to the original string.
   * <p>
   * This method is for the crawler to retrieve the new ACL string after the plug-in
   * has processed the document.
   *
   * @return The newly set new ACLs fields of the document.
   */
  public String getNewSecurityACLs()
  {
    if (m_replacingACLs) {
    	// Replacing: the original ACLs are not included.
    	return (m_securityACLs == null ? null : m_securityACLs.toString());
    }

    // not replacing the originals
    StringBuffer sb = new StringBuffer();
    String origACLs = m_cr.getSecurityACLs();
	// Null only when neither source has ACLs; an empty original string still returns "".
	if (origACLs == null && m_securityACLs == null) {
    	return null;
	}

	if (origACLs != null) {
		sb.append(origACLs);
	}

	if (m_securityACLs != null) {
		// The comma is added only when there is a non-empty original string before the additions.
		if (sb.length() > 0) {
			sb.append(",");
		}
		sb.append(m_securityACLs.toString());
	}
    return sb.toString();
  }

  //-------------------------------------------------------------------------
  //                        (  <link> - Related Methods  )
  // Update the list of outlinks
  // <link> variables

  /**
   * Arraylist of new added outlinks
   */
  private ArrayList<String> outLinkList;

  /**
   * Flags indicating whether the added outlinks is to replace
   * the original ones.
   */
  private boolean m_replacingOutLinks;

  /**
   * Add a new outlink to the CrawlRec.
   * Order is not reserved. Dup checking is not performed.
   *
   * @param link The newly added outlink.
   */
  public void addLink(String link) {
    if (link != null) {
		// create the arraylist if one does not exist
		if (outLinkList == null) {
			outLinkList = new ArrayList();
		}
		outLinkList.add(link);
		m_modified = true;
    }
  }

  /**
   * Get the outlinks extracted from the content of the document.
   * Dup checking is not performed.
   * 
   * @return The outlinks of the document.
   */
  public ArrayList<String> getLinks() {
    // Always returns a fresh list of URL strings, empty if the CrawlRec has no out-links, so
    // changes by the plug-in do not reach the crawler.
    ArrayList outLinks = new ArrayList();

    // get links stored in the CrawlRec
    ArrayList<CURL> crlinks = m_cr.getOutLinks();
    if(crlinks!=null){
      // add each outlink to links arraylist, without dup-checking
      for (int i=0; i<crlinks.size(); i++){
        CURL wl = (CURL)crlinks.get(i);
        outLinks.add(wl.toString());
      }
    }

    return (outLinks);
  }

  /**
   * Overwrite the arraylist of outlinks.
   *
   * @param urlList list of url to be set
   */
  public void setLinks(ArrayList<String> urlList){
    m_modified = true;
    setReplacingOutLinks(true);
    // The list is kept by reference, not copied. Null is stored as given, and getNewLinks then
    // returns null.
    outLinkList = urlList;
  }

  /**
   * Get the new arraylist of outlinks of the document. In case that the
   * plug-in has called <code>setLinks</code>,
   * the newly added outlinks will completely replace any of the original links,
   * otherwise only the links added by <code>addLink</code>
   * are added to the original list.
   * Duplicate links are not removed from the original list.
   * <p>
   * This method is for the crawler to retrieve the new list of outlinks
   * after the plug-in has processed the document.
   *
   * @return The newly set outlinks of the document.
   */
  public ArrayList getNewLinks(){
    // user has called setLinks and re-set out-links
    if (isReplacingOutLinks()){
      return outLinkList;
    }
    // user has not re-set out-links
    else {
      ArrayList tempList = m_cr.getOutLinks();

      // process the case that no outlinks has been fetched
      if(tempList==null){
		// No original links: returns only the added links, or null if none were added.
		return outLinkList;
      }

      // clone the original list.
      tempList = (ArrayList)tempList.clone();

      // append the ones added by user (if any) to the original list
      if(outLinkList!=null) {
		tempList.addAll(outLinkList);
      }

      return tempList;
    }
  }

  //-------------------------------------------------------------------------
  //                        (  <content> - Related Methods  )
  // Modify the document's content

  /**
   * Pointer to a byte array containing the new content of the document
   */
  private byte[] m_newContent;

  /**
   * Get the document content.
   *
   * @return The document content.
   */
  public byte[] getContent() {
    return m_cr.getContent();
  }

  /**
   * Replace the content of the document.
   *
   * @param content new content to be used.
   * @see #getContent
   */
  public void setContent(byte[] content){
    this.m_newContent = content;
    m_modified = true;
  }

  /**
   * Get the new content of the document after processed by
   * the plug-in.
   *
   * @return The newly set new content.
   */
  public byte[] getNewContent() {
    return (m_newContent);
  }
  
  //-------------------------------------------------------------------------
  //                        (  <content-type> - Related Methods  )
  // Modify the document's content type

  /**
   * Pointer to a string containing the new content type of the document
   */
  private String m_newContentType;
  
  /**
   * Get the MIME type of the document
   *
   * @return The MIME type of the document.
   */
  public String getContentType() {
  	return m_cr.getContentTypeLC();
  }

  /**
   * Replace the content type of the document.
   *
   * @param contentType the new content type to be used.
   * @see #getContentType
   */
  public void setContentType(String contentType){
  	this.m_newContentType = contentType;
  	m_modified = true;
  }

  /**
   * Get the new content type of the document after processed by
   * the plug-in.
   *
   * @return The newly set new content type.
   */
  public String getNewContentType() {
    return (m_newContentType);
  }

  //-------------------------------------------------------------------------
  //                        (  <encoding> - Related Methods )
  // Modify the document's encoding

  /**
   * Pointer to a string containing the new encoding of the document
   */
  private String m_newEncoding;

  /**
   * Get the character encoding of the document
   *
   * @return The encoding string of the document
   */
  public String getEncoding() {
    return m_cr.getEncoding();
  }
    
  /**
   * Set the encoding of the modified document.
   *
   * @param encoding new encoding to be associated with the document
   * @see #getEncoding
   */
  public void setEncoding(String encoding){
    m_newEncoding = encoding;
    m_modified = true;
  }

  /**
   * Gets the modified encoding of the document
   *
   * @return The modified encoding
   */
  public String getNewEncoding() {
    return (m_newEncoding);
  }

	//-------------------------------------------------------------------------
	//                        (  <language> - Related Methods )
	// Modify the document's language
	
	/**
	 * Pointer to a string containing the new language of the document
	 */
	private String m_newLanguage;

	/**
	 * Get the language of the document
	 * 
	 * @return The language of the document
	 */
	public String getLanguage() {
		return m_cr.getContentLanguage();
	}

	/**
	 * Set the language of the document
	 * This should be a 3-letter ISO 639-2 language code.
	 * (http://www.loc.gov/standards/iso639-2/englangn.html)
	 *
	 * @param language The new language code to be used
	 * @see #getLanguage
	 */	
	public void setLanguage(String language) {
		m_newLanguage = language;
		m_modified = true;
	}

	/**
	 * Gets the modified language of the document
	 *
	 * @return The modified language
	 */
	public String getNewLanguage() {
		return m_newLanguage;
	}
  
  //-------------------------------------------------------------------------
  //                        (  <HTTP> - Related Methods )

  /**
   * Get the header from the previous fetch operation
   * 
   * @return The HTTP header from the last fetch of the URL
   */
  public String getHTTPHeader() {
    return m_cr.getHTTPHeaderString();
  }

  //-------------------------------------------------------------------------
  //                        (  <Save> - Related Methods )

	/** Indicates if the document is to be saved */
	private Boolean m_newSave;

  /**
  * Returns <code>true</code> if the document is to be saved.
  */
  public boolean doSave(){
  	// Always true; the plug-in's choice is read through getNewSave.
  	return true;
  }

  /**
  * Set the "save" indicator for the document.
  */
  public void setSave(boolean save){
  	// Autoboxed, so null in getNewSave means setSave was never called.
  	m_newSave = save;
	m_modified = true;
  }

  /**
  * Get the new value of the "save" indicator.
  * The result is an object (not a primitive "boolean") so that
  * calling code can check whether it has been set or not.
  */
  public Boolean getNewSave() {
  	return (m_newSave);
  }

  //-------------------------------------------------------------------------
  //                        (  <modified> Methods )

  /**
  * This variable is used to indicate whether the plug-in has modified the document.
  */
  private boolean m_modified;

  /**
   * Indicates whether the plug-in has altered any modification attributes
   * for the document.
   * 
   * @return <code>true</code> if the document is to be modified,
   * <code>false</code> if the document information is unchanged
   */
  public boolean modified()
  {
    return (m_modified);
  }

  //-------------------------------------------------------------------------
  //                        (  <othersettings> - Related Methods )

  /**
   * Whether the outlinks set by the plug-in replace the original ones.
   */
  public synchronized boolean isReplacingOutLinks() {
    return this.m_replacingOutLinks;
  }

  /**
   * Sets whether the outlinks set by the plug-in replace the original ones.
   */
  private synchronized void setReplacingOutLinks(boolean b){
    m_replacingOutLinks = b;
  }


  //-------------------------------------------------------------------------
  //                        (  Properties )

	/** a list of other arbitrary settings */
	private HashMap<Object, Object> extProperties;

	/**
	* Retrieves the specified property (setting)
	*/
	public synchronized Object getProperties(String p) {
		if (extProperties == null) {
			return null;
		}
		return extProperties.get(p);
	}

	/**
	* Sets the specified property (setting)
	*/
	private synchronized void setInternalProperties(Object p, Object v) {
		if(extProperties == null) {
			extProperties = new HashMap<Object,Object>();
		}
		// Keys are compared with equals, so getProperties finds a String key set here.
		extProperties.put(p,v);
	}
}
