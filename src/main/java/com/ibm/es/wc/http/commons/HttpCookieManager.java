package com.ibm.es.wc.http.commons;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.cookie.BadCookieDirectiveException;
import com.ibm.es.wc.err.http.CookieTableInitFailedException;
import com.ibm.es.wc.err.http.CookieTableSaveFailedException;
import com.ibm.es.wc.net.CURL;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.apache.commons.httpclient.cookie.MalformedCookieException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Cookie store shared by all HttpClient instances of the crawler.
 * <p>
 * The store itself is an HttpState of commons-httpclient: it replaces a cookie of the same
 * name, domain and path and drops expired ones, and its default cookie spec parses Set-Cookie
 * headers, validates them against the request and matches cookies to a host and path.
 * This class adds the sharing and the file: persistent cookies are kept across crawler runs in
 * httpcookies.ini of the data directory, one cookie a line, tab-separated:
 * domain, domain-specified, path, path-specified, secure, expiry (ms), version, name, value.
 */
public class HttpCookieManager {

	private static final String HTTP_COOKIE_FILE = "httpcookies.ini";

	/**
	 * Written as the first line of the file. load skips lines starting with '#', so the header is
	 * never read as a cookie.
	 */
	private static final String S_HEADER = "# crawler cookies: domain\tdomainSpecified\tpath\tpathSpecified\tsecure\texpiry\tversion\tname\tvalue";

	private HttpState m_state = new HttpState();

	public HttpCookieManager() {
	}

	/**
	 * Read the cookies saved in the data directory; a missing file means no cookies.
	 *
	 * @param dataDir data directory
	 * @throws WebCrawlerException if the file cannot be read
	 */
	public void load(File dataDir) throws WebCrawlerException {
		File cookieFile = new File(dataDir, HTTP_COOKIE_FILE);
		// A missing file, or a directory of that name, adds nothing. Cookies already in memory are
		// kept, since load only adds to the state.
		if (!cookieFile.exists() || !cookieFile.isFile())
			return;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(cookieFile), "UTF-8"));
			String line;
			Date now = new Date();
			while ((line = br.readLine()) != null) {
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// The limit -1 keeps trailing empty fields, e.g. an empty value still gives 9
				// fields.
				String[] f = line.split("\t", -1);
				// lines of another layout are skipped
				if (f.length != 9)
					continue;
				try {
					// Field order is domain, name, value, path, expiry, secure. An empty expiry
					// field makes a session cookie.
					Cookie cookie = new Cookie(f[0], f[7], f[8], f[2],
							f[5].length() == 0 ? null : new Date(Long.parseLong(f[5])),
							Boolean.valueOf(f[4]).booleanValue());
					cookie.setDomainAttributeSpecified(Boolean.valueOf(f[1]).booleanValue());
					cookie.setPathAttributeSpecified(Boolean.valueOf(f[3]).booleanValue());
					cookie.setVersion(Integer.parseInt(f[6]));
					// Cookies that expired since the last save are dropped here.
					if (!cookie.isExpired(now))
						m_state.addCookie(cookie);
				} catch (RuntimeException e) {
					// a damaged line loses that cookie only
					continue;
				}
			}
			// Closed here so a failing close is reported. Setting br to null keeps the finally
			// block from closing it again.
			br.close();
			br = null;
		} catch (IOException ioe) {
			throw new CookieTableInitFailedException(0, cookieFile.getPath(), ioe);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * Write the persistent cookies that have not expired to the data directory. Session cookies
	 * end with the crawler run and are not written.
	 *
	 * @param dataDir data directory
	 * @throws WebCrawlerException if the file cannot be written
	 */
	public void save(File dataDir) throws WebCrawlerException {
		File cookieFile = new File(dataDir, HTTP_COOKIE_FILE);
		File tmpFile = new File(dataDir, HTTP_COOKIE_FILE + ".tmp");
		BufferedWriter bw = null;
		try {
			if (!dataDir.exists() && !dataDir.mkdirs())
				throw new IOException(dataDir.getPath());
			Cookie[] cookies;
			// Purge and copy run together under the state's lock, so no cookie is added between
			// them.
			synchronized (m_state) {
				m_state.purgeExpiredCookies();
				cookies = m_state.getCookies();
			}
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8"));
			bw.write(S_HEADER);
			bw.newLine();
			for (int i = 0; i < cookies.length; i++) {
				Cookie c = cookies[i];
				// These fields would break the one-line, nine-field layout. A persistent cookie
				// has an expiry date, so getExpiryDate() below is not null.
				if (!c.isPersistent() || c.getDomain() == null || c.getPath() == null || _hasLineBreak(c))
					continue;
				StringBuilder sb = new StringBuilder(128);
				sb.append(c.getDomain()).append('\t')
				  .append(c.isDomainAttributeSpecified()).append('\t')
				  .append(c.getPath()).append('\t')
				  .append(c.isPathAttributeSpecified()).append('\t')
				  .append(c.getSecure()).append('\t')
				  .append(c.getExpiryDate().getTime()).append('\t')
				  .append(c.getVersion()).append('\t')
				  .append(c.getName()).append('\t')
				  .append(c.getValue() == null ? "" : c.getValue());
				bw.write(sb.toString());
				bw.newLine();
			}
			bw.close();
			bw = null;
			// the old file is replaced only by a completely written one
			if (cookieFile.exists() && !cookieFile.delete())
				throw new IOException(cookieFile.getPath());
			// File.renameTo does not overwrite an existing file on every platform, hence the
			// delete before it.
			if (!tmpFile.renameTo(cookieFile))
				throw new IOException(tmpFile.getPath());
		} catch (IOException ioe) {
			throw new CookieTableSaveFailedException(0, cookieFile.getPath(), ioe);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * Cookies to send to a host for a path. Secure cookies are included; the HttpClient sending
	 * the request leaves them out of requests that are not secure.
	 *
	 * @param host host name
	 * @param path request path (directory)
	 * @return matching cookies, maybe none
	 */
	public Cookie[] getCookies(String host, String path) {
		if (host == null)
			return new Cookie[0];
		if (path == null || path.length() == 0)
			path = "/";
		// The global default spec of HttpClient decides matching here, as it does parsing in
		// addCookies.
		CookieSpec spec = CookiePolicy.getDefaultSpec();
		Cookie[] all = m_state.getCookies();
		Date now = new Date();
		ArrayList<Cookie> list = new ArrayList<Cookie>();
		for (int i = 0; i < all.length; i++) {
			Cookie c = all[i];
			// Expired cookies are skipped but stay stored until save purges them.
			if (c.isExpired(now))
				continue;
			// the port takes no part in the match of these cookie specs
			if (spec.match(host, 0, path, true, c))
				list.add(c);
		}
		return list.toArray(new Cookie[list.size()]);
	}

	/**
	 * Take over the cookies an HttpClient received; each replaces a stored cookie of the same
	 * name, domain and path.
	 *
	 * @param cookies cookies to store
	 */
	public void addCookies(Cookie[] cookies) {
		if (cookies == null)
			return;
		m_state.addCookies(cookies);
	}

	/**
	 * Store the cookies of Set-Cookie values found for a URL, e.g. in a meta tag. Each value is
	 * parsed and validated against the URL; a bad one does not keep the others from being stored.
	 *
	 * @param url URL whose response set the cookies
	 * @param values Set-Cookie header values
	 * @throws WebCrawlerException for the first value that is not a valid cookie for the URL
	 */
	public void addCookies(URL url, String[] values) throws WebCrawlerException {
		if (url == null || values == null)
			return;
		String host = url.getHost();
		// No port in the URL gives -1, so the protocol's port is used, e.g. 443 for https.
		int port = (url.getPort() < 0) ? url.getDefaultPort() : url.getPort();
		String path = url.getPath();
		if (path == null || path.length() == 0)
			path = "/";
		boolean secure = "https".equalsIgnoreCase(url.getProtocol());
		CookieSpec spec = CookiePolicy.getDefaultSpec();

		// Only the first failure is kept; the other values are still stored before it is thrown.
		WebCrawlerException first = null;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null || values[i].trim().length() == 0)
				continue;
			try {
				// One value may yield several cookies.
				Cookie[] cookies = spec.parse(host, port, path, secure, values[i]);
				for (int j = 0; j < cookies.length; j++) {
					// A cookie that fails validation skips the rest of its value. Cookies stored
					// before it in the same value stay.
					spec.validate(host, port, path, secure, cookies[j]);
					m_state.addCookie(cookies[j]);
				}
			} catch (MalformedCookieException e) {
				if (first == null)
					first = new BadCookieDirectiveException(0, new CURL(url.toString()), values[i], e);
			} catch (IllegalArgumentException e) {
				if (first == null)
					first = new BadCookieDirectiveException(0, new CURL(url.toString()), values[i], e);
			}
		}
		if (first != null)
			throw first;
	}

	/**
	 * True if a field holds a tab, CR or LF. Any of these would split a saved line or shift its
	 * fields.
	 */
	private static boolean _hasLineBreak(Cookie c) {
		String[] parts = { c.getDomain(), c.getPath(), c.getName(), c.getValue() };
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i];
			if (p != null && (p.indexOf('\n') >= 0 || p.indexOf('\r') >= 0 || p.indexOf('\t') >= 0))
				return true;
		}
		return false;
	}
}
