/*
 * Holds one crawled page's URL, bytes and flags, plus values read once from a CrawlRec in the
 * constructor, so later stages need no CrawlRec. The constructor is the only place in this class
 * that assigns the private fields. SIAPDocumentCreator reads them through the synchronized getters
 * to build an index document.
 */
package com.ibm.es.wc.rds;

import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.sql.CrawlRec;

import java.util.List;

/**
 * Request object; 1 crawled page.
 *
 */
public class RDSRequest extends WCRequest {

	public short m_httpCode;

	private String m_urlString;

	/**
	 * Stores the caller's array as passed, not a copy, so later changes to that array show here.
	 */
	public byte[] m_data;
	public int m_flags;

	private String crawlerName;
	private String crawlerID;
	/**
	 * SIAPDocumentCreator treats this as seconds and multiplies it by 1000 to build a Date.
	 */
	private long dateOfCommonMeta;
	private String contentLanguage;
	private String contentTypeMetaData;
    private String securityMetadata;
	private List metadataFields;
	private short newHTTPStatus;
	private boolean isContentLanguageKnown;
	private boolean isTruncated;
	private String knownCharset;
	private String  charset;
	
	/**
	 * CONSTRUCTOR
	 * @param crawlRec Contains critical info to write through to the DiscoveryServer
	 * @param urlString URL of the page to be written
	 * @param data Data of the page to be written
	 * @param pageFlags Page flags
	 */
    public RDSRequest( CrawlRec crawlRec, String urlString, 
    				   byte[] data, int pageFlags ) {
    	m_urlString = urlString;
    	m_data = data;
    	m_flags = pageFlags;
    	
    	// store info from the crawlRec that we need...
    	newHTTPStatus = crawlRec.getNewHTTPStatus();
    	crawlerName = crawlRec.getCrawlerName();
    	crawlerID = crawlRec.getCrawlerID();
    	dateOfCommonMeta = crawlRec.getDateOfCommonMeta();
    	contentLanguage = crawlRec.getContentLanguage();
    	contentTypeMetaData = crawlRec.getContentTypeMetaData();
        securityMetadata = crawlRec.getSecurityMetadata();
        // Keeps whatever list reference getMetadataFields returns; no copy is made here, so it is
        // shared with the CrawlRec's result.
        metadataFields= crawlRec.getMetadataFields();
        isContentLanguageKnown = crawlRec.isContentLanguageKnown();
        isTruncated = crawlRec.isTruncated();
        charset = crawlRec.getCharset();
        knownCharset = crawlRec.getKnownCharset();
    }
    
    synchronized public String getContentLanguage() {
		return contentLanguage;
	}
    
	synchronized public String getContentTypeMetaData() {
		return contentTypeMetaData;
	}
    
	synchronized public String getCrawlerID() {
		return crawlerID;
	}
    
	synchronized public String getCrawlerName() {
		return crawlerName;
	}
    
	synchronized public long getDateOfCommonMeta() {
		return dateOfCommonMeta;
	}
    
	synchronized public List getMetadataFields() {
		return metadataFields;
	}
    
	synchronized public String getSecurityMetadata() {
		return securityMetadata;
	}
    
	synchronized public short getNewHTTPStatus() {
		return newHTTPStatus;
	}
	
	synchronized public boolean isContentLanguageKnown() {
		return isContentLanguageKnown;
	}
	
	synchronized public boolean isTruncated() {
		return isTruncated;
	}
	
	synchronized public String getCharset() {
		return charset;
	}
	
	synchronized public String getKnownCharset() {
		return knownCharset;
	}
	
    /**
     * The request names its own class as its handler, unlike requests that point to a separate
     * handler class.
     */
    public Class getHandlerClass() {
    	return RDSRequest.class;
    }

    synchronized public String getUrlString() {
		return m_urlString;
	}
    
}
