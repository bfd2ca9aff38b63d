package com.ibm.es.wc.net;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.net.InvalidURLException;
import com.ibm.es.wc.util.Hash64;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Crawler URL: an http or https URL parsed into its parts and kept in one canonical string form.
 * <p>
 * The canonical form is "scheme://host:port/path[?query]": scheme and host in lower case, the
 * port always written out (also when it is the protocol's standard port), the fragment dropped,
 * "." and ".." path segments resolved, '\' in the path taken as '/', and every character outside
 * the URL character set percent-encoded (UTF-8). Escapes of unreserved characters are decoded,
 * other escapes get upper-case hex digits. Parsing the canonical form gives the same form again,
 * so it can be stored and read back with the same hashes.
 * <p>
 * Input that does not make a valid URL yields an instance whose isValid() is false; nothing is
 * thrown. Such an instance keeps the text it was given (badString()), and mayBeRelative() tells
 * whether that text has no scheme and can still be resolved against a base URL.
 * <p>
 * Immutable apart from the publication date; the hashes are made with the parse, the downstream
 * form on first use.
 */
public class CURL {

	// status codes of the parse, see getStatus()
	private static final int S_VALID = 0;
	private static final int S_NULL = 1;
	private static final int S_EMPTY = 2;
	private static final int S_NO_SCHEME = 3;
	private static final int S_BAD_SCHEME = 4;
	private static final int S_NO_HOST = 5;
	private static final int S_BAD_HOST = 6;
	private static final int S_BAD_PORT = 7;
	private static final int S_BAD_PATH = 8;
	private static final int S_NO_BASE = 9;

	private static final String S_ROBOTS_PATH = "/robots.txt";

	private static final char[] S_HEX = "0123456789ABCDEF".toCharArray();

	private String m_original;
	/**
	 * Starts at 0, which is S_VALID, so every failing branch of _parse0 must set its own code.
	 */
	private int m_status;
	private boolean m_mayBeRelative;

	private int m_protocolNumber = -1;
	private String m_hostname;
	private int m_port = -1;
	private String m_path;
	private String m_query;

	private String m_string;
	/**
	 * Built on first use. It never needs resetting, since the fields it comes from do not change
	 * after the parse.
	 */
	private String m_downstream;
	private Hash64 m_urlHash;
	private Hash64 m_hostHash;

	private int m_pubDate = -1;

	/**
	 * Parse an absolute URL.
	 * @param url URL text; leading and trailing blanks are ignored
	 */
	public CURL(String url) {
		// Kept raw, before _clean, so badString() returns surrounding blanks too.
		m_original = url;
		if (url == null) {
			m_status = S_NULL;
			return;
		}
		String s = _clean(url);
		int colon = _schemeEnd(s);
		// No scheme at all: the text may be a relative reference, e.g. "a/b.html", "/x", "?q",
		// "//host/x" or a bare host name.
		m_mayBeRelative = (colon < 0);
		// Text without a scheme ends as S_NO_SCHEME here; only the resolving constructor can make
		// it valid.
		_parse(s);
	}

	/**
	 * Resolve a reference against a base URL, the way a browser resolves an href.
	 * @param base base URL; when it is null or invalid the reference is parsed on its own
	 * @param relative the reference, relative or absolute
	 */
	public CURL(CURL base, String relative) {
		m_original = relative;
		if (relative == null) {
			m_status = S_NULL;
			return;
		}
		String s = _clean(relative);
		int colon = _schemeEnd(s);
		m_mayBeRelative = (colon < 0);

		// Without a usable base only an absolute reference can be parsed. A schemeless one gets
		// S_NO_BASE and no parts.
		if (base == null || !base.isValid()) {
			if (colon < 0) {
				m_status = S_NO_BASE;
				return;
			}
			_parse(s);
			return;
		}

		String baseScheme = IPProto.getProtocolName(base.m_protocolNumber);
		String ref = null;
		if (colon >= 0) {
			String scheme = s.substring(0, colon).toLowerCase();
			// "http:x.html" or "http:/x.html" under an http base is a relative reference; with
			// two slashes after the colon, or another scheme, the text is absolute.
			if (scheme.equals(baseScheme)
					&& !(_startsWithSlash(s, colon + 1) && _startsWithSlash(s, colon + 2))) {
				ref = s.substring(colon + 1);
			} else {
				_parse(s);
				return;
			}
		} else {
			ref = s;
		}

		String authority = baseScheme + "://" + base.m_hostname + ":" + base.m_port;
		String target;
		if (_startsWithSlash(ref, 0) && _startsWithSlash(ref, 1)) {
			// network-path reference: keeps only the scheme of the base
			target = baseScheme + ":" + ref;
		} else if (_startsWithSlash(ref, 0)) {
			target = authority + ref;
		} else if (ref.length() == 0 || ref.charAt(0) == '#') {
			// An empty or fragment-only reference names the base itself: its path and query.
			target = authority + base.getServerLocalPart();
		} else if (ref.charAt(0) == '?') {
			// A query-only reference keeps the base path and replaces the query.
			target = authority + base.m_path + ref;
		} else {
			// merge with the directory of the base path
			String dir = base.m_path.substring(0, base.m_path.lastIndexOf('/') + 1);
			target = authority + dir + ref;
		}
		_parse(target);
	}

	/**
	 * Build a URL from its parts.
	 * @param protoNum protocol number as in IPProto
	 * @param host host name (an IPv6 literal in brackets)
	 * @param port port
	 * @param path server path, '/' is put in front when it is missing
	 * @return the URL, which is invalid when the parts do not make one
	 */
	public static CURL createURL(int protoNum, String host, int port, String path) {
		String name = IPProto.getProtocolName(protoNum);
		if (name == null || host == null) {
			CURL bad = new CURL((String) null);
			// This overrides the S_NULL code; badString() stays null.
			bad.m_status = (name == null) ? S_BAD_SCHEME : S_NO_HOST;
			return bad;
		}
		StringBuffer buff = new StringBuffer(64);
		buff.append(name).append("://").append(host).append(':').append(port);
		if (path == null || path.length() == 0 || path.charAt(0) != '/') {
			buff.append('/');
		}
		if (path != null) {
			buff.append(path);
		}
		// The full parse runs, so the parts are checked and normalized like any text.
		return new CURL(buff.toString());
	}

	public boolean isValid() {
		return m_status == S_VALID;
	}

	/**
	 * @return 0 for a valid URL, otherwise a code telling which part failed
	 */
	public int getStatus() {
		return m_status;
	}

	/**
	 * @return the text this URL was made from, as given
	 */
	public String badString() {
		return m_original;
	}

	/**
	 * @return true if the text has no scheme, so it may be a reference relative to a base URL
	 */
	public boolean mayBeRelative() {
		return m_mayBeRelative;
	}

	/**
	 * @return canonical form of a valid URL; the text as given for an invalid one
	 */
	public String toString() {
		if (m_status != S_VALID) {
			return m_original;
		}
		return m_string;
	}

	/**
	 * @return the URL as passed downstream to the index: the canonical form without the port
	 * when it is the protocol's standard port
	 */
	public String downstreamString() {
		if (m_status != S_VALID) {
			return m_original;
		}
		if (m_downstream == null) {
			StringBuffer buff = new StringBuffer(m_string.length());
			buff.append(IPProto.getProtocolName(m_protocolNumber)).append("://").append(m_hostname);
			if (m_port != IPProto.getStandardPort(m_protocolNumber)) {
				buff.append(':').append(m_port);
			}
			buff.append(getServerLocalPart());
			m_downstream = buff.toString();
		}
		return m_downstream;
	}

	public int getProtocolNumber() {
		return m_protocolNumber;
	}

	public boolean isSecure() {
		return m_protocolNumber == IPProto.S_PN_HTTPS;
	}

	/**
	 * @return lower-case host name; an IPv6 address in brackets
	 */
	public String getHostname() {
		return m_hostname;
	}

	/**
	 * @return the port in effect, the standard port of the protocol when none was given
	 */
	public int getPort() {
		return m_port;
	}

	/**
	 * @return path, always starting with '/', without the query
	 */
	public String getPath() {
		return m_path;
	}

	/**
	 * @return path and query: the target of a request to the server
	 */
	public String getServerLocalPart() {
		if (m_path == null) {
			return null;
		}
		return (m_query == null) ? m_path : m_path + "?" + m_query;
	}

	/**
	 * @return true if this is the robots.txt file of its site
	 */
	public boolean isRobots() {
		// m_path excludes the query, so "/robots.txt?x" counts, while "/a/robots.txt" does not.
		return m_status == S_VALID && S_ROBOTS_PATH.equals(m_path);
	}

	/**
	 * Default path of a cookie set by a response for this URL (RFC 2109 4.3.1): the path up to,
	 * but not including, its right-most '/'; "/" when that leaves nothing.
	 */
	public String getCookiePath() {
		if (m_path == null) {
			return null;
		}
		int last = m_path.lastIndexOf('/');
		// e.g. "/a/b.html" gives "/a"; "/x.html" and "/" give "/".
		return (last <= 0) ? "/" : m_path.substring(0, last);
	}

	/**
	 * @return "scheme://host:port/", or null for an invalid URL
	 */
	public String getRootURLString() {
		if (m_status != S_VALID) {
			return null;
		}
		return _rootURLString();
	}

	private String _rootURLString() {
		return IPProto.getProtocolName(m_protocolNumber) + "://" + m_hostname + ":" + m_port + "/";
	}

	/**
	 * @return the root URL of this URL's site, or null for an invalid URL
	 */
	public CURL getRootURL() {
		String root = getRootURLString();
		return (root == null) ? null : new CURL(root);
	}

	/**
	 * @return hash of the site (scheme, host and port), or null for an invalid URL
	 */
	public Hash64 getHostHash() {
		return m_hostHash;
	}

	/**
	 * @return hash of the canonical form (of the text as given for an invalid URL)
	 */
	public Hash64 getURLHash() {
		if (m_urlHash == null) {
			// For an invalid URL a new hash is made on every call.
			return new Hash64((m_original == null) ? "" : m_original);
		}
		return m_urlHash;
	}

	/**
	 * @return the URL for a request; the canonical form only holds characters that URL parsers
	 * accept as they are
	 * @throws WebCrawlerException if this URL is invalid
	 */
	public URL getEncodedURL() throws WebCrawlerException {
		if (m_status != S_VALID) {
			throw new InvalidURLException(0, "url", this, String.valueOf(m_status));
		}
		try {
			return new URL(m_string);
		}
		catch (MalformedURLException e) {
			throw new WebCrawlerException(
				new Message(0, 67113775, new String[] { "url", m_string, e.getMessage() }), e);
		}
	}

	/**
	 * @param pubDate publication date in Unix seconds, as found in a feed
	 */
	public void setPubDate(int pubDate) {
		m_pubDate = pubDate;
	}

	/**
	 * @return publication date in Unix seconds, -1 when none was set
	 */
	public int getPubDate() {
		return m_pubDate;
	}

	/**
	 * Valid URLs are equal when their canonical forms are; invalid ones when their texts are.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CURL)) {
			return false;
		}
		CURL other = (CURL) o;
		// A valid and an invalid URL are never equal, even when their strings match.
		if (isValid() != other.isValid()) {
			return false;
		}
		String a = toString();
		String b = other.toString();
		return (a == null) ? (b == null) : a.equals(b);
	}

	public int hashCode() {
		// Uses the same string as equals, so equal URLs hash alike.
		String s = toString();
		return (s == null) ? 0 : s.hashCode();
	}

	//
	//---- Implementation details
	//

	/**
	 * Drops leading and trailing blanks and control characters, and every tab, CR and LF.
	 */
	private static String _clean(String s) {
		int begin = 0;
		int end = s.length();
		while (begin < end && s.charAt(begin) <= ' ') {
			begin++;
		}
		while (end > begin && s.charAt(end - 1) <= ' ') {
			end--;
		}
		StringBuffer buff = null;
		for (int i = begin; i < end; i++) {
			char c = s.charAt(i);
			// Only tab, CR and LF are removed inside, e.g. a URL wrapped over two lines joins up
			// again. Other control characters are left for _encode to escape.
			if (c == '\t' || c == '\r' || c == '\n') {
				if (buff == null) {
					buff = new StringBuffer(end - begin);
					buff.append(s, begin, i);
				}
				continue;
			}
			if (buff != null) {
				buff.append(c);
			}
		}
		return (buff == null) ? s.substring(begin, end) : buff.toString();
	}

	/**
	 * @return index of the ':' ending a scheme at the start of s, or -1 if s has no scheme
	 */
	private static int _schemeEnd(String s) {
		if (s.length() == 0 || !_isAlpha(s.charAt(0))) {
			return -1;
		}
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ':') {
				return i;
			}
			// e.g. "a/b:c" has no scheme, because '/' comes before the colon.
			if (!(_isAlpha(c) || _isDigit(c) || c == '+' || c == '-' || c == '.')) {
				return -1;
			}
		}
		return -1;
	}

	private static boolean _startsWithSlash(String s, int i) {
		return i < s.length() && (s.charAt(i) == '/' || s.charAt(i) == '\\');
	}

	/**
	 * Parse a cleaned absolute URL into the fields; sets m_status.
	 */
	private void _parse(String s) {
		try {
			_parse0(s);
		}
		catch (RuntimeException e) {
			// any unexpected failure of a part parser means the text is not a usable URL
			if (m_status == S_VALID) {
				// Reached only when _parse0 threw before setting a code, leaving m_status at its
				// initial 0.
				m_status = S_BAD_PATH;
			}
		}
		// Clears partial results, so an invalid instance has no parts: the getters return null or
		// -1.
		if (m_status != S_VALID) {
			m_protocolNumber = -1;
			m_hostname = null;
			m_port = -1;
			m_path = null;
			m_query = null;
			m_string = null;
			m_urlHash = null;
			m_hostHash = null;
		}
	}

	private void _parse0(String s) {
		if (s.length() == 0) {
			m_status = S_EMPTY;
			return;
		}
		int colon = _schemeEnd(s);
		if (colon < 0) {
			m_status = S_NO_SCHEME;
			return;
		}
		int protocolNumber = IPProto.getProtocolNumber(s.substring(0, colon));
		if (protocolNumber < 0) {
			m_status = S_BAD_SCHEME;
			return;
		}

		// the fragment is not part of the URL sent to the server
		int hash = s.indexOf('#', colon + 1);
		if (hash >= 0) {
			s = s.substring(0, hash);
		}

		// any number of slashes (or backslashes) may stand before the authority
		int begin = colon + 1;
		while (_startsWithSlash(s, begin)) {
			begin++;
		}
		int end = begin;
		while (end < s.length()) {
			char c = s.charAt(end);
			// '\' ends the authority just as '/' does, matching the path handling below.
			if (c == '/' || c == '\\' || c == '?') {
				break;
			}
			end++;
		}
		String authority = s.substring(begin, end);

		// user information is dropped
		int at = authority.lastIndexOf('@');
		// lastIndexOf, so with "a@b@h" the host is "h".
		if (at >= 0) {
			authority = authority.substring(at + 1);
		}

		String host;
		String portText = null;
		if (authority.startsWith("[")) {
			int close = authority.indexOf(']');
			if (close < 0) {
				m_status = S_BAD_HOST;
				return;
			}
			host = authority.substring(0, close + 1);
			String rest = authority.substring(close + 1);
			if (rest.length() > 0) {
				if (rest.charAt(0) != ':') {
					m_status = S_BAD_HOST;
					return;
				}
				portText = rest.substring(1);
			}
		} else {
			// The last ':' splits off the port. An IPv6 address without brackets therefore fails
			// as a host.
			int pc = authority.lastIndexOf(':');
			if (pc >= 0) {
				host = authority.substring(0, pc);
				portText = authority.substring(pc + 1);
			} else {
				host = authority;
			}
		}
		if (host.length() == 0) {
			m_status = S_NO_HOST;
			return;
		}
		host = _normalizeHost(host);
		if (host == null) {
			m_status = S_BAD_HOST;
			return;
		}

		int port = IPProto.getStandardPort(protocolNumber);
		if (portText != null && portText.length() > 0) {
			port = _parsePort(portText);
			if (port < 0) {
				m_status = S_BAD_PORT;
				return;
			}
		}

		String path;
		String query = null;
		// The first '?' after the authority starts the query; any later '?' stays in it.
		int q = s.indexOf('?', end);
		if (q >= 0) {
			path = s.substring(end, q);
			query = _encode(s.substring(q + 1), false);
		} else {
			path = s.substring(end);
		}
		// '\' becomes '/' before encoding, which would otherwise escape it. Dot segments are
		// removed after encoding, so "%2E%2E", decoded to "..", is resolved too.
		path = _removeDotSegments(_encode(path.replace('\\', '/'), true));
		if (path.length() == 0 || path.charAt(0) != '/') {
			path = "/" + path;
		}

		m_protocolNumber = protocolNumber;
		m_hostname = host;
		m_port = port;
		m_path = path;
		m_query = query;

		StringBuffer buff = new StringBuffer(s.length() + 8);
		buff.append(IPProto.getProtocolName(protocolNumber)).append("://").append(host)
			.append(':').append(port).append(path);
		if (query != null) {
			buff.append('?').append(query);
		}
		m_string = buff.toString();
		// the hashes are made here, so instances shared between threads never build them
		m_urlHash = new Hash64(m_string);
		m_hostHash = new Hash64(_rootURLString());
		m_status = S_VALID;
	}

	/**
	 * @return port 1..65535, or -1 if the text is no such number
	 */
	private static int _parsePort(String text) {
		int i = 0;
		// Leading zeros go first, keeping one digit: "00080" gives 80, while "0" stays and is
		// rejected. More than five digits left cannot be a port, which also keeps parseInt from
		// overflowing.
		while (i < text.length() - 1 && text.charAt(i) == '0') {
			i++;
		}
		String digits = text.substring(i);
		if (digits.length() > 5) {
			return -1;
		}
		for (int k = 0; k < digits.length(); k++) {
			if (!_isDigit(digits.charAt(k))) {
				return -1;
			}
		}
		int port = Integer.parseInt(digits);
		return (port < 1 || port > 65535) ? -1 : port;
	}

	/**
	 * Host in canonical form: lower case, IPv4 addresses without leading zeros, IPv6 addresses
	 * as eight groups in brackets.
	 * @return the host, or null when it is not a valid host
	 */
	private static String _normalizeHost(String host) {
		if (host.charAt(0) == '[') {
			if (host.length() < 3 || host.charAt(host.length() - 1) != ']') {
				return null;
			}
			String v6 = _normalizeIPv6(host.substring(1, host.length() - 1));
			return (v6 == null) ? null : "[" + v6 + "]";
		}
		host = host.toLowerCase();
		// 255 characters is the longest DNS name.
		if (host.length() > 255) {
			return null;
		}
		String[] labels = host.split("\\.", -1);
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];
			// an empty label is only allowed as the last one, after a trailing dot
			if (label.length() == 0 && !(i == labels.length - 1 && i > 0)) {
				return null;
			}
			if (label.length() > 63) {
				return null;
			}
			for (int k = 0; k < label.length(); k++) {
				char c = label.charAt(k);
				if (!(_isAlpha(c) || _isDigit(c) || c == '-' || c == '_')) {
					return null;
				}
			}
		}
		// a host whose last label is a number must be a dotted IPv4 address
		String lastLabel = labels[labels.length - 1];
		if (lastLabel.length() > 0 && _allDigits(lastLabel)) {
			if (labels.length != 4) {
				return null;
			}
			StringBuffer buff = new StringBuffer(15);
			for (int i = 0; i < 4; i++) {
				if (!_allDigits(labels[i])) {
					return null;
				}
				String d = labels[i];
				int k = 0;
				while (k < d.length() - 1 && d.charAt(k) == '0') {
					k++;
				}
				d = d.substring(k);
				if (d.length() > 3 || Integer.parseInt(d) > 255) {
					return null;
				}
				if (i > 0) {
					buff.append('.');
				}
				buff.append(d);
			}
			return buff.toString();
		}
		return host;
	}

	/**
	 * @return the address as eight hex groups without leading zeros, or null if invalid
	 */
	private static String _normalizeIPv6(String text) {
		text = text.toLowerCase();
		int[] groups = new int[8];
		int dc = text.indexOf("::");
		// At most one "::" is allowed.
		if (dc >= 0 && text.indexOf("::", dc + 1) >= 0) {
			return null;
		}
		String head = (dc >= 0) ? text.substring(0, dc) : text;
		String tail = (dc >= 0) ? text.substring(dc + 2) : "";
		int[] h = _ipv6Groups(head);
		int[] t = _ipv6Groups(tail);
		if (h == null || t == null) {
			return null;
		}
		if (dc < 0) {
			if (h.length != 8) {
				return null;
			}
		} else if (h.length + t.length > 7) {
			return null;
		}
		System.arraycopy(h, 0, groups, 0, h.length);
		// Tail groups fill from the right, and the gap stays zero: "2001:DB8::1" gives
		// "2001:db8:0:0:0:0:0:1".
		System.arraycopy(t, 0, groups, 8 - t.length, t.length);
		StringBuffer buff = new StringBuffer(39);
		for (int i = 0; i < 8; i++) {
			if (i > 0) {
				buff.append(':');
			}
			buff.append(Integer.toHexString(groups[i]));
		}
		return buff.toString();
	}

	/**
	 * @return values of the ':'-separated groups (a dotted IPv4 tail gives two), or null
	 */
	private static int[] _ipv6Groups(String text) {
		if (text.length() == 0) {
			// An empty side of "::", as in "::1" or "1::", has no groups.
			return new int[0];
		}
		String[] parts = text.split(":", -1);
		int n = parts.length;
		boolean v4 = parts[n - 1].indexOf('.') >= 0;
		int[] out = new int[v4 ? n + 1 : n];
		for (int i = 0; i < n; i++) {
			String p = parts[i];
			if (i == n - 1 && v4) {
				String[] b = p.split("\\.", -1);
				if (b.length != 4) {
					return null;
				}
				int[] v = new int[4];
				for (int k = 0; k < 4; k++) {
					if (b[k].length() == 0 || b[k].length() > 3 || !_allDigits(b[k])) {
						return null;
					}
					v[k] = Integer.parseInt(b[k]);
					if (v[k] > 255) {
						return null;
					}
				}
				out[i] = (v[0] << 8) | v[1];
				out[i + 1] = (v[2] << 8) | v[3];
				break;
			}
			if (p.length() == 0 || p.length() > 4) {
				return null;
			}
			for (int k = 0; k < p.length(); k++) {
				if (Character.digit(p.charAt(k), 16) < 0) {
					return null;
				}
			}
			out[i] = Integer.parseInt(p, 16);
		}
		return out;
	}

	/**
	 * Percent-encode what may not stand in a path (or query) as it is, as UTF-8 bytes. Escapes
	 * of unreserved characters are decoded, other escapes get upper-case hex digits, and a '%'
	 * that starts no escape is encoded itself.
	 */
	private static String _encode(String s, boolean path) {
		StringBuffer buff = new StringBuffer(s.length() + 16);
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c == '%') {
				if (i + 2 < n) {
					int hi = Character.digit(s.charAt(i + 1), 16);
					int lo = Character.digit(s.charAt(i + 2), 16);
					// Character.digit also accepts non-ASCII digits such as fullwidth ones, so
					// only ASCII hex makes an escape.
					if (hi >= 0 && lo >= 0 && s.charAt(i + 1) < 0x80 && s.charAt(i + 2) < 0x80) {
						char d = (char) ((hi << 4) | lo);
						// e.g. "%7e" becomes "~", and "%2f" becomes "%2F".
						if (_isUnreserved(d)) {
							buff.append(d);
						} else {
							buff.append('%').append(S_HEX[hi]).append(S_HEX[lo]);
						}
						i += 2;
						continue;
					}
				}
				// e.g. "100%" becomes "100%25" and "%zz" becomes "%25zz", so encoding the result
				// again changes nothing.
				buff.append("%25");
				continue;
			}
			if (_isUnreserved(c) || _isSubDelim(c) || c == ':' || c == '@' || c == '/'
					|| (!path && c == '?')) {
				buff.append(c);
				continue;
			}
			// everything else goes out as the escapes of its UTF-8 bytes
			int cp = c;
			int len = 1;
			// A surrogate pair is one code point and gives four escapes; 'é' gives "%C3%A9".
			if (Character.isHighSurrogate(c) && i + 1 < n && Character.isLowSurrogate(s.charAt(i + 1))) {
				cp = Character.toCodePoint(c, s.charAt(i + 1));
				len = 2;
			}
			byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
			for (int k = 0; k < bytes.length; k++) {
				int b = bytes[k] & 0xff;
				buff.append('%').append(S_HEX[b >> 4]).append(S_HEX[b & 0xf]);
			}
			i += len - 1;
		}
		return buff.toString();
	}

	/**
	 * Resolve "." and ".." segments (RFC 3986 5.2.4); a ".." at the root stays at the root.
	 */
	private static String _removeDotSegments(String path) {
		// Without a '.' there can be no dot segments.
		if (path.indexOf('.') < 0) {
			return path;
		}
		String[] segs = path.split("/", -1);
		ArrayList<String> out = new ArrayList<String>(segs.length);
		int start = (segs.length > 0 && segs[0].length() == 0) ? 1 : 0;
		boolean trailingSlash = false;
		for (int i = start; i < segs.length; i++) {
			String seg = segs[i];
			boolean last = (i == segs.length - 1);
			if (seg.equals(".")) {
				// A final "." or ".." leaves a trailing slash: "/a/b/.." gives "/a/".
				trailingSlash = last;
				continue;
			}
			if (seg.equals("..")) {
				// ".." at the root removes nothing: "/../x" gives "/x".
				if (out.size() > 0) {
					out.remove(out.size() - 1);
				}
				trailingSlash = last;
				continue;
			}
			out.add(seg);
			trailingSlash = false;
		}
		StringBuffer buff = new StringBuffer(path.length());
		for (int i = 0; i < out.size(); i++) {
			buff.append('/').append(out.get(i));
		}
		// e.g. "/a/b/../c/./" gives "/a/c/", and "/.." gives "/".
		if (trailingSlash || buff.length() == 0) {
			buff.append('/');
		}
		return buff.toString();
	}

	private static boolean _isAlpha(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static boolean _isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean _allDigits(String s) {
		if (s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!_isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean _isUnreserved(char c) {
		return _isAlpha(c) || _isDigit(c) || c == '-' || c == '.' || c == '_' || c == '~';
	}

	private static boolean _isSubDelim(char c) {
		return c == '!' || c == '$' || c == '&' || c == '\'' || c == '(' || c == ')'
			|| c == '*' || c == '+' || c == ',' || c == ';' || c == '=';
	}
}
