package com.ibm.es.wc.pars.doc;

import com.ibm.es.wc.pars.util.ReusableString;

import java.util.Iterator;

/**
 * Holds the results of parsing, the parsed document has the main body,
 * parameterized body, titles, url links etc.
 */
public interface ParsedDocument {

	/**
	 * Upper bound in characters on the text gathered by getRawText(); a fragment that would exceed
	 * it is left out whole.
	 */
	public int MAX_DOC_SIZE = 1000000;

	/**
	 * Returns the main body fragments.
	 * 
	 * @return Iterator to iterate over main body fragments of a parsed document.
	 */
	Iterator fragements();

	/**
	 * Returns the fields of this document.
	 * 
	 * @return fields for the this document.
	 */
	Iterator fields();

	/**
	 * 
	 * @return parametric fields, or null if there are none
	 */
	Iterator parametricFields();

	/**
	 * Returns url links present in a parsed document. If the document does not
	 * contain any link hrefes, the return will have empty link list.
	 * <p>
	 * When the document contains url link it is upto the crawler to decide if the
	 * link is relative to the base url or not. If url path is relative, it is the
	 * crawler's responsibility to resolve it using the base url for the document.
	 * 
	 * @return link list.
	 */
	Iterator links();

	/**
	 * Returns title of a parsed document, or the fall back title if no title
	 * is set.
	 * 
	 * @return title for the document
	 */
	String getTitle();

	/**
	 * Set title for this document. 
	 * @param title the title
	 */
	void setTitle(String title);
	
	/**
	 * Returns the "base" for the resources referred through relative url links from
	 * this parsed document. base is typically the full path of the directory that
	 * contains this document, unless the document contains a BASE tag or other
	 * similar mechanism to explicitly define a separately specified "base".
	 * 
	 * @return Base URL of the document.
	 */
	String getBase();

	/**
	 * Get the encoding for this document, the bytes in prasedDocument have already
	 * been converted to that using this encoding.
	 * 
	 * @return the encoding used from this document
	 */
	String getEncoding();

	/**
	 * Gets the language used for this document
	 * 
	 * @return the language code. Returns "en" if language code is not available.
	 */
	String getLanguage();

	/**
	 * 
	 * Get the contentType , if it is not found, return null
	 * 
	 * @return String, the contentType
	 */
	String getContentType();

	/**
	 * For HTML parsed document, it is used to return the redirect url. Returns
	 * null if none
	 * 
	 * @return String, the redirect url ,null if none
	 */

	String getRedirectURL();

	/**
	 * get the raw Text of document, limited to MAX_DOC_SIZE characters
	 * 
	 * @return ReusableString object, consisting a reference to the raw text and
	 *         operators of that object
	 * 
	 */
	ReusableString getRawText();

	/**
	 * Returns the date of the document.
	 * 
	 * @return the date
	 */

	long getDate();

}
