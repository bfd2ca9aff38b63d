package com.ibm.es.wc.pars.html;

import com.ibm.es.wc.pars.doc.Link;

/**
 * One item of an RSS feed: its link and its publication date.
 */
public class RSSItem {

	/**
	 * Null until setLink is called; getLink returns whatever was last set.
	 */
	private Link m_link;

	/**
	 * Publication date in Unix seconds; 0 when the item has none or it could not be read.
	 */
	private int m_pubDate;

	public RSSItem() {
	}

	public Link getLink() {
		return m_link;
	}

	public void setLink(Link link) {
		m_link = link;
	}

	public int getPubDate() {
		return m_pubDate;
	}

	public void setPubDate(int pubDate) {
		m_pubDate = pubDate;
	}
}
