package com.ibm.es.wc.sql;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.XMLTagger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.arc.ArchiveRules;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.http.HTTPCategory;
import com.ibm.es.wc.http.HTTPStatus;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.pars.doc.Link;
import com.ibm.es.wc.pars.html.RSSItem;
import com.ibm.es.wc.pi.FieldMetadata;
import com.ibm.es.wc.pi.PluginManager;
import com.ibm.es.wc.pi.PostparsePlugin;
import com.ibm.es.wc.pi.PostparsePluginArg;
import com.ibm.es.wc.pi.PostparsePluginArg1Impl;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.util.Hash32;
import com.ibm.es.wc.util.UnixTime;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;

public class CrawlRec 
{
	
	private static com.ibm.es.crawler.utilities.logging.Logger logger=LogManager.instance().getLogger(CrawlRec.class);

	/** Smallest possible maximum length of a URL string */
	public static final int S_RDS_MAX_URISTRING_LENGTH = 1024;
	/* MT: statics are const after initialization*/
	private static final SimpleDateFormat s_hdfParser1 = new SimpleDateFormat("EEE, dd-MMM-yy HH:mm:ss Z");
	private static final SimpleDateFormat s_hdfParser2 = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss Z");
	private static final SimpleDateFormat s_hdfParser3 = new SimpleDateFormat("EEE, dd-MMM-yy HH:mm:ss Z", Locale.ENGLISH);
	private static final SimpleDateFormat s_hdfParser4 = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss Z", Locale.ENGLISH);

	// the known encoding respects if the parser finds an encoding
	// while the encoding is the stored encoding which may be set by the default
	private String m_knownCharset;
	private String m_charset;
	
	private String m_charsetOfHTTPHeader; //Content-Type in HTTP header
	private String m_charsetOfMetaHeader; // Content-Type in HTML's META
	
	private String m_encoding = Config.instance().getDefaultCodePage();
	private boolean m_encodingKnown = !Config.instance().getAutoCodePageDetect();

	/* This field signifies if the encoding is overwritten by the plug-in */
	private boolean isEncodingOverwrittenByPlugin;
	
	/* Last modified date taken from the HTTP header. */
	private int m_lastModifiedDate;

	private boolean m_truncated; 
	
	/* This field signifies if the outlinks are changed by the plug-in */
	private boolean isOutLinkUpdated;

	/** record interval of rss feed */
	private int m_updateBase = -1;
	private int m_recrawlInterval = -1;
	
	/** version number of rss feed  */
	private double feedVersion = -1;

	/** decide published date of rss feed */
	private static final int PUB_DATE_DEFAULT_VALUE = -1;
	
	private static final String INVALID_DOC_OUTLINK = "doc outlink";

	private String s_SkipDays;
	private String s_SkipHours;

	public CrawlRec()
	{
		// This goes through the setter so that the global ACLs are re-tokenized when separator
		// handling is on.
		if ( Config.instance().getGlobalSecurityACLs() != null )
			// Setter may do checks (for separator).
			setSecurityACLs( Config.instance().getGlobalSecurityACLs() );

		m_writeRDS = true;
	}
	public String toString()
	{
		StringBuffer sb = new StringBuffer(64);
		sb.append("CrawlRec(").append(m_inetSocketAddress).append(",").append(m_url).append(")");
		return new String(sb);
	}

	public void setURL(CURL url) { m_url = url; }
	public CURL getURL() { return m_url; }
	private CURL m_url;
	
	public void setBaseURL(CURL baseURL) { m_baseURL = baseURL; }
	public CURL getBaseURL() { return m_baseURL; }
	private CURL m_baseURL;
	
	private CURL m_redirectURL;
	
	public void setRedirectURL(CURL redirectURL)
	{
		// Invalid URLs are ignored silently, so the previous redirect URL stays in place. null
		// clears it.
		if(redirectURL == null || redirectURL.isValid())
		{
			m_redirectURL = redirectURL;
		}
	}
	public CURL getRedirectURL()
	{
		return m_redirectURL;
	}

	// Downstream URL if found; only valid URLs or null are accepted
	private CURL m_downstreamURL;
	public void setDownstreamURL( CURL downstreamURL )
	{
		if (downstreamURL == null || downstreamURL.isValid()) {
			m_downstreamURL = downstreamURL;
		}
	}
	public CURL getDownstreamURL()
	{
		return m_downstreamURL;
	}

	
	private InetSocketAddress m_inetSocketAddress;
	public void setInetSocketAddress(InetSocketAddress inetSocketAddress) { m_inetSocketAddress = inetSocketAddress; }
	public InetSocketAddress getInetSocketAddress() { return m_inetSocketAddress; }

	private String m_httpBasicProxyAuthorizationCredential;
	public void setHTTPBasicProxyAuthorizationCredential(String s) { m_httpBasicProxyAuthorizationCredential = s; }
	public String getHTTPBasicProxyAuthorizationCredential() { return m_httpBasicProxyAuthorizationCredential; }
	
	private IntDatum m_creationDate = new IntDatum();
	public void setCreationDate(int creationDate) { m_creationDate = new IntDatum(creationDate); }
	public void setCreationDate(int creationDate, boolean creationDateChanged) { m_creationDate = new IntDatum(creationDate, creationDateChanged); }
	public int getCreationDate() { return m_creationDate.getDatum(); }

	/**
	 * Last crawl attempt date.
	 */
	private IntDatum m_crawlDate = new IntDatum();
	public void setCrawlDate(int crawlDate) { m_crawlDate = new IntDatum(crawlDate); }
	public void setCrawlDate(int crawlDate, boolean crawlDateChanged) { m_crawlDate = new IntDatum(crawlDate, crawlDateChanged); }
	public int getCrawlDate() { return m_crawlDate.getDatum(); }

	private IntDatum m_oldCrawlIntervalSec = new IntDatum();
	public void setOldCrawlIntervalSec(int i) { m_oldCrawlIntervalSec = new IntDatum(i); }
	public void setOldCrawlIntervalSec(int i, boolean b) { m_oldCrawlIntervalSec = new IntDatum(i, b); }
	public int getOldCrawlIntervalSec() { return m_oldCrawlIntervalSec.getDatum(); }

	private ShortDatum m_newHTTPStatus = new ShortDatum((short)0);
	public void setNewHTTPStatus(int i) { m_newHTTPStatus = new ShortDatum((short)i); }
	public void setNewHTTPStatus(int i, boolean b) { m_newHTTPStatus = new ShortDatum((short)i, b); }
	public short getNewHTTPStatus() { return m_newHTTPStatus.getDatum(); }

	private ShortDatum m_oldHTTPStatus = new ShortDatum((short)0);
	public void setOldHTTPStatus(int i) { m_oldHTTPStatus = new ShortDatum((short)i); }
	public void setOldHTTPStatus(int i, boolean b) { m_oldHTTPStatus = new ShortDatum((short)i, b); }
	public short getOldHTTPStatus() { return m_oldHTTPStatus.getDatum(); }

	/**
	 * The status count starts at 1, unlike the statuses and fingerprints, which start at 0.
	 */
	private ShortDatum m_httpStatusCount = new ShortDatum((short)1);
	public void setHTTPStatusCount(int count) { m_httpStatusCount = new ShortDatum((short)count); }
	public void setHTTPStatusCount(int count, boolean b) { m_httpStatusCount = new ShortDatum((short)count, b); }
	public short getHTTPStatusCount() { return m_httpStatusCount.getDatum(); }

	private IntDatum m_newFingerprint = new IntDatum();

	/**
	 * This method generate a new fingerprint by hashing the content,
	 * URL, caching-related meta-data, etc.
	 * It must be called after the metadata fields are set,
	 * the set of fields may be extended (if plug-in is used).
	 */
	public void generateNewFingerprint()
	{
		// The metadata fields are hashed in list order, so reordering the same fields changes the
		// fingerprint.
		StringBuffer xs = new StringBuffer(64);
		for (int i = 0; i < m_metadataFields.size(); i++) {
			FieldMetadata field = m_metadataFields.get(i);
			// The Date field is left out, so that a document whose Date value changed
			// without any modification keeps its fingerprint.
			if("Date".equals(field.getFieldName())==false){
				xs.append(field.getValue());
				xs.append(field.getResolveConflict());
				xs.append(field.isAsMetadata());
				xs.append(field.isContent());
				xs.append(field.isFieldSearchable());
				xs.append(field.isParametricSearchable());
				xs.append(field.isSearchable());
				xs.append(field.isSortable());
				xs.append(field.isExactMatch());
			}
		}
		// Besides the content, the hash covers the URL, status, language, content type, security
		// metadata, charsets and the index/follow flags. A change in any of them gives a new
		// fingerprint.
		xs.append(m_url);
		xs.append(getNewHTTPStatus());
		xs.append(m_contentLanguage);
		xs.append(m_contentTypeLC);
		xs.append(m_securityMetadata);
		xs.append(m_contentLanguageKnown);
		xs.append(m_knownCharset);
		xs.append(getCharset());
		xs.append(m_noFollow);
		xs.append(m_noIndex);
		// getBytes() uses the platform default charset, so the same record can hash differently on
		// machines with different default charsets.
		byte[] xsbytes = xs.toString().getBytes();

		// Precondition: m_content must be non-null here, otherwise this line throws.
		// _generateMetadata checks for null before calling.
		byte[] combined = new byte[xsbytes.length+m_content.length];
		System.arraycopy(xsbytes,0,combined,0,xsbytes.length);
		System.arraycopy(m_content,0,combined,xsbytes.length,m_content.length);
		int fingerprint = new Hash32(combined).intValue();
		m_newFingerprint = new IntDatum(fingerprint);
	}
	public void setNewFingerprint(int i) { m_newFingerprint = new IntDatum(i); }
	public void setNewFingerprint(int i, boolean b) { m_newFingerprint = new IntDatum(i, b); }
	public int getNewFingerprint() { return m_newFingerprint.getDatum(); }

	private IntDatum m_oldFingerprint = new IntDatum();
	public void setOldFingerprint(int i) { m_oldFingerprint = new IntDatum(i); }
	public void setOldFingerprint(int i, boolean b) { m_oldFingerprint = new IntDatum(i, b); }
	public int getOldFingerprint() { return m_oldFingerprint.getDatum(); }

	private byte[] m_content;
	public void setContent(byte[] content) { m_content = content; }
	public byte[] getContent() { return m_content; }

	private Header[] m_httpHeaders;
	public void setHTTPHeaders(Header[] httpHeaders) { m_httpHeaders = httpHeaders; }
	public Header[] getHTTPHeaders() { return m_httpHeaders; }

	public String getHTTPHeaderString(){
		if (m_httpHeaders==null) return null;
		StringBuilder sb = new StringBuilder();
		for (Header h : m_httpHeaders){
			sb.append(h).append('\n');
		}
		return sb.toString();
	}

	/** When true, content is incomplete (truncated). */
	public void setTruncated(boolean truncated) { m_truncated = truncated; }
	public boolean isTruncated() { return m_truncated; }

	private boolean m_compressed;
	public void setCompressed(boolean compressed) { m_compressed = compressed; }
	public boolean isCompressed() { return m_compressed; }

	/** Remember to set to lowercase */
	private String m_contentTypeLC;
	/**
	 * The content type is stored in lower case, because isHTTPDocument and the fingerprint compare
	 * the stored string.
	 */
	public void setContentTypeLC(String contentType) { m_contentTypeLC = (contentType==null) ? null : contentType.toLowerCase(); }
	public String getContentTypeLC() { return m_contentTypeLC; }
	public String getContentTypeMetaData() {
		if (m_contentTypeLC == null) return "";
		return m_contentTypeLC;
	}

	public void setEncoding(String enc) {
		if(enc!=null)
		{
			m_encoding = enc;		
		}
	}
	public String getEncoding() { return m_encoding;}

	public void setEncodingKnown(boolean known) {
		m_encodingKnown = known;
	}
	public boolean isEncodingKnown() { return m_encodingKnown; }

	/**
	 * A null iterator with urlsGotEncoded false leaves the existing list in place. With true it
	 * empties the list.
	 */
	public void setOutLinks(Iterator iterator, boolean urlsGotEncoded)
	{
		CURL baseURL = getBaseURL();
		if ( baseURL == null || !baseURL.isValid() )
			baseURL = getURL();

		if ( baseURL == null || !baseURL.isValid() ) {
            Object[] js;
            if(baseURL == null){
            	 Object[] temp = {"base", null, getURL()};
            	 js = temp;
            }
            else{
               Object[] temp = {"base", baseURL.toString(), getURL()};
                js = temp; 
            }
			Message msg = new Message(1073743474, 67113775, js);
			logger.info(msg);
		}

		// When urlsGotEncoded is true a new list is started instead of extending the current outlinks
		ArrayList<CURL> outLinks = (urlsGotEncoded) ? ( new ArrayList<CURL>()) : outLinkList;

		// Links, Strings, RSSItems and CURLs are accepted. Other object types are ignored
		// silently. Duplicates are removed with contains(), so the cost grows with the square of
		// the list size.
		Object o;

		while ( iterator!=null && iterator.hasNext() ) {
			o = iterator.next();

			if (o instanceof Link) {
				Link href = (Link) o;
				if (!href.isFollowed()) {
					continue;
				}
				// Links marked as not followed are skipped. Only Link and RSSItem hrefs are
				// trimmed, plain Strings are used as given.
				outLinks = addOutLink(href.getRelativeAddress().trim(), baseURL, PUB_DATE_DEFAULT_VALUE, outLinks);
				
			}else if (o instanceof String) {

				outLinks = addOutLink((String) o, baseURL, PUB_DATE_DEFAULT_VALUE, outLinks);
			}
			else if (o instanceof RSSItem) {
				RSSItem rssitem = (RSSItem)o;
				String link = rssitem.getLink().getRelativeAddress().trim();
				outLinks = addOutLink(link, baseURL, rssitem.getPubDate(), outLinks);
				if (logger.wouldLog(8)) {
					logger.debug(1073743474, "rss link = " +link + ", for " + m_url.toString());
					logger.debug(1073743474, "rss pub date = " + rssitem.getPubDate() + ", for " + m_url.toString());
				}
			}
			else if (o instanceof CURL) {

				CURL outlink= (CURL) o;
				
				if(outlink.isValid())
				{
					// The list is created only when a first link is added, so an outlink list
					// stays null until then.
					if (outLinks == null)
					{
						outLinks = new ArrayList<CURL>();
					}
					if(!outLinks.contains(outlink))
					{
						outLinks.add(outlink);
					}
				}
				else
				{
					String[] obs = new String[]{INVALID_DOC_OUTLINK,outlink.toString(),m_url.toString()};
					Message msg = new Message(1073743474, 67113775, obs);
					logger.info(msg);
				}
					
			}
		}

		outLinkList = outLinks;
	}
	/**
	 * An empty or null href changes nothing and may return a null list. Every other href makes
	 * sure a list exists, even if the href turns out to be invalid.
	 */
	private ArrayList<CURL> addOutLink(String href, CURL baseURL, int pubDate, ArrayList<CURL> outLinks)
	{
		CURL link;
		if (href!=null && href.length()>0) {
			if(outLinks == null){
				outLinks = new ArrayList<CURL>();
			}
			link = new CURL(href);
			if ( !link.isValid() // that is, generic absolute invalid, not just invalid http scheme
					&& link.mayBeRelative()
					&& baseURL != null
					&& baseURL.isValid() )
				link = new CURL(baseURL, href);
			if ( link.isValid() ) {
				// The publication date is set only on the first occurrence of a link. A later
				// duplicate with a different date is dropped.
				if (!outLinks.contains(link))
				{
					link.setPubDate(pubDate);
					outLinks.add(link);
				}
			}
			else {
				String[] obs = new String[]{INVALID_DOC_OUTLINK,href,m_url.toString()};
				Message msg = new Message(1073744768, 67113775, obs);
				logger.info(msg);
			}
		}
		
		return outLinks;
	}
	private ArrayList<CURL> outLinkList;
	public ArrayList<CURL> getOutLinks() { return outLinkList; }

	private String m_securityACLs;
	public void addSecurityACLs(String aacls)
	{
		// Null or empty input leaves the current ACLs unchanged.
		if ( aacls == null || aacls.length() == 0 )
			return;

		if ( Config.instance().isSeparatorUsedForSecurityTokens() ) {
			StringBuffer acls = new StringBuffer();
			if ( m_securityACLs != null )
				acls.append( m_securityACLs );

			// Assume space + comma as separators;
			// there may be even others possible, specially "DC=" or "CN=" fields
			String[] tokens = aacls.split( "[, \t]+", -1 );
			// Example with separator ";": "a, b\tc" added to "x" gives "x;a;b;c". Tokens are split
			// on commas, spaces and tabs, and empty tokens are skipped.
			if ( tokens == null || tokens.length == 0 )
				return;

			for ( int i = 0; i < tokens.length; i++ )
				if ( tokens[i] != null ) {
					tokens[i] = tokens[i].trim();
					if ( tokens[i] != null && tokens[i].length() != 0 ) {
						if ( acls.length() > 0 )
							acls.append( Config.instance().getSeparatorForSecurityTokensInMetadata() );
						acls.append( tokens[i] );
					}
				}

			// If no token survives and there were no earlier ACLs, the value stays as it was,
			// possibly null.
			if ( acls.length() > 0 )
				m_securityACLs = new String( acls );
		}
		else {
			// Without separator handling the input is appended as it is, and only a separator is
			// put between the old and the new value.
			StringBuffer acls = new StringBuffer();
		
			if ( m_securityACLs != null )
				acls.append( m_securityACLs );
			
			if ( acls.length() > 0 )
				acls.append( Config.instance().getSeparatorForSecurityTokensInMetadata() );

			acls.append( aacls );

			m_securityACLs = new String( acls );
		}
	}
	public String getSecurityACLs() { return m_securityACLs; }
	public void setSecurityACLs(String s)
	{
		// With separator handling, setting the ACLs means clearing them and re-tokenizing the
		// input. So null or empty input ends with null ACLs.
		if ( Config.instance().isSeparatorUsedForSecurityTokens() ) {
			m_securityACLs = null;
			addSecurityACLs( s );
		}
		else
			m_securityACLs = s;
	}

	private boolean m_noIndex;
	public void setNoIndex(boolean b) { m_noIndex = b; }
	public boolean isNoIndex() { return m_noIndex; }

	private boolean m_noFollow;
	public void setNoFollow(boolean b) { m_noFollow = b; }
	public boolean isNoFollow() { return m_noFollow; }

	private String m_cccCountry;
	public void setCCCCountry(String s) { m_cccCountry = s; }
	public String getCCCCountry() { return m_cccCountry; }

	private String m_cccRegion;
	public void setCCCRegion(String s) { m_cccRegion = s; }
	public String getCCCRegion() { return m_cccRegion; }

	private String m_contentLanguage = Config.instance().getDefaultLanguage();
	// Only the first entry of a comma-separated language list is kept
	public void setContentLanguage(String s) {
		// s must not be null. Example: "en-US, de" keeps "en-US".
		int commaIndex=s.indexOf(',');
		if(commaIndex>=0){
			m_contentLanguage = s.substring(0, commaIndex).trim();
        }else {
        	m_contentLanguage = s.trim();
        }
    }

	public String getContentLanguage() { return m_contentLanguage; }

	private boolean m_contentLanguageKnown = !Config.instance().getAutoLanguageDetect();
	public void setContentLanguageKnown(boolean b) { m_contentLanguageKnown = b; }
	public boolean isContentLanguageKnown() { return m_contentLanguageKnown; }

	private int m_serverDate;
	public void setServerDate(String serverDate) { m_serverDate = _parseDateString(serverDate, "server-date"); }
	public int getServerDate() { return m_serverDate; }

	private int m_expirationDate;
	public void setExpirationDate(String expirationDate) { m_expirationDate = _parseDateString(expirationDate, "expiration-date"); }
	public int getExpirationDate() { return m_expirationDate; }

	public void setLastModifiedDate(String lastModifiedDate) { m_lastModifiedDate = _parseDateString(lastModifiedDate, "modified-date"); }
	public void setLastModifiedDate(int lastModifiedDate) { m_lastModifiedDate = lastModifiedDate; }
	public int getLastModifiedDate() { return m_lastModifiedDate; }

	private int _parseDateString(String s, String id)
	{
		// Null or empty input returns 0 without logging, so callers cannot tell a missing date
		// from an unparseable one.
		if ( s == null || s.length() == 0 )
			return 0;

		int ret;

		// All four SimpleDateFormat instances are guarded by this one lock, because
		// SimpleDateFormat is not thread-safe and the formats are shared statics. Any new parser
		// added here must be used inside this block.
		synchronized ( s_hdfParser1 ) {
			// The English-locale formats are tried before the default-locale ones, and within each
			// pair the space form comes before the dash form. The first format that yields a Date
			// wins, and the result is truncated to whole seconds in an int.
			Date d = s_hdfParser4.parse(s, new ParsePosition(0)); // "EEE, dd MMM yy HH:mm:ss Z"
			if ( d != null )
			{
				ret = (int)(d.getTime()/1000);
				return ret;
			}

			d= s_hdfParser2.parse(s, new ParsePosition(0));
			if (d != null )
			{
				ret = (int)(d.getTime() / 1000);
				return ret;
			}

			d = s_hdfParser3.parse( s, new ParsePosition( 0 ) );
			if ( d != null ) {
				ret = (int)(d.getTime() / 1000);
				return ret;
			}

			d = s_hdfParser1.parse(s, new ParsePosition(0));
			if ( d != null ) {
				ret = (int)(d.getTime() / 1000);
				return ret;
			}

			// "0" and "-1" are accepted silently as unparseable dates
			if ( !s.equals("0") && !s.equals("-1") ) {
				// Any other unparseable value is logged at audit level. Empty, null and
				// unparseable input all return 0, and 0 is also what the fields hold when no date
				// was set.
				Object[] js = new Object[1];
				js[0] = "Can't parse " + id + " string [" + s + "]";
				Message msg = new Message(1073743496, 402653901, js);
				logger.audit(msg);
			}

			return 0;
		}
	}

	private String m_serverID;
	public void setServerID(String s) { m_serverID = s; }
	public String getServerID() { return m_serverID; }

	private boolean m_writeRDS = true;
	public void setWriteRDS(boolean b) { m_writeRDS=b; }
	public boolean doWriteRDS() { return m_writeRDS; }

	private boolean m_updateURL = true;
	public void setUpdateURL(boolean b) { m_updateURL=b; }
	public boolean doUpdateURL() { return m_updateURL; }

	public void addMetadataField(FieldMetadata fieldMetadata)
	{
		if (fieldMetadata != null)
			m_metadataFields.add(fieldMetadata);
	}
	public ArrayList<FieldMetadata> getMetadataFields() { return m_metadataFields; }
	public void setMetadataFields(ArrayList<FieldMetadata> l) { m_metadataFields = l; }
	private ArrayList<FieldMetadata> m_metadataFields = new ArrayList<FieldMetadata>();
	
	public void metadataProcessing(){

		// Fix status, fingerprint and index/follow anomalies
		_handleAnomalies();

		// May adjust metadata, outlinks, security tokens, content, content type
		_doPostparsePlugins();

		_generateMetadata();
	}

	private boolean m_metadataSynced; // Do one time config-specified generic embedded-metadata
    /**
     * Generates the embedded metadata
     */
    public void metadataProcessingForArchiveEntry()
    {
        _syncMetadataFields();
    }

	/**
	 Runs the configured postparse plug-in and applies the changes it returns.
	 */
	public void _doPostparsePlugins()
	{
		PostparsePlugin pluginImplementation;

		setOutLinkUpdated(false);
		setEncodingOverwrittenByPlugin(false);
		
		pluginImplementation = PluginManager.instance().getPostparsePlugin();
		if ( pluginImplementation == null )
			return;

		// The config metadata is added before the plug-in runs, so the plug-in sees it and may
		// replace it. _generateMetadata calls this again later, but the m_metadataSynced guard
		// makes that a no-op.
		_syncMetadataFields(); // Do one time config-specified generic embedded-metadata

		PostparsePluginArg[] args;

		args = new PostparsePluginArg[1];
		PostparsePluginArg1Impl arg0 = new PostparsePluginArg1Impl( this );
		args[0] = arg0;

		boolean modified;
		try {
			modified = pluginImplementation.processDocument( args );

			// If either the plug-in's return value or the argument object reports no change, none
			// of its output is applied.
			if ( !modified || !arg0.modified() ) { // Make sure value(s) saved
				String[] temp = {"Postparse plug-in returned no changes after processing " + this};
                Object[] js = temp;
				Message msg = new Message(1073743509, 67113780, js);
				logger.info(msg);
				return;
			}

			Boolean newSave = arg0.getNewSave();
			// An explicit false for "save" keeps the old fingerprint and stops the write. null
			// means the plug-in made no decision.
			if (newSave != null && !newSave) {
				setNewFingerprint ( getOldFingerprint() );
				setWriteRDS(false);
			}

			ArrayList<FieldMetadata> newMetadataFields = arg0.getNewMetadataFields();
			if (newMetadataFields != null) {
				setMetadataFields(newMetadataFields);
			}

			if ( arg0.isReplacingOutLinks())
				setOutLinkUpdated(true);

			// Plug-in links start a new list instead of being added to the existing outlinks.
			ArrayList<?> newLinks = arg0.getNewLinks();
			if ( newLinks != null )
				setOutLinks( newLinks.iterator(), true );

			String newSecurityACLs = arg0.getNewSecurityACLs();
			if ( newSecurityACLs != null )
				setSecurityACLs( newSecurityACLs );

			byte[] newContent = arg0.getNewContent();
			if ( newContent != null )
				setContent( newContent );

			String newContentType = arg0.getNewContentType();
			if ( newContentType != null )
				setContentTypeLC( newContentType );

			String newEncoding = arg0.getNewEncoding();
			if ( newEncoding != null ) {
				setEncoding(newEncoding);
				setEncodingKnown(true);
				setEncodingOverwrittenByPlugin(true);
			}

			String newLanguage = arg0.getNewLanguage();
			if ( newLanguage != null ) {
				setContentLanguage(newLanguage);
				setContentLanguageKnown(true);
			}
		}
		catch(Throwable e) { // Plugin is user-code - catch _all_ throwables
			// Changes applied before the exception stay in place. The catch only logs.
			String label = "PostparsePlugin";
			if (pluginImplementation != null)
				label = pluginImplementation.getClass().getName();
			Object[] obs = new Object[1];
			obs[0] = label;
			Message msg = new Message(1073743509, 67113788, obs, e);
			logger.error(msg);
		}
	}
	public void handleDownloadException(WebCrawlerException e){

		if(e == null){
			return;
		}

		Throwable nextT = null;
		// Walks the cause chain, starting below e itself. Nested WebCrawlerExceptions are skipped,
		// and the first other cause decides the status. If there is no cause, the status is left
		// unchanged.
		for(Throwable t = e.getCause() ; t != null ; t = nextT){
			nextT = t.getCause();
			// The order of these tests matters. ConnectException is a subclass of SocketException,
			// so it must be tested first, or it would get 611 instead of 612.
			// SocketTimeoutException is not a SocketException and gets 613.
			if (t instanceof SocketTimeoutException) {
				setNewHTTPStatus(HTTPStatus.S_READ_TIMEOUT); 
				break;
			}
			else if (t instanceof ConnectException) {
				setNewHTTPStatus(HTTPStatus.S_CONNECT_FAILURE); 
				break;
			}
			else if (t instanceof SocketException) {
				setNewHTTPStatus(HTTPStatus.S_READ_ERROR); 
				break;
			}
			else if(t instanceof WebCrawlerException){
				continue;
			}
			else
			{
				// Any other cause type, for example an IOException or a RuntimeException, maps to
				// 615.
				setNewHTTPStatus(HTTPStatus.S_OTHER_READ_ERROR);
				break;
			}
		}
	}
	/**
	 Processing for one time config supported embedded-metadata, &
	 one time setup for fields reserved for later in the sequence.
	 */
	private void _syncMetadataFields()
	{
		// This guard makes the method run at most once per record, so the Date, FileSize and other
		// fields are not added twice.
		if ( m_metadataSynced )
			return;

		if ( Config.instance().doIncludeResponseHeader() && m_httpHeaders != null ) {
			try {
				String rh = getHTTPHeaderString();
				if(rh != null)
					addMetadataField(new FieldMetadata("ResponseHeader", rh, false, false, false, false, "MetadataPreferred", false));
			} catch (Exception e) {
				logger.debug(1073743511, e.getMessage());
			}
		}

		if ( m_redirectURL != null )
			addMetadataField(new FieldMetadata("RedirectURL",m_redirectURL.toString(),true,true,false,false,"MetadataPreferred",false));

		// The value is stored in milliseconds. Example: 1000000000 seconds gives "1000000000000".
		// The long cast is there because multiplying the int by 1000 would overflow.
		if ( m_lastModifiedDate != 0 )
			addMetadataField(new FieldMetadata("ModifiedDate",String.valueOf(((long)m_lastModifiedDate)*1000),false,true,true,true,"MetadataPreferred",false));

		if ( m_cccCountry != null )
			addMetadataField(new FieldMetadata("IBMCountry",m_cccCountry,false,true,false,true,"MetadataPreferred",false));

		if ( m_cccRegion != null )
			addMetadataField(new FieldMetadata("IBMRegion",m_cccRegion,false,true,false,true,"MetadataPreferred",false));

		if ( m_content != null )
			addMetadataField(new FieldMetadata("FileSize",String.valueOf(m_content.length),false,true,true,true,"MetadataPreferred",false));

		long dateval; // The Date metadata also sets the common-meta date
		// The Date field and the common-meta date use the same instant. The field is in
		// milliseconds and the common-meta date in seconds, so the archive entry can carry the
		// same date.
		if ( m_lastModifiedDate > 0 && Config.instance().useLastModifiedDate() ) {
			dateval = ((long)m_lastModifiedDate)*1000;
			_setDateOfCommonMeta(((long)m_lastModifiedDate));
		}
		else {
			dateval = System.currentTimeMillis();
			_setDateOfCommonMeta(dateval/1000);
		}
		addMetadataField(new FieldMetadata("Date", String.valueOf(dateval), false, true, true, true, "MetadataPreferred", false));

		m_metadataSynced = true;
	}

	/**
	 Sets the downstream URL to the part of a Domino URL before "&expandsection=".
	*/
	public void checkDownstreamURLNeeded()
	{
		Matcher matcher = s_expandSectionPattern.matcher( m_url.toString() );
		if ( matcher.find() && (matcher.end() - 15) > 0 ) {
			String downstream = m_url.toString().substring( 0, matcher.end() - 15 );
			this.setDownstreamURL( new CURL( downstream ) );
		}
		return;
	}

	/**
	 * The order matters. Status changes come first, so the fingerprint and write decisions below
	 * see the adjusted status, and the Domino outlink handling runs last.
	 */
	private void _handleAnomalies()
	{
		// A 200 response that carries a redirect URL gets status 3020
		if ( getNewHTTPStatus() == HTTPStatus.S_OKAY && m_redirectURL != null )
			setNewHTTPStatus( HTTPStatus.S_SOFT_REDIRECT );

		// Treat it as broken if a redirect does not include a Location
		if (HTTPCategory.redirect(getNewHTTPStatus()) && m_redirectURL == null) {
			// A redirect-category status without a redirect URL becomes 618 and is not written.
			setNewHTTPStatus(HTTPStatus.S_INVALID_REDIRECT);
			m_writeRDS = false;
		}

		// This must run before the URL check below, which prefers the downstream URL over m_url.
		checkDownstreamURLNeeded();
		
		// On a new server or connection problem keep the old fingerprint
		if (HTTPCategory.serverOrConnectionProblem(getNewHTTPStatus()) &&
			!HTTPCategory.serverOrConnectionProblem(getOldHTTPStatus())) { 
			// Only the transition into a server or connection problem keeps the old fingerprint.
			// Repeated problems fall through and are handled normally.
			setNewFingerprint(getOldFingerprint());
			m_writeRDS = false;
		}

		// Consistency checks on NOFOLLOW and NOINDEX
		if ( s_indexWS != null && !m_noIndex )
			if ( !s_indexWS.isAllowed( m_url ) )
				m_noIndex = true;
		if (s_followWS != null && !m_noFollow)	
			if ( !s_followWS.isAllowed( m_url ) )
				m_noFollow = true;

		// Nothing is written without a valid URL
		CURL url;
		// The downstream URL, when it is set, is the one that decides whether the record is
		// written.
		url = m_downstreamURL;
		if ( url == null )
			url = m_url;
		if ( url == null || !url.isValid() ) {
			m_writeRDS = false;
		}

		_handleDominoOutlinks();
	}

	/* Reduces the outlink clutter that is typical of Lotus Domino servers,
	   by exclusion or by merging the expanded sections.
	 */
	private void _handleDominoOutlinks()
	{
		// Outlinks are only rewritten for followed pages with content from servers whose ID starts
		// with "Lotus", on hosts that are not configured as unrestricted.
		if (m_noFollow) return;
		if (!HTTPCategory.hasContent(getNewHTTPStatus())) return;
		if (m_serverID == null) return;

		if (!m_serverID.startsWith("Lotus")) return;
		if (Config.instance().isUnrestrictedDominoServer(m_url.getHostname())) return;

		if (Config.instance().isExcludedBaseDominoURL(m_url.toString())) {
			outLinkList = _doDominoExclusions();
		} else {
			outLinkList = _doDominoGlobbing();
		}
	}

	// Drops outlinks on the same host that are excluded Domino URLs
	private ArrayList<CURL> _doDominoExclusions()
	{
		ArrayList<CURL> filteredOutlinks = null;

		if (outLinkList == null) return null;

		for (int i=0; i<outLinkList.size(); i++) {
			CURL curl = outLinkList.get(i);
			// Only links on the same host as this page are tested against the relative exclusion
			// rules. Links to other hosts are always kept.
			if (curl.getHostHash().equals(m_url.getHostHash()) && 
			Config.instance().isExcludedRelDominoURL(curl.toString())) continue;
			if (filteredOutlinks == null) {
				filteredOutlinks  = new ArrayList<CURL>();
			}
			filteredOutlinks.add( curl );
		}
		// Returns null when the input is null or every link was excluded.
		return filteredOutlinks;
	}

	// Domino ?OpenDocument / ?OpenPage commands
	private static final Pattern s_openDocPage = Pattern.compile("[\\?!][Oo]pen([Dd]ocument|[Pp]age)");
	// Domino edit/delete/create/save document commands, which are not followed
	private static final Pattern s_forbiddenOps = Pattern.compile("[\\?!]([dD]elete|[eE]dit|[cC]reate|[sS]ave)[dD]ocument");
	private static final Pattern s_expandSection = Pattern.compile("expandsection=([^&]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern s_expandSectionPattern = Pattern.compile("\\.nsf.*\\&expandsection=", Pattern.CASE_INSENSITIVE);
	private ArrayList<CURL> _doDominoGlobbing()
	{
		Matcher matcher;
		int i;

		// This simple parser is safe because we've already filtered the never-follow cases...
		matcher = s_openDocPage.matcher(m_url.toString());
		if (!matcher.find()) return outLinkList;

		String baseURL, memberURL;
		// baseURL is everything before the first ?Open/!Open command. Outlinks that start with it
		// belong to the same document, and their sections are merged with this page's sections.
		baseURL = m_url.toString().substring(0,matcher.start());
		HashSet<String> sectionNums = new HashSet<String>();
		// The set collects the section numbers of this page and of its same-document outlinks.
		// Example: "...&ExpandSection=1,2" on the page and "...&ExpandSection=2-3" on an outlink
		// give {1,2,3}.
		_cumulateExpandedSections(m_url, sectionNums);
		if (outLinkList != null) {
			for (i=0; i<outLinkList.size(); i++) {
				CURL curl = outLinkList.get(i);
				memberURL = curl.toString();
				if (memberURL.startsWith(baseURL)) {
					_cumulateExpandedSections(curl, sectionNums);
				}
			}
		}
		// If no sections are found at all, the outlink list is returned unchanged.
		if (sectionNums.size() == 0) return outLinkList;
		
		// Number of expandsections may exceed input resource length, so make a new list
		ArrayList<CURL> allIncluding = new ArrayList<CURL>(); 
		// Links outside baseURL are kept as they are. Forbidden delete/edit/create/save links are
		// dropped. Open links are replaced by one URL that expands all collected sections.
		if (outLinkList != null) {
			for (i=0; i<outLinkList.size(); i++) {
				boolean addAsIs = true, processing = true;
				CURL curl = outLinkList.get(i);
				CURL msna = null; // Matching section, new article

				memberURL = curl.toString(); 
				// This runs at most once, because processing is set to false right away. The
				// breaks only leave the per-link test.
				while (processing && memberURL.startsWith(baseURL)) {
					processing = false;
					if (s_forbiddenOps.matcher(memberURL).find()) {
						addAsIs = false;
						break;
					}
					matcher = s_openDocPage.matcher(memberURL);
					if (!matcher.find()) break;
					addAsIs = false;
					if (msna != null) break;
					// Sections are joined with commas in HashSet order, so the order in the
					// generated URL is not fixed.
					StringBuffer es_buffy = new StringBuffer();
					es_buffy.append(memberURL.substring(0,matcher.end()));
					es_buffy.append("&ExpandSection=");
				
					Iterator vitfer = sectionNums.iterator();
					while (vitfer.hasNext()) {
						es_buffy.append(vitfer.next());
						if (vitfer.hasNext()) es_buffy.append(",");
					}
					msna = new CURL(es_buffy.toString());
					// An invalid merged URL is skipped, and the original link is not added back
					// because addAsIs is already false.
					if (msna.isValid()) {
						allIncluding.add(msna);
					}
				}
				if (addAsIs) allIncluding.add(curl);
			}
		}
		// An empty result becomes null, which is the same value getOutLinks() gives when there are
		// no links.
		return (allIncluding.size() == 0) ? null : allIncluding;
	}

	// Collects the section numbers of the ExpandSection parameter of the URL
	private void _cumulateExpandedSections(CURL url, HashSet<String> sectionNums)
	{
		String es, sections[];
		Matcher matcher;
		int i;

		matcher = s_expandSection.matcher(url.toString());
		if (!matcher.find() || matcher.group(1) == null) return;

		es = matcher.group(1);
		// Sections may be separated by space, tab, comma or '-'. Empty tokens are skipped, and the
		// set removes duplicates.
		sections=es.split("[ \t,-]",0);
		i = (sections == null) ? 0 : sections.length;
		for (int j=0; j<i; j++) {
			if (sections[j] != null && sections[j].length() > 0)
				sectionNums.add(sections[j]);
		}
	}

	private void _generateMetadata()
	{
		// Config metadata becomes embedded (particularly important after plug-in)
		_syncMetadataFields();

		if ((HTTPCategory.hasContent(getNewHTTPStatus())) && m_noIndex)
			setNewHTTPStatus(HTTPStatus.S_DONT_INDEX_GOOD_CONTENT);

		String securityMetadata = "";
		String configuredSecurity = Config.instance().getGlobalSecurityACLs();
		String retrievedSecurity = getSecurityACLs();
		if (retrievedSecurity != null)
			securityMetadata = retrievedSecurity;
		else if (configuredSecurity != null)
			securityMetadata = configuredSecurity;

		_setSecurityMetadata(securityMetadata);

		String contentType_lc = (m_contentTypeLC==null) ? "" : m_contentTypeLC;
		/* If the plug-in changes the encoding, we honor it */
		if ( isEncodingOverwrittenByPlugin() )
		{
			//When encoding is overwritten by plugin, set the plugins encoding to KnownCharset
			// and don't set the plugins encoding to charset
		}else if (Config.instance().useHTTPAsWeightedCharset()){
			// When the HTTP charset carries more weight, HTML-like documents take the HTTP header
			// charset as the known one and the META charset as the set one. The branch below does
			// the reverse.
			if(isHTTPDocument(m_url.toString().toLowerCase(),contentType_lc)){	
				// use the HTTP encoding first
				setKnownCharset(getCharsetofHTTPHeader());
				setCharset(getCharsetofMetaHeader());
			}else{
				// not an HTML page: use the default code page, or the HTTP charset if it is "http"
				String def_charset = Config.instance().getDefaultCodePage();
				// A default code page of "http" means the charset from the HTTP header is used.
				// That is "" when the header has none.
				if(def_charset.equalsIgnoreCase("http"))
				{
					def_charset = getCharsetofHTTPHeader();
				}
				if(isEncodingKnown()){
					setKnownCharset(def_charset);
				}else {
					setCharset(def_charset);
				}
			}
		}else if (isHTTPDocument(m_url.toString().toLowerCase(),contentType_lc)) {
			// For html documents, use MetaContentType charset as 'known' and HTTP charset as 'set'
			setKnownCharset(getCharsetofMetaHeader());
			setCharset(getCharsetofHTTPHeader());

		} else {
			// For other documents, use the default code page (or the HTTP charset if it is "http"),
			// as 'known' if the encoding is known, else as 'set'
			String def_charset = Config.instance().getDefaultCodePage();
			if(def_charset.equalsIgnoreCase("http"))
			{
				def_charset = getCharsetofHTTPHeader();
			}
			if(isEncodingKnown()){
				setKnownCharset(def_charset);
			}else {
				setCharset(def_charset);
			}
		}

		// The fingerprint is only regenerated when content exists and the record will be written.
		// Otherwise it keeps the value set earlier, possibly the old one.
		if (m_content != null && m_writeRDS)
			generateNewFingerprint(); // requires config metadata set

		// For statuses with content, an equal old and new fingerprint suppresses the write. This
		// includes the case where the fingerprint was copied from the old one above.
		if ( HTTPCategory.hasContent(getNewHTTPStatus()) ) {
			// Unchanged content is not written again
			if ( getOldFingerprint() == getNewFingerprint() )
					m_writeRDS = false;
		}
	}

	/* MT:static-safe */
	private static String s_escapedCrawlerID = null;
	private static Object s_escapedCrawlerIDLock = new Object();
	private String _escapedCrawlerID()
	{
		if ( s_escapedCrawlerID == null )
			synchronized ( s_escapedCrawlerIDLock ) {
				if ( s_escapedCrawlerID == null )
					s_escapedCrawlerID = XMLTagger.escapeXMLValue( Config.instance().getCrawlerID() );
			}
		return s_escapedCrawlerID;
	}

	/* MT:static-safe */
	private static String s_escapedCrawlerName = null;
	private static Object s_escapedCrawlerNameLock = new Object();
	private String _escapedCrawlerName()
	{
		if ( s_escapedCrawlerName == null )
			synchronized ( s_escapedCrawlerNameLock ) {
				if ( s_escapedCrawlerName == null )
					s_escapedCrawlerName = XMLTagger.escapeXMLValue( Config.instance().getCrawlerName() );
			}
		return s_escapedCrawlerName;
	}

	public boolean isProxied()
	{
		// Without a bucket the record counts as not proxied.
		return (m_bucket == null) ? false : m_bucket.getProxyAddress() != null;
	}

	private Bucket m_bucket; // opaque bucket registration object handle; scheduler state may be changed by it
	public void setBucket(Bucket bucket) { m_bucket = bucket; }
	public Bucket getBucket() { return m_bucket; }

	public void deregister()
	{
		if (m_bucket != null) {
			// Balances bucket calls that setFetching never made, so the bucket always sees one
			// start and one end before deregistration.
			if (!m_setFetchStarting)
				m_bucket.fetchStarting();
			if (!m_setFetchEnding)
				m_bucket.fetchEnding();
			m_bucket.deregisterCrawlRec(this);
		}
	}
	private boolean m_setFetchStarting, m_setFetchEnding;
	public void setFetching(boolean b)
	{
		if (m_bucket != null) {
			if (b) {
				m_bucket.fetchStarting(); m_setFetchStarting = true;
			}
			else {
				m_bucket.fetchEnding(); m_setFetchEnding = true;
			}
		}
	}

	/**
	 Date (in seconds) used for the common metadata,
	 so that the same date can be set on the archive entry.
	 */
	private	long m_dateOfCommonMeta;
	private void _setDateOfCommonMeta(long t)
	{
		m_dateOfCommonMeta = t;
	}

	public long getDateOfCommonMeta()
	{
		return m_dateOfCommonMeta;
	}

	public String getCrawlerID() { return _escapedCrawlerID(); }
	public String getCrawlerName() { return _escapedCrawlerName(); }

	private String m_securityMetadata;
	private void _setSecurityMetadata(String s)
	{
		m_securityMetadata = s;
	}
	public String getSecurityMetadata()
	{
		return m_securityMetadata;
	}

	// Do post-config initialization..
	public static void s_init()
	{
		// This fills the index and follow web spaces only once. Until it runs, both are null and
		// _handleAnomalies skips the NOINDEX/NOFOLLOW checks.
		if (s_indexWS == null) 
			s_indexWS = (com.ibm.es.wc.cfg.ws.WebSpace)Glob.get("WSIndex");
		if (s_followWS == null)
			s_followWS = (com.ibm.es.wc.cfg.ws.WebSpace)Glob.get("WSFollow");
	}
	private static com.ibm.es.wc.cfg.ws.WebSpace s_indexWS = null, s_followWS = null;

	private HTTPProxy m_proxy;
	private int m_hops = 0;
	private long m_oldURLHash;
	/**
	 * @return Returns the charset.
	 */
	public synchronized String getCharset() {
		return m_charset;
	}
	private synchronized void setCharset(String charset) {
		this.m_charset = charset;
	}
	
	/**
	 * @return Returns the knownCharset.
	 */
	public String getKnownCharset() {
		return m_knownCharset;
	}
	/**
	 * @param knownCharset The knownCharset to set.
	 */
	private void setKnownCharset(String knownCharset) {
		this.m_knownCharset = knownCharset;
	}
	
	/**
	 * Sets the charset of the HTTP header
	 */
	public void setCharsetOfHTTPHeader(String header){
		this.m_charsetOfHTTPHeader = header;
	}
	
	private String getCharsetofHTTPHeader(){
		// A missing charset is returned as "", so the charset setters never receive null from
		// here.
		if(m_charsetOfHTTPHeader==null) return "";
		return this.m_charsetOfHTTPHeader;
	}
	
	/**
	 * Sets the charset of the HTML META header
	 */
	public void setCharsetOfMetaHeader(String header){
		this.m_charsetOfMetaHeader = header;
	}
	
	private String getCharsetofMetaHeader(){
		if(m_charsetOfMetaHeader==null) return "";
		return this.m_charsetOfMetaHeader;
	}

	
	/**
	 * The order of the tests matters. Example: "a.txt" served as text/html returns true, because
	 * the content-type test comes before the txt test. "a.htmlx" also matches as html, since only
	 * the start of the extension is compared.
	 */
	private boolean isHTTPDocument(String url, String httpContentType){
	    	// Find / at the end of url if yes then http doc
	    	
	    	if(url.endsWith("/"))	return true;

	    	// No extension
	    	int dot = url.lastIndexOf('.');
	    	if(dot < 0 ) {
	    		return true; 
	        }
	    	// htm or html extension
	    	if(url.regionMatches(dot+1, "html", 0, 4)) {
				return true;
	        }
	    	if(url.regionMatches(dot+1, "htm", 0, 3)) {
				return true;
	        }
	    	if(httpContentType.equalsIgnoreCase("text/html")){
	    		return true; 
	        }
	    	if(url.regionMatches(dot+1, "txt", 0, 3)) {
				return false; // ignore META
	        }
	    	if(httpContentType.equalsIgnoreCase("text/plain")){
	    		return false; // ignore META
	        }
	    	
	    	if(httpContentType.equalsIgnoreCase("unknown/unknown")){
	    		return false; // ignore META
	        }
	    	return true;
	    }
	
	/* Check if the content is archive and truncated */
	public synchronized boolean isArchiveTruncated(){
		
		CURL url = this.getURL();
		if(url==null){
			return false;
		}
		
		// Only truncated content whose downstream URL has a supported archive extension counts as
		// a truncated archive.
		boolean isArchive= ArchiveRules.isArchiveExtensionSupported(url.downstreamString());		
		
		if(m_truncated&&isArchive){
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/* True if the outlinks are replaced by the plug-in */
	public synchronized boolean isOutLinkUpdated() {
		return isOutLinkUpdated;
	}
	private synchronized void setOutLinkUpdated(boolean isOutLinkUpdated) {
		this.isOutLinkUpdated = isOutLinkUpdated;
	}
	private boolean isEncodingOverwrittenByPlugin() {
		return isEncodingOverwrittenByPlugin;
	}
	private void setEncodingOverwrittenByPlugin(
			boolean isEncodingOverwrittenByPlugin) {
		this.isEncodingOverwrittenByPlugin = isEncodingOverwrittenByPlugin;
	}
		
	/**
	 * Cleans the outlinks cache in crawlRec 
	 */
	public void cleanIntenrlLinkCache(){
		this.outLinkList = null;
	}
	/**
	 * Cleans the MetadataFields cache in crawlRec 
	 */
	public void cleanMetadataFieldsCache(){
		this.m_metadataFields = null;
	}
	
	/**
	 *   recrawl interval value of docUnit
	 * */
	public int getRecrawlInterval() {
		return m_recrawlInterval;
	}
	
	/**
	 * Set recrawl interval value of docUnit
	 * */
	public void setRecrawlInterval(int recrawlInterval) {
		m_recrawlInterval = recrawlInterval;
	}
	
	/**
	 *   update base date value of docUnit
	 * */
	public int getUpdateBase() {
		return m_updateBase;
	}
	
	/**
	 * Set updatebase date value of docUnit; 0 means the current time
	 * */
	public void setUpdateBase(int updateBase) {
		// 0 means now. Negative values are kept as they are, and -1 is the initial "unset" value.
		if(updateBase==0)
			updateBase = UnixTime.now();
		m_updateBase = updateBase;
	}
	
	/**
	 * check if it is an rss feed link
	 * */
	public boolean isFeed() {
		if(feedVersion > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 *   version number of rss feed
	 * */
	public double getFeedVersion() {
		return feedVersion;
	}
	
	/**
	 * Set version number of rss feed
	 * */
	public void setRssVersion(double rssVersion) {
		feedVersion = rssVersion;
	}
	
	/**
	 * Get Skip Days
	 * */
	public String getS_SkipDays() {
		return s_SkipDays;
	}
	
	/**
	 * Set Skip Days
	 * */
	public void setS_SkipDays(String days) {
		s_SkipDays = days;
	}
	
	/**
	 * Get Skip Hours
	 * */
	public String getS_SkipHours() {
		return s_SkipHours;
	}
	
	/**
	 * Set Skip Hours
	 * */
	public void setS_SkipHours(String hours) {
		s_SkipHours = hours;
	}
	
	public HTTPProxy getProxy() {
		
		// The proxy is taken from the bucket once and kept. An explicit setProxy takes precedence.
		if (null == this.m_proxy) {
			
			if( null == this.m_bucket)
				return null;
			else
				this.m_proxy = this.m_bucket.getHTTPProxy();
		}
		
		return this.m_proxy;
	}
	public void setProxy(HTTPProxy m_proxy) {
		this.m_proxy = m_proxy;
	}
	public int getHops() {
		return m_hops;
	}

	public void setHops(int hops, boolean reset) {
		// With reset true, hops is ignored and the count is set to 0.
		m_hops = (reset) ? 0 : hops;
	}

	/**
	 * Since m_hops starts at 0, this only lowers the count after setHops has set a higher value.
	 */
	public void updateHops(int hops) {
		// Keep the smaller hop count
		m_hops = Math.min(hops, m_hops);
	}

	public long getOldURLHash() {
		return m_oldURLHash;
	}
	public void setOldURLHash(long oldURLHash) {
		m_oldURLHash = oldURLHash;
	}
}
