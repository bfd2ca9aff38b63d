package com.ibm.es.wc.http.cookie;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.net.CURL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * CookieManager maintains cookies in a two-level hierarchy. The top-level key is the
 * domain name and the second-level key is the path name. Only the server name and the
 * path name of a URL are considered when deciding whether a cookie is to be sent to a
 * host in an attempt to retrieve a Web document.
 * 
 * DNS and path are collectively called a DPN (DNS + Path Name). 
 * 
 * DNS part of a DPN consists of one or more levels. Each level is separated by a period (.).
 * 
 * Session-scoped cookies are only sent when they were received during the current crawl
 * session. Cookies can be persisted with saveCookies and restored with loadCookies.
 */
public class CookieManager {
	/**
	 ** Instantiate a logger
	 **/
	private static Logger logger = LogManager.instance().getLogger(CookieManager.class);
	
	/**
	 * Carriage return and newline pair
	 */
	final private static String CRLF = "\r\n";
	
	/**
	 * Return the string to be used in Cookie header of HTTP request for the document identified
	 * by the CURL instance passed in.
	 *
	 */
	public String getCookiesFor(CURL curl, long startTime) {
		ArrayList cookieList = _cumulateCookiesFor(curl, startTime);
		StringBuffer b2 = new StringBuffer();
		StringBuffer b1 = new StringBuffer();
		Cookie cookie;
		for (int i=0; i < cookieList.size(); i++) {
			cookie = (Cookie) cookieList.get(i);
			// A version 1 cookie must contain the version number,
			// plus appropriate path and/or domain attributes.
			if (cookie.getVersion() == 0) {
				if (b1.length() == 0) {
					b1.append("Cookie: ");
				} else {
					b1.append("; ");
				}
				b1.append(cookie.getName() + "=" + cookie.getValue());
				continue;
			}
			// Version 1 cookies share one header that opens with a single $Version attribute, and
			// each value is quoted.
			if (b2.length() == 0) {
				b2.append("Cookie: $Version=\"1\"; ");
			} else {
				b2.append("; ");
			}
			b2.append(cookie.getName() + "=\"" + cookie.getValue() + "\"");
			
			if (cookie.getPathExplicit() != null) {
				b2.append("; $Path=\"" + cookie.getPathExplicit() + "\"");
			}
			if (cookie.getDomainExplicit() != null) {
				b2.append("; $Domain=\"" + cookie.getDomainExplicit() + "\"");
			}
		}
		// When both version 0 and version 1 cookies apply, the version 0 header is followed by
		// the version 1 header; null means no cookie applies.
		if (b1.length() > 0) {
			b1.append(CRLF);
			if (b2.length() > 0) {
				b1.append(b2).append(CRLF);
			}
			return b1.toString();
		} else if (b2.length() > 0) {
			b2.append(CRLF);
			return b2.toString();
		} else {
			return null;
		}
	}
	
	
	/**
	 * Update the cookie table with the cookies of a Set-Cookie directive. Expired
	 * persistent cookies are removed.
	 * 
	 * @param  cookieInResponse cookie directive line from the header
	 * @param  curl         URL as represented by CURL
	 * @throws WebCrawlerException if the directive cannot be parsed.
	 */
	public void updateCookie(String cookieInResponse, CURL curl) throws WebCrawlerException {
		Cookie[] cookies = Cookie.parseDirective(cookieInResponse, curl);
		// A null result from parsing is treated as no cookies, so nothing changes.
		int n = (cookies == null) ? 0 : cookies.length;
		for (int i = 0; i < n; i++) {
			_updateCookie(cookies[i]);
		}
	}
	
	/**
	 * Load cookies found in the file saved by one of the crawler sessions, and
	 * replenish the cookie table. 
	 *
	 * @param  filename name of file to open. The file should exist.
	 * @throws IOException if the specified file is bad. The caller should create
	 *         the file before calling this method.
	 */
	public void loadCookies(String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			try {
				Cookie cookie = Cookie.deserialize(line);
				// Loaded cookies are marked as not session scoped, so the startTime check in
				// _cumulateCookiesFor never skips them.
				cookie.setScopeSession(false);
				_updateCookie(cookie);
			} catch (Exception e) {
				logger.info(new OperationFailedException(1073742931, 
							"load cookie " + line, e).getCrawlerMessage());
			}
		}
		reader.close();
	}
	
	/**
	 * Store viable cookies currently in memory into the file specifed by the 
	 * file name. The written cookies are previously saved cookies, if any, 
	 * which were loaded by loadCookies method plus cookies collected during the
	 * crawl session which are still viable. 
	 * 
	 * @param  filename name of file to open. The file is created if it does not 
	 *         exist. Previously saved info are overwritten.
	 * @throws IOException if the file cannot be opened or IO fails.
	 * @see #loadCookies
	 */
	public void saveCookies(String filename) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
		
		// The domain table lock is held for the whole write, and each path table is locked while
		// its maps are read, so cookies cannot be added to the tables being walked.
		synchronized (m_domainTable) {
			for (TreeMap pathTable : m_domainTable.values()) {
				synchronized (pathTable) {
					for (Iterator i = pathTable.values().iterator(); i.hasNext(); ) {
						CookieMap map = (CookieMap) i.next();
						for (Cookie cookie : map.values()) {
							if (cookie.isViable()) {
								writer.write(cookie.serialize());
								writer.newLine();
							}
						}
					}
				}
			}
		}
		writer.close();
	}
	
	/**
	 * Cumulate cookies that apply to the host and path named in the specified URL. 
	 * 
	 * @param  curl URL as represented by CURL that is going to be crawled
	 * @param  startTime session-scoped cookies received before this time are skipped
	 * @return list of Cookie instances that apply to the URL specified in the curl.
	 *         The list may be empty.
	 */
	protected ArrayList _cumulateCookiesFor(CURL curl, long startTime) {
		ArrayList cookies = new ArrayList();
		// An invalid URL yields an empty list, never null.
		if (!curl.isValid()) {
			return cookies;
		}
		DPN dpn = new DPN(curl);
		int dCount = dpn.getNLevels();
		String pathLevels = dpn.getPath();
		
		// Levels run from the top domain (".example") down to the full host, then the path level;
		// every level is looked up in the domain table.
		for (int i=0; i < dCount; i++) {
			String domainLevel = dpn.getLevel(i);
			TreeMap pathTable = null;
			synchronized (m_domainTable) {
				pathTable = (TreeMap) m_domainTable.get(domainLevel);
			}
			if (pathTable == null) {
				continue;
			}
			
			LinkedList candidates = null;
			SortedMap relevantPath = null;
			synchronized (pathTable) {
				// Let's collect basic matches
				CookieMap map = (CookieMap) pathTable.get("/");	// always interested
				if (map != null) {
					if (candidates == null) {
						candidates = new LinkedList();
					}
					candidates.add(map);
				}
				String anchor = null;
				String subPath;
				// Starting at k=2 skips "/", which was added above. Each prefix of the path seeds
				// a tailMap scan, so "/a/b/" tries "/a", "/a/", "/a/b" and so on.
				for (int k=2; k <= pathLevels.length(); k++) {
					subPath = pathLevels.substring(0, k);
					relevantPath = pathTable.tailMap(subPath);
					if (relevantPath.size() == 0) {
						break;
					}
					// Iterate the TreeMap from the subpath onwards and collect
					// the cookie maps whose path is a prefix of the path.
					for (Iterator j = relevantPath.entrySet().iterator(); j.hasNext(); ) {
						Map.Entry entry = (Map.Entry) j.next();
						anchor = (String) entry.getKey();
						// Keys are sorted, so the first key that is not a prefix of the path ends
						// this scan.
						if (!pathLevels.startsWith(anchor)) {
							break;
						}
						map = (CookieMap) entry.getValue();
						// m_seen stops a map reached by more than one prefix scan from being added
						// twice. It is cleared again below, before the path table lock is
						// released.
						if (!map.m_seen) {
							if (candidates == null) {
								candidates = new LinkedList();
							}
							// Note that retrieving /a/ebc/ does not consider the cookie
							// which the server desired to be sent to documents under /a/abc/
							candidates.add(map);
							map.m_seen = true;
						}
					}
					// Once the last key checked sorts after the path, no longer prefix can match
					// and the search stops.
					if (anchor == null || pathLevels.compareTo(anchor) < 0) {
						break;
					}
				}
				// A domain level with no matching path maps is skipped, and its flags need no
				// reset.
				if (candidates == null) {
					continue;
				}
				// Now that the cookie maps are collected for this domain level,
				// prune out cookies that must not be sent and copy the rest.
				for (Iterator it = candidates.iterator(); it.hasNext(); ) {
					map = (CookieMap) it.next();
					// Resetting the flag here leaves every map unmarked for the next lookup.
					map.m_seen = false;
					for (Cookie cookie : map.values()) {
						// When scope is session, we send it only if the cookie
						// was received in this particular crawling session.
						if (cookie.isScopeSession() && 
							cookie.getSessionReceivedTime() < startTime) {
							continue;
						}
						// A secure cookie is never sent over a non-secure URL.
						if (cookie.isSecure() && !curl.isSecure()) {
							continue;
						}
						cookies.add(cookie);
					}
				}
			}
		}
		return cookies;
	}
	
	/**
	 * If the cookie does not yet exist it is added to the table. Otherwise it 
	 * replaces any existing cookie with the same name as the specified cookie.
	 * An expired persistent cookie removes the cookie with the same name.
	 * 
	 * @param cookie  new cookie or its replacement
	 */
	protected void _updateCookie(Cookie cookie) {
		TreeMap pathTable = null;
		CookieMap map = null;
		
		// The domain lock is held only to find or create the path table; the path table lock is
		// then taken on its own, so the two locks are never nested here.
		synchronized (m_domainTable) {
			String dpnName = cookie.getDPNDomain();
			pathTable = (TreeMap) m_domainTable.get(dpnName);
			if (pathTable == null) {
				pathTable = new TreeMap();
				m_domainTable.put(dpnName, pathTable);
			}
		}
		String domainPath = cookie.getDPNPath();
		synchronized (pathTable) {
			map = (CookieMap) pathTable.get(domainPath);
			if (map == null) {
				map = new CookieMap();
				pathTable.put(domainPath, map);
			}
		}
		synchronized (pathTable) {
			// Expired persistent cookies are dropped; anything else is stored
			// under its name.
			if (!cookie.isScopeSession() && cookie.isExpired()) {
				map.remove(cookie.getName());
			} else {
				map.put(cookie.getName(), cookie);
			}
		}
	}
	
	/**
	 * Instances come from instance(); the constructor is protected so subclasses can still extend
	 * the class.
	 */
	protected CookieManager() {
	}
	
	/**
	 * Two-level hash table. DPN hash table - {domain} - path hash table - {path} - cookie map
	 */
	protected HashMap<String, TreeMap<String,CookieMap>> m_domainTable = new HashMap<String, TreeMap<String,CookieMap>>(100);
	
	// Cookie map per path, keyed by cookie name.
	private static class CookieMap extends HashMap<String, Cookie> {
		private static final long serialVersionUID = 5699779621630358872L;
		/**
		 * Temporary mark used only inside one _cumulateCookiesFor pass while the path table lock
		 * is held.
		 */
		public boolean m_seen;
		
		public CookieMap() {
			super(16);
		}
	}
	
	// Singleton
	public static CookieManager instance() {
		// Creation is locked, but the return reads s_instance outside the lock.
		synchronized (s_instanceLock) {
			if (s_instance == null) {
				s_instance = new CookieManager();
			}
		}
		return s_instance;
	}
	static CookieManager s_instance = null;
	protected final static Object s_instanceLock = new Object();
	
}
