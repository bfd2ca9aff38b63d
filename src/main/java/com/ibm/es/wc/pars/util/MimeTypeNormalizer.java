/*
 * Maps MIME type strings and bare file extensions to one canonical MIME type per document format,
 * so callers can compare formats however they were reported. The private constructor fills the
 * table once, getInstance hands out the single instance, and getNormalizedMimeType does the
 * lookup. Lookups match the exact key, so case and a leading dot matter.
 */
package com.ibm.es.wc.pars.util;

import java.util.Hashtable;

/**
 * This lists the associations between actual MIME type (or file extension) and its normalized type.
 */
public class MimeTypeNormalizer 
{
	/**
	 * Keys are either full MIME types or extensions without a dot. Every canonical value is also a
	 * key that maps to itself, so normalizing an already normalized type returns it unchanged.
	 */
	Hashtable<String, String> mimeTypeNormalize = new Hashtable<String, String>();
	/**
	 * Created on the first getInstance call and then shared by every later caller.
	 */
	static MimeTypeNormalizer singleton = null;
	
	/**
	 * Private so that instances come only from getInstance; each put below adds one alias for a
	 * format.
	 */
	private MimeTypeNormalizer()
	{
	    mimeTypeNormalize.put("text/html", "text/html");
	    mimeTypeNormalize.put("htm", "text/html");
	    mimeTypeNormalize.put("html", "text/html");
	    mimeTypeNormalize.put("shtml", "text/html");
	    mimeTypeNormalize.put("xhtml", "text/html"); // xhtml
	    mimeTypeNormalize.put("asp", "text/html"); // asp
	    
	    mimeTypeNormalize.put("text/xml", "text/xml");
	    
	    mimeTypeNormalize.put("xml", "text/xml"); // xml
	    mimeTypeNormalize.put("xsl", "text/xml"); // xsl
	
	    /* mime types for lotus Freelance */
	    mimeTypeNormalize.put("application/vnd.lotus-freelance", "application/vnd.lotus-freelance");
	    // Vendor and x- variants of a type are folded onto one value, e.g.
	    // "application/x-freelance" and "prz" both yield "application/vnd.lotus-freelance".
	    mimeTypeNormalize.put("application/x-freelance", "application/vnd.lotus-freelance");
	    mimeTypeNormalize.put("prz", "application/vnd.lotus-freelance");
	    mimeTypeNormalize.put("pre", "application/vnd.lotus-freelance");
	    
	    /* mime types for lotus 123 */
	    mimeTypeNormalize.put("application/x-lotus-123", "application/x-lotus-123");
	    mimeTypeNormalize.put("application/lotus-123", "application/x-lotus-123");
	    mimeTypeNormalize.put("application/vnd.lotus-1-2-3", "application/x-lotus-123");
	    mimeTypeNormalize.put("application/x-123", "application/x-lotus-123");
	    // Putting a key that is already present replaces its value; here the value is the same, so
	    // the table does not change.
	    mimeTypeNormalize.put("application/x-lotus-123", "application/x-lotus-123");
	    mimeTypeNormalize.put("application/x-lotus123", "application/x-lotus-123");
	    mimeTypeNormalize.put("123", "application/x-lotus-123");
	    /* mime types for lotus Wordpro */
	    mimeTypeNormalize.put("application/vnd.lotus-wordpro", "application/vnd.lotus-wordpro");
	    mimeTypeNormalize.put("application/x-lotuswordpro", "application/vnd.lotus-wordpro");
	    mimeTypeNormalize.put("application/x-wordpro", "application/vnd.lotus-wordpro");
	    mimeTypeNormalize.put("lwp", "application/vnd.lotus-wordpro");
	   
	    /* mime type for RTF */
	    mimeTypeNormalize.put("application/rtf", "application/rtf");
	    mimeTypeNormalize.put("application/x-rtf", "application/rtf");
	    mimeTypeNormalize.put("text/rtf", "application/rtf");
	    mimeTypeNormalize.put("text/richtext", "application/rtf");
	    mimeTypeNormalize.put("rtf", "application/rtf");

	    mimeTypeNormalize.put("application/x-msexcel", "application/x-msexcel");
	    mimeTypeNormalize.put("application/vnd.ms-excel", "application/x-msexcel");
	    mimeTypeNormalize.put("application/msexcel", "application/x-msexcel");
	    mimeTypeNormalize.put("application/excel", "application/x-msexcel");
	    mimeTypeNormalize.put("application/x-excel", "application/x-msexcel");
	    mimeTypeNormalize.put("xls", "application/x-msexcel");
	    
	    mimeTypeNormalize.put("application/msword", "application/msword");
	    mimeTypeNormalize.put("doc", "application/msword");
	    
	    mimeTypeNormalize.put("application/x-mspowerpoint", "application/x-mspowerpoint");
	    mimeTypeNormalize.put("application/vnd.ms-powerpoint", "application/x-mspowerpoint");
	    mimeTypeNormalize.put("application/mspowerpoint", "application/x-mspowerpoint");
	    mimeTypeNormalize.put("application/powerpoint", "application/x-mspowerpoint");
	    mimeTypeNormalize.put("ppt", "application/x-mspowerpoint");
	    mimeTypeNormalize.put("pps", "application/x-mspowerpoint");
	    
	    mimeTypeNormalize.put("application/postscript", "application/postscript");
	    mimeTypeNormalize.put("ps", "application/postscript");

	    mimeTypeNormalize.put("application/pdf", "application/pdf");
	    mimeTypeNormalize.put("pdf", "application/pdf");
	    
	    mimeTypeNormalize.put("text/plain", "text/plain");
	    mimeTypeNormalize.put("txt", "text/plain");
	    
	    mimeTypeNormalize.put("application/x-js-taro", "application/x-js-taro");
	    mimeTypeNormalize.put("application/x-js-jtdx-taro", "application/x-js-taro");
	    mimeTypeNormalize.put("jxw", "application/x-js-taro");
	    mimeTypeNormalize.put("jsw", "application/x-js-taro");
	    mimeTypeNormalize.put("jtw", "application/x-js-taro"); // jtw
	    mimeTypeNormalize.put("jaw", "application/x-js-taro");
	    mimeTypeNormalize.put("juw", "application/x-js-taro");
	    mimeTypeNormalize.put("jbw", "application/x-js-taro");
	    mimeTypeNormalize.put("jvw", "application/x-js-taro");
	    mimeTypeNormalize.put("jfw", "application/x-js-taro");
	    mimeTypeNormalize.put("jtt", "application/x-js-taro"); // jtt
	    mimeTypeNormalize.put("jtd", "application/x-js-taro"); // jtd
	    mimeTypeNormalize.put("jttc", "application/x-js-taro"); // jttc
	    mimeTypeNormalize.put("jtdc", "application/x-js-taro"); // jtdc
	    mimeTypeNormalize.put("jtdx", "application/x-js-taro"); // jtdx
	    
	    mimeTypeNormalize.put("news", "news");
	    mimeTypeNormalize.put("application/*", "application/*");
	}
	
	public static MimeTypeNormalizer getInstance()
	{
		// Builds the table only on the first call; later calls skip construction and return the
		// same object.
		if (singleton == null)
		{
			singleton = new MimeTypeNormalizer();
		}
		return singleton;
	}
	
	/**
	 * Returns the canonical type, or null when the key is absent. For example, "htm" gives
	 * "text/html", but "HTM" or ".htm" give null. A null argument makes Hashtable.get throw
	 * NullPointerException.
	 */
	public String getNormalizedMimeType(String a_mimetype)
	{
	    if(mimeTypeNormalize.get(a_mimetype) != null)
	      return mimeTypeNormalize.get(a_mimetype);
	    else
	    {
	    	// Null signals an unknown type rather than returning the input unchanged.
	    	return null;
	    }
	}
	

}
