package com.ibm.es.wc.pi;

import java.util.ArrayList;

// Interface PostparsePluginArg1

//-----------------------------------------------------------------------------
/**
 * PostparsePluginArg1 Interface
 * <p> 
 * Get and set methods for document content, metadata fields, and security ACLs are defined.
 *
 * @see com.ibm.es.wc.pi.PostparsePluginArg
 * @see com.ibm.es.wc.pi.PostparsePlugin#processDocument(PostparsePluginArg[])
 */
public interface PostparsePluginArg1 extends PostparsePluginArg
{
  /**
   * Get the URL of the postparse document
   *
   * @return The URL of the postparse document.
   */
  public String getURL();

  /**
   * Get the security ACLs of the document as crawled.
   * 
   * @return The security ACLs of the document.
   * @see #addSecurityACLs
   */
  public String getSecurityACLs();

  /**
   * Add security ACLs information related to the protected area.
   * If the ACL string exists for the document, the system will
   * use both the existing ACLs and the ones added.
   * 
   * @param acls Security ACLs to be protected.
   * @see #setSecurityACLs
   */
  public void addSecurityACLs(String acls);

  /**
   * Set the new ACL string to be used to update the document.
   * Use <code>setSecurityACLs(null)</code> to delete the ACLs without
   * replacing new one. 
   * 
   * @param acls The new ACL string to be used, or delete the 
   * ACL if null.
   * @see #addSecurityACLs
   */
  public void setSecurityACLs(String acls);

  /**
   * Add a metadata field to the document.
   * If the metadata field with the same name has been added before,
   * or the one that the crawler has extracted from the document,
   * the system will keep both one and the added one to the document.
   * To replace any of the fields, use <code>setMetadataFields</code>
   * instead.
   *
   * @param metadata The metadata to be added to the document.
   */
  public void addMetadataField(FieldMetadata metadata);

  /**
   * Get the metadata fields extracted from the document.
   *
   * @return The metadata fields extracted from the document.
   */
  public ArrayList<FieldMetadata> getMetadataFields();

  /**
   * Replace metadata fields in the document.
   * The added fields will completely replace any of the 
   * metadata to the same document. Otherwise, use
   * <code>addMetadataField</code> instead.
   *
   * @param fields The new metadata fields to the document.
   */
  public void setMetadataFields(ArrayList<FieldMetadata> fields);

  /**
   * Get the document content
   *
   * @return The document content.
   */
  public byte[] getContent();

  /**
   * Replace the content of the document.
   * 
   * @param content The new content to be used.
   * @see #getContent
   */
  public void setContent(byte[] content);

  /**
   * Get the MIME type of the document
   *
   * @return The MIME type of the document.
   */
  public String getContentType();

  /**
   * Replace the content type of the document.
   * Use <code>setContentType(null)</code> to delete
   * the content type.
   * 
   * @param contentType The new content type to be used.
   * @see #getContentType
   */
  public void setContentType(String contentType);

  /**
   * Get the character encoding of the initial version of document content
   *
   * @return The character encoding of the initial version of document content
   */
  public String getEncoding();

  /**
   * Sets the encoding of the new document content
   *
   * @param encoding The encoding of the new document content
   */
  public void setEncoding(String encoding);

  /**
   * Retrieve the HTTP Header for the document
   */
  public String getHTTPHeader();

  /**
   * Get the language of the document
   * 
   * @return The language of the document
   */
  public String getLanguage();

  /**
   * Set the language of the document
   * This should be a 3-letter ISO 639-2 language code.
   * (http://www.loc.gov/standards/iso639-2/englangn.html)
   *
   * @param language The new language code to be used
   * @see #getLanguage
   */
  public void setLanguage(String language);

  /**
   * Returns the <code>true</code> if the document is to be saved.
   */
  public boolean doSave();

  /**
   * Set the value to indicate whether the document is to be saved.
   */
  public void setSave(boolean save);

  /**
   * Adds an out-link to the document
   */
  public void addLink(String link);

  /**
   * Get all out-links in the document
   */
  public ArrayList<String> getLinks();

  /**
   * Replaces all out-links in the document
   */
  public void setLinks(ArrayList<String> newLinks);

  /**
   * Returns any value that might have been set for the specified property
   */
   public Object getProperties(String p);

}
