package com.ibm.es.wc.pars.doc;

import com.ibm.es.oss.Logger;
import com.ibm.es.oss.Message;
import com.ibm.es.oss.MessageList;
import com.ibm.es.wc.pars.html.EncodingException;
import com.ibm.es.wc.pars.html.HTMLParse;
import com.ibm.es.wc.pars.html.HTMLParser;
import com.ibm.es.wc.pars.html.RSSItem;
import com.ibm.es.wc.pars.util.MimeTypeNormalizer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Iterator;

public class HTMLParsedDocument extends AbstractParsedDocument {

	/**
	 * These lists are never null after construction, so the iterator methods need no null check.
	 */
	ArrayList<Fragment> fragments;

	ArrayList<Link> links;

	ArrayList<String> frames;

	ArrayList<Field> fields;

	String base;

	String encoding;

	String redirectURL;

	String pageString;

	private double feedVersion = -1;

	private int baseUpdate;

	private int recrawlInterval;

	private String skipDays;

	private String skipHours;

	ArrayList<RSSItem> rssItems;

	/**
	 * Read per instance from the system property, falling back to ISO8859_1.
	 */
	String DEFAULT_ENCODING = System.getProperty("trevi.default.encoding", "ISO8859_1"); //$NON-NLS-1$

	public HTMLParsedDocument(byte[] pageBytes, int bytesRead, String locator, String encoding, HTMLParser parser, String mime,
			MessageList messageList) {
		this(pageBytes, bytesRead, locator, encoding, parser, true, mime, messageList);
	}

	public HTMLParsedDocument(byte[] pageBytes, int bytesRead, String locator, String encoding, HTMLParser parser,
			MessageList messageList) {
		this(pageBytes, bytesRead, locator, encoding, parser, true, "html", messageList); //$NON-NLS-1$
	}

	public HTMLParsedDocument(byte[] pageBytes, int bytesRead, String locator, String encoding, HTMLParser parser,
			boolean convertNCRs, MessageList messageList) {
		this(pageBytes, bytesRead, locator, encoding, parser, convertNCRs, "html", messageList); //$NON-NLS-1$	
	}

	/**
	 * Decodes and parses the page; if the parser reports another encoding,
	 * the page is decoded and parsed once more with that encoding.
	 */
	public HTMLParsedDocument(byte[] pageBytes, int bytesRead, String locator, String encoding, HTMLParser parser,
							  boolean convertNCRs, String mime, MessageList messageList) {

		HTMLParse htmlParse = null;

		// determine the initial encoding
		// if the encoding set to unsupported or null, use default
		// encoding instead
		String initialEncoding = determineInitialEncoding(encoding, locator);
		// this.encoding may change below if the parser reports a different encoding.
		this.encoding = initialEncoding;

		pageString = null;

		final int messageId = 385877421;

		if (bytesRead > 0) {
			try {
				pageString = new String(pageBytes, 0, bytesRead, this.encoding);
			} catch (UnsupportedEncodingException e1) {
				// Falls back to the platform default charset; this.encoding is left as named.
				pageString = new String(pageBytes, 0, bytesRead);
			}

			try {
				htmlParse = new HTMLParse(pageString, locator, parser, this.encoding, convertNCRs);
			} catch (EncodingException ee) {
				// The page is decoded again with the encoding the parser found, and parsed a
				// second time.
				this.encoding = ee.getEncoding();
				try {
					pageString = new String(pageBytes, 0, bytesRead, this.encoding);
				} catch (UnsupportedEncodingException uee) {
					// use the default encoding instead for determining the
					// page string
					this.encoding = initialEncoding;
					// Numeric character references are not converted on this retry once the
					// reported encoding could not be used.
					convertNCRs = false;
				}
				try {
					htmlParse = new HTMLParse(pageString, locator, parser, this.encoding, convertNCRs);
				} catch (EncodingException e) {
					// A second encoding failure is only logged; htmlParse stays null and the empty
					// lists below are used.
					Message message = new Message(Message.LevelWarning, messageId, 335544340, null, 0);
					message.addArgument(e.getMessage());
					message.addArgument(locator);
					Logger.log(message);

				}
			}
		}
		// Either branch fills every list, so the iterators never see null.
		if (htmlParse != null) {
			this.fragments = htmlParse.getFragments();
			this.links = htmlParse.getLinks();
			this.frames = htmlParse.getFrames();
			this.fields = htmlParse.getFields();
			setTitle(htmlParse.getTitle());
			this.redirectURL = htmlParse.getRedirectURL();
			this.base = htmlParse.getBase();
			setDate(htmlParse.getDate());
			setRssVersion(htmlParse.getRSSVersion());
			this.baseUpdate = htmlParse.getBaseUpdate();
			this.recrawlInterval = htmlParse.getRecrawlInterval();
			this.rssItems = htmlParse.getRSSItems();
			this.skipDays = htmlParse.getSkipDays();
			this.skipHours = htmlParse.getSkipHours();
			processMapping(fields);
		} else {
			// Reached for an empty page (bytesRead of 0 or less) or when parsing failed twice;
			// title, base and redirect stay null.
			this.fragments = new ArrayList<Fragment>();
			this.links = new ArrayList<Link>();
			this.frames = new ArrayList<String>();
			this.fields = new ArrayList<Field>();
			this.rssItems = new ArrayList<RSSItem>();
		}

		if (null != mime) {
			// Content type is set only when the normalizer returns a value; otherwise it stays
			// null.
			String contentType = MimeTypeNormalizer.getInstance().getNormalizedMimeType(mime);
			if (null != contentType)
				setContentType(contentType);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#fragements()
	 */
	public Iterator fragements() {
		return this.fragments.iterator();
	}

	/**
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#fields()
	 */
	public Iterator fields() {
		return this.fields.iterator();
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#links()
	 */
	public Iterator links() {
		return this.links.iterator();
	}

	/**
	 * Get the frames
	 *
	 * @return the frames
	 */
	public Iterator frames() {
		return this.frames.iterator();
	}

	/**
	 * get RSSItems
	 * 
	 * @return the RSS item
	 */
	public Iterator rssItems() {
		return this.rssItems.iterator();
	}

	/**
	 * Get the base(parent) url
	 * 
	 * @return the base
	 */
	public String getBase() {
		return this.base;
	}

	/**
	 * Get the encoding
	 * 
	 * @return the encoding
	 */
	public String getEncoding() {
		return this.encoding;
	}

	private void processMapping(ArrayList fields) {

	}

	/**
	 * Get the redirect url
	 * 
	 * @return the redirect url
	 */
	@Override
    public String getRedirectURL() {
		return this.redirectURL;
	}

	/*
	 * Return an initial guess at the character encoding.
	 * 
	 * The value is determined by the first available of two inputs. a) encoding
	 * setting (if is valid & supported) b) default value
	 */
	private String determineInitialEncoding(String encoding, String locator) {
		final int messageId = 385877439;
		try {
			if (encoding != null) {
				// Charset.isSupported throws IllegalCharsetNameException for a malformed name,
				// handled below.
				if (Charset.isSupported(encoding))
					return encoding;
				else {
					Message message = new Message(Message.LevelWarning, messageId, 335544427, null, 0);
					message.addArgument(encoding);
					message.addArgument(locator);
					Logger.log(message);
				}
			}
		} catch (IllegalCharsetNameException ice) {
			Message message = new Message(Message.LevelWarning, messageId, 335544427, null, 0);
			message.addArgument(encoding);
			message.addArgument(locator);
			Logger.log(message);
			// illegal character set name, use default value instead
			return getDefaultEncoding();
		}
		return getDefaultEncoding();
	}

	private String getDefaultEncoding() {
		try {
			// A malformed or unsupported configured default falls back to ISO8859_1.
			if (!Charset.isSupported(this.DEFAULT_ENCODING)) {
				try {
					return Charset.forName("ISO8859_1").displayName(); //$NON-NLS-1$
				} catch (Exception e) {
				}
				return "ISO8859_1"; //$NON-NLS-1$
			}
		} catch (IllegalCharsetNameException ice) {
			return "ISO8859_1"; //$NON-NLS-1$
		}
		return this.DEFAULT_ENCODING;
	}

	/**
	 * Return RSS feed version
	 * 
	 * @return feedVersion
	 */
	public double getFeedVersion() {
		return feedVersion;
	}

	private void setRssVersion(double rssVersion) {
		this.feedVersion = rssVersion;
	}

	/**
	 * Indicate if it's a RSS feed
	 * 
	 * @return true if the feed version is positive
	 */
	public boolean isFeed() {
		// feedVersion starts at -1, so a page never parsed, or without a reported feed version,
		// counts as not a feed.
		return feedVersion > 0 ? true : false;
	}

	/**
	 * Get Recrawl Interval from RSS channel
	 * 
	 * @return recrawlInterval
	 */
	public int getRecrawlInterval() {
		return recrawlInterval;
	}

	/**
	 * Get skip days from RSS channel
	 * 
	 * @return skipDays
	 */
	public String getSkipDays() {
		return skipDays;
	}

	/**
	 * Get skip hours from RSS channel
	 * 
	 * @return skipHours
	 */
	public String getSkipHours() {
		return skipHours;
	}

	/**
	 * Get baseUpdate
	 * @return baseUpdate
	 */
	public int getBaseUpdate() {
		return baseUpdate;
	}
}
