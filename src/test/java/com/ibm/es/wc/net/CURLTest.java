package com.ibm.es.wc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.es.wc.WebCrawlerException;

import org.junit.Test;

public class CURLTest {

	private static void assertCanonical(String input, String expected) {
		CURL url = new CURL(input);
		assertTrue(input, url.isValid());
		assertEquals(input, expected, url.toString());
		// the stored form parses back to the same URL
		CURL again = new CURL(url.toString());
		assertEquals(expected, again.toString());
	}

	@Test
	public void canonicalFormHasLowerCaseSchemeAndHostExplicitPortAndNoFragment() {
		assertCanonical("HTTP://WWW.Site.Example/Docs/A.html#top", "http://www.site.example:80/Docs/A.html");
		assertCanonical("https://www.site.example", "https://www.site.example:443/");
		assertCanonical("http://www.site.example:/x", "http://www.site.example:80/x");
		assertCanonical("  http://user:secret@www.site.example/x\n", "http://www.site.example:80/x");
		// dot segments, backslashes, escapes and characters that must be escaped
		assertCanonical("http://h.example/a/./b/../../../c/", "http://h.example:80/c/");
		assertCanonical("http://h.example\\a\\b.html", "http://h.example:80/a/b.html");
		assertCanonical("http://h.example/%7euser/%2f%zz/a b/\u00fc?x=\u00e4 &y=|",
				"http://h.example:80/~user/%2F%25zz/a%20b/%C3%BC?x=%C3%A4%20&y=%7C");
		// numeric hosts as the web space rules write them
		assertCanonical("http://010.001.002.003/", "http://10.1.2.3:80/");
		assertCanonical("http://[2001:DB8::0001]:8443/x", "http://[2001:db8:0:0:0:0:0:1]:8443/x");
	}

	@Test
	public void invalidInputIsReportedNotThrown() {
		String[][] cases = {
			// input, may be relative
			{ "www.site.example", "true" },
			{ "", "true" },
			{ "ftp://www.site.example/x", "false" },
			{ "http://", "false" },
			{ "http://h.example:99999/", "false" },
			{ "http://h.example:8o/", "false" },
			{ "http://1.2.3.256/", "false" },
			{ "http://a..b/", "false" },
			{ "http://[1::2::3]/", "false" },
		};
		for (String[] c : cases) {
			CURL url = new CURL(c[0]);
			assertFalse(c[0], url.isValid());
			assertEquals(c[0], Boolean.parseBoolean(c[1]), url.mayBeRelative());
			assertNull(url.getHostHash());
			assertNull(url.getRootURLString());
			try {
				url.getEncodedURL();
				fail(c[0]);
			} catch (WebCrawlerException expected) {
				// an invalid URL cannot be fetched
			}
		}
		assertFalse(new CURL((String) null).isValid());
		assertFalse(new CURL(null, "a.html").isValid());
	}

	@Test
	public void referencesResolveAgainstTheBaseAsInRFC3986() {
		CURL base = new CURL("http://a.example/b/c/d;p?q");
		String[][] cases = {
			{ "g", "http://a.example:80/b/c/g" },
			{ "/g", "http://a.example:80/g" },
			{ "//g", "http://g:80/" },
			{ "?y", "http://a.example:80/b/c/d;p?y" },
			{ "#s", "http://a.example:80/b/c/d;p?q" },
			{ ".", "http://a.example:80/b/c/" },
			{ "..", "http://a.example:80/b/" },
			{ "g?y/../x", "http://a.example:80/b/c/g?y/../x" },
			{ "http:g", "http://a.example:80/b/c/g" },
			{ "HTTPS://Other.Example:8443/x", "https://other.example:8443/x" },
		};
		for (String[] c : cases) {
			CURL url = new CURL(base, c[0]);
			assertTrue(c[0], url.isValid());
			assertEquals(c[0], c[1], url.toString());
		}
		assertFalse(new CURL(base, "javascript:void(0)").isValid());
	}
}
